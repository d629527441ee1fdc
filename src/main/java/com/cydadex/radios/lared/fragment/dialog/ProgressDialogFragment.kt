/*
 * Builds the spinner-and-message dialog in code rather than from a layout. newInstance stores the
 * message in the arguments bundle and onCreateDialog reads it back, so the text survives
 * recreation of the fragment.
 */
package com.cydadex.radios.lared.fragment.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * An indeterminate spinner with a message, shown while a request runs. It cannot be cancelled by
 * the user; the caller dismisses it when the request ends.
 */
class ProgressDialogFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set on the fragment so it applies to the dialog it shows; Back and touches outside then
        // do nothing.
        isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        // Converts dp to pixels: at density 2.0, 24 dp gives 48 px, used around the content and
        // between spinner and text.
        val padding = (PADDING_DP * resources.displayMetrics.density).toInt()

        val content = LinearLayout(context)
        content.orientation = LinearLayout.HORIZONTAL
        content.gravity = Gravity.CENTER_VERTICAL
        content.setPadding(padding, padding, padding, padding)

        val progressBar = ProgressBar(context)
        progressBar.isIndeterminate = true
        content.addView(progressBar)

        val messageView = TextView(context)
        // A fragment built without newInstance has no arguments, so the text is null and the label
        // stays empty.
        messageView.text = arguments?.getString(ARG_MESSAGE)
        messageView.setPadding(padding, 0, 0, 0)
        content.addView(messageView)

        return AlertDialog.Builder(context)
            .setView(content)
            .create()
    }

    companion object {
        private const val ARG_MESSAGE = "message"
        private const val PADDING_DP = 24

        fun newInstance(message: String): ProgressDialogFragment {
            val fragment = ProgressDialogFragment()
            val args = Bundle()
            args.putString(ARG_MESSAGE, message)
            fragment.arguments = args
            return fragment
        }
    }
}
