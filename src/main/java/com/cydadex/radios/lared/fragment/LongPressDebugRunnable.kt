/*
 * Runs the hidden debug action: it checks the fragment's long-press and active flags, then
 * asynchronously fetches the Firebase Cloud Messaging registration token and shows a dialog with
 * the app version name and that token. The flags are checked only before the fetch, so the
 * callback reads the activity again and shows nothing when no fragment manager is available.
 */
package com.cydadex.radios.lared.fragment

import android.util.Log

import com.google.firebase.messaging.FirebaseMessaging
import com.cydadex.radios.lared.fragment.dialog.HiddenDebugInfoDialogFragment
import com.cydadex.radios.lared.util.ApplicationInfo

internal class LongPressDebugRunnable(private val touchListener: HiddenDebugInfoTouchListener) :
    Runnable {
    override fun run() {
        // Both flags are read from the fragment that the touch listener returns, so nothing
        // happens unless the press is still held and the fragment is started.
        if (touchListener.getFragment().isLongPress && touchListener.getFragment().isActivityActive) {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.w(SimplePlayerFragment.TAG, "Fetching FCM registration token failed", task.exception)
                    // On failure no dialog is shown and only a warning is logged.
                    return@addOnCompleteListener
                }

                // Get the FCM registration token
                val firebaseMessagingToken = task.result

                // The token arrives later, and the fragment may have detached by then, in which
                // case activity is null and the dialog is skipped.
                val fragmentManager = touchListener.getFragment().activity?.supportFragmentManager
                if (fragmentManager != null) {
                    val versionName =
                        ApplicationInfo.getInfo(touchListener.getFragment().activity!!)
                            .get(ApplicationInfo.KEY_VERSION_NAME) as String
                    val dialog = HiddenDebugInfoDialogFragment.newInstance(
                            version = versionName,
                        firebaseMessagingToken
                    )

                    dialog.show(fragmentManager, "")
                }

            }
        }
    }
}
