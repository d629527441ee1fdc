/*
 * Keeps an ordered, in-memory list of Content items, shared through the companion `instance`.
 * After each change it saves the whole list with PreferencesManager and posts a MessageEvent on
 * the default EventBus so other parts can react. Adding an item and removing an item by value are
 * also reported to AnalyticsManager. Removals that leave the list empty post an extra
 * CLEANED_QUEUE through checkEmptyQueue. sendToTop and cleanUp find their item by uniqueId, and
 * cleanUp trims everything ahead of the match.
 */
package com.cydadex.radios.lared.player

import com.google.android.exoplayer2.SimpleExoPlayer
import com.cydadex.radios.lared.AnalyticsManager
import com.cydadex.radios.lared.PreferencesManager
import com.cydadex.radios.lared.network.api.model.Content
import com.cydadex.radios.lared.network.api.model.MessageEvent
import com.cydadex.radios.lared.view.adapter.QueueAdapter
import org.greenrobot.eventbus.EventBus

class QueueManager {

    /**
     * Order matters here, since sendToTop moves items to index 0 and removeItemsUntil drops a
     * leading run. The property is a var because removeItemsUntil replaces the list.
     */
    var queue: MutableList<Content> = mutableListOf()

    companion object {
        val instance = QueueManager()
    }

    fun addItem(queueItem: Content) {
        queue.add(queueItem)
        PreferencesManager.saveQueue(queue)

        // The tracked URL falls back to streaming?.url when streamUrl is null.
        AnalyticsManager.instance.trackAudioNoteEvent(queueItem.title, queueItem.contentId, queueItem.streamUrl
                ?: queueItem.streaming?.url, AnalyticsManager.AudioNoteTrackEvent.ADDED_TO_QUEUE)

        EventBus.getDefault().post(MessageEvent(MessageEvent.AudioNoteEvents.ADDED_TO_QUEUE.toString()))
    }

    fun removeItem(queueItem: Content) {
        // This removes only the first element equal to queueItem. If there is none, the list is
        // unchanged, but it is still saved and the event and tracking still happen.
        queue.remove(queueItem)
        PreferencesManager.saveQueue(queue)
        checkEmptyQueue()
        EventBus.getDefault().post(MessageEvent(MessageEvent.AudioNoteEvents.REMOVED_FROM_QUEUE.toString()))
        AnalyticsManager.instance.trackAudioNoteEvent(queueItem.title, queueItem.contentId, queueItem.streamUrl
                ?: queueItem.streaming?.url, AnalyticsManager.AudioNoteTrackEvent.REMOVED_FROM_QUEUE)
    }

    fun removeItemFrom(position: Int) {
        // While the player is playing, the item at the adapter's playing position stays in the
        // list. REMOVED_FROM_QUEUE is posted either way. A position outside the list makes
        // removeAt throw IndexOutOfBoundsException.
        if (position == QueueAdapter.PLAYING_ITEM_POSITION) {
            // The playing item is only removed when nothing is playing
            val player: SimpleExoPlayer? = AudioNoteManager.instance.player
            if (player == null || !player.isPlaying) {
                queue.removeAt(position)
                PreferencesManager.saveQueue(queue)
                checkEmptyQueue()
            }
        } else {
            queue.removeAt(position)
            PreferencesManager.saveQueue(queue)
            checkEmptyQueue()
        }

        EventBus.getDefault().post(MessageEvent(MessageEvent.AudioNoteEvents.REMOVED_FROM_QUEUE.toString()))
    }

    fun removeItemsUntil(position: Int) {
        if (queue.size > 1) {
            // Keeps the elements from `position` onward, so with 4 items and position 2, old items
            // 2 and 3 remain. The new list is a subList view over the previous one. With one item
            // or none, the list is cleared whatever the position is.
            queue = queue.subList(position, queue.size)
        } else {
            queue.clear()
        }
        PreferencesManager.saveQueue(queue)
        checkEmptyQueue()
        EventBus.getDefault().post(MessageEvent(MessageEvent.AudioNoteEvents.REMOVED_FROM_QUEUE.toString()))
    }

    fun removeAll() {
        queue.clear()
        PreferencesManager.saveQueue(queue)
        EventBus.getDefault().post(MessageEvent(MessageEvent.AudioNoteEvents.CLEANED_QUEUE.toString()))
        // Empty title, id and URL are sent because the event concerns no single item.
        AnalyticsManager.instance.trackAudioNoteEvent("", "", "", AnalyticsManager.AudioNoteTrackEvent.QUEUE_CLEANED)
    }

    /**
     * Posts CLEANED_QUEUE only when the list is empty. removeAll posts that event itself instead
     * of calling this method.
     */
    fun checkEmptyQueue() {
        if (queue.size == 0) {
            EventBus.getDefault().post(MessageEvent(MessageEvent.AudioNoteEvents.CLEANED_QUEUE.toString()))
        }
    }

    /**
     * Drops every item before the matching one and keeps the match itself. An unknown uniqueId
     * gives -1 and changes nothing, as does the match in a one-item queue.
     */
    fun cleanUp(uniqueId: String) {
        val position = queue.indexOfFirst { it.uniqueId == uniqueId }
        if (position == -1 || queue.size == 1) return
        removeItemsUntil(position)
    }

    fun sendToTop(uniqueId: String) {
        // An unknown uniqueId does nothing, with no save and no event. Otherwise, for example, [a,
        // b, c] with c sent to the top gives [c, a, b].
        val item = queue.firstOrNull {it.uniqueId == uniqueId}
        if (item != null) {
            queue.remove(item)
            queue.add(0, item)
            PreferencesManager.saveQueue(queue)
            EventBus.getDefault().post(MessageEvent(MessageEvent.AudioNoteEvents.SENT_TO_TOP.toString()))
        }
    }
}
