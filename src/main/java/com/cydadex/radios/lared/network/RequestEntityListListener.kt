package com.cydadex.radios.lared.network

/**
 * Callback for a request that yields a list of entities. Exactly one of the two methods is called
 * per request.
 */
interface RequestEntityListListener<T> {
    fun onResponse(entityList: List<T>)

    fun onError(exception: RequestException)
}
