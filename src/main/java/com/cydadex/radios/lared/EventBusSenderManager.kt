/*
 * Formats timestamped player log lines, posts each one on the default EventBus as a MessageEvent
 * and also writes the same text to the log file. The tap helpers call sendPlayerEvent once per
 * line, so every line gets its own timestamp, event and log entry.
 */
package com.cydadex.radios.lared

import com.cydadex.radios.lared.receiver.NetworkReceiver
import com.cydadex.radios.lared.util.ApplicationInfo
import com.cydadex.radios.lared.util.FileUtil
import com.cydadex.radios.lared.network.api.model.MessageEvent
import com.cydadex.radios.lared.util.TimeUtil
import org.greenrobot.eventbus.EventBus

object EventBusSenderManager {

    fun sendPlayerEvent(data: String) {
        val currentDate = TimeUtil.getCurrentDateTime()
        // The event_player string resource is formatted with the date and the data as its two
        // arguments. The !! throws if this runs before MyApplication.onCreate assigns instance.
        val text = MyApplication.instance!!.resources.getString(R.string.event_player, currentDate, data)

        val messageEvent = MessageEvent("new event")
        messageEvent.data = text
        EventBus.getDefault().post(messageEvent)

        FileUtil.generateLog(text)
    }

    /**
     * Sends five separate events in this order, each with its own timestamp. The cast throws if
     * ApplicationInfo.KEY_VERSION_NAME is missing or not a String.
     */
    fun sendPlayButtonTapped(url: String) {
        // The separator line marks the start of a new tap in the log.
        sendPlayerEvent("=======================")
        sendPlayerEvent("play button tapped")
        sendPlayerEvent(
            "platform: Android" +
            " - App version: ${ApplicationInfo.getInfo(MyApplication.instance)[ApplicationInfo.KEY_VERSION_NAME] as String}"
        )

        sendPlayerEvent("URL: $url")
        sendPlayerEvent("IP: ${NetworkReceiver.lastIp}")
    }

    fun sendStopButtonTapped() {
        sendPlayerEvent("pause button tapped")
    }
}
