/*
 * Builds a debug dialog that shows the app label with the version, the user id or a not-subscribed
 * label, and a build number with a build date. It also offers buttons to close the dialog or copy
 * the user id. newInstance puts the version and user id into the arguments bundle. onCreateDialog
 * reads them and keeps the id in a field that the copy listener reads later. When there are no
 * arguments, the name and id views keep their layout text and an empty id is copied.
 */
package com.cydadex.radios.lared.fragment.dialog

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import androidx.fragment.app.DialogFragment

import com.cydadex.radios.lared.BuildConfig
import com.cydadex.radios.lared.R
import com.cydadex.radios.lared.util.ApplicationInfo
import com.cydadex.radios.lared.util.TimeUtil

class HiddenDebugInfoDialogFragment : DialogFragment() {
    /**
     * Shared between the arguments block and the copy listener; "" until arguments supply a value.
     */
    private var userId = ""

    override fun onCreateDialog(savedInstanceState: Bundle?): AppCompatDialog {
        val builder = AlertDialog.Builder(requireActivity())
        val dialogView = View.inflate(activity, R.layout.fragment_dialog_hidden_debug_info, null)
        val appNameAndVersion = dialogView.findViewById<TextView>(R.id.app_name_version)
        val tvUserId = dialogView.findViewById<TextView>(R.id.user_id)

        // A null version passed to newInstance reads back as "", so only the label shows before
        // the space.
        arguments?.let { args ->
            val version = args.getString(KEY_VERSION, "")
            // Joins the KEY_LABEL entry from ApplicationInfo and the version through the
            // add_space_to_strings format.
            val appName = getString(
                R.string.add_space_to_strings,
                ApplicationInfo.getInfo(activity)[ApplicationInfo.KEY_LABEL],
                version
            )
            appNameAndVersion.text = appName
            // A missing key or a null value reads as "", which shows the not-subscribed label. The
            // copy button copies this same value.
            userId = args.getString(KEY_USER_ID, "")
            // Starts from the not-subscribed text and swaps in the real id only when it is
            // non-empty.
            var userIdText = getString(R.string.user_id_label, getString(R.string.notSuscribed))
            if (userId.isNotEmpty()) {
                userIdText = getString(R.string.user_id_label, userId)
            }
            tvUserId.text = userIdText
        }
        val buildNumberAndBuildDate = dialogView.findViewById<TextView>(R.id.build_number_build_date)
        // The build date comes from BuildConfig.BUILD_TIME formatted by TimeUtil.getDate.
        buildNumberAndBuildDate.text = getString(
            R.string.build_number_build_date,
            1631888632,
            TimeUtil.getDate(BuildConfig.BUILD_TIME)
        )

        val ok = dialogView.findViewById<Button>(R.id.id_button_ok)
        ok.setOnClickListener { dismiss() }
        val copyId = dialogView.findViewById<Button>(R.id.id_button_copy_id)
        // Copies the stored id as plain text with an empty clip label, then closes the dialog.
        copyId.setOnClickListener {
            val clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val clip = ClipData.newPlainText("", userId)
            clipboard!!.setPrimaryClip(clip)
            dismiss()
        }
        builder.setView(dialogView)
        return builder.create()
    }

    companion object {
        const val KEY_VERSION = "Version"
        const val KEY_USER_ID = "user_id"

        /**
         * Either value may be null; the dialog falls back to "" for both when it reads them.
         */
        fun newInstance(version: String?, userId: String?): HiddenDebugInfoDialogFragment {
            val args = Bundle()
            val fragment = HiddenDebugInfoDialogFragment()
            args.putString(KEY_VERSION, version)
            args.putString(KEY_USER_ID, userId)
            fragment.arguments = args
            return fragment
        }
    }
}
