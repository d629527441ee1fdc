package com.cydadex.radios.lared.network

/**
 * Callback for a request that yields one entity. Exactly one of the two methods is called per
 * request. Declared contravariant, so a listener for T? also serves a request for T.
 */
interface RequestEntityListener<in T> {
    fun onResponse(entity: T)

    fun onError(exception: RequestException)
}
