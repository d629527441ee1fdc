package com.cydadex.radios.lared.network

/**
 * Failure of an API request. Built from a cause (usually a VolleyError), its message is the
 * cause's toString(), so it names the error class and its own message.
 */
class RequestException : Exception {

    constructor(message: String?) : super(message)

    constructor(cause: Throwable?) : super(cause)
}
