/*
 * Bridges the locality check and the streaming lookup. The Boolean answer becomes the isLocal flag
 * of LiveNowApiClient.getStreamingData, aimed at the same wrapped listener. An error skips the
 * lookup and goes to that listener unchanged.
 */
package com.cydadex.radios.lared.network.api

import android.content.Context
import com.cydadex.radios.lared.network.RequestEntityListener
import com.cydadex.radios.lared.network.RequestException
import com.cydadex.radios.lared.network.api.model.Streaming

class CorrectStreamingListener constructor(
    private val context: Context,
    private val listener: RequestEntityListener<Streaming?>
) :
    RequestEntityListener<Boolean> {
    override fun onResponse(entity: Boolean) {
        // entity is a non-null Boolean. IsLocalApiClient.isLocal only ever delivers true or false.
        LiveNowApiClient.getStreamingData(context, listener, entity)
    }

    override fun onError(exception: RequestException) {
        listener.onError(exception)
    }
}
