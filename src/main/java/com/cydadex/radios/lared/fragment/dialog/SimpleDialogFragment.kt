package com.cydadex.radios.lared.fragment.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * A message with an optional title. Type TYPE_OK shows one OK button that only closes the dialog;
 * type TYPE_OK_CANCEL shows OK and Cancel and reports the choice to an OkCancelListener (Back
 * counts as Cancel).
 */
class SimpleDialogFragment : DialogFragment() {

    interface OkCancelListener {
        fun onOkSelected()

        fun onCancelSelected()
    }

    /**
     * Not saved with the fragment's state: after recreation the buttons only close the dialog.
     */
    private var listener: OkCancelListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val builder = AlertDialog.Builder(requireActivity())
        args.getString(ARG_TITLE)?.let { builder.setTitle(it) }
        builder.setMessage(args.getString(ARG_MESSAGE))

        if (args.getInt(ARG_TYPE, TYPE_OK) == TYPE_OK_CANCEL) {
            builder.setPositiveButton(android.R.string.ok) { _, _ -> listener?.onOkSelected() }
            builder.setNegativeButton(android.R.string.cancel) { _, _ -> listener?.onCancelSelected() }
        } else {
            builder.setPositiveButton(android.R.string.ok, null)
        }
        return builder.create()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        if (arguments?.getInt(ARG_TYPE, TYPE_OK) == TYPE_OK_CANCEL) {
            listener?.onCancelSelected()
        }
    }

    companion object {
        const val TYPE_OK = 1
        const val TYPE_OK_CANCEL = 2

        private const val ARG_TYPE = "type"
        private const val ARG_TITLE = "title"
        private const val ARG_MESSAGE = "message"

        /**
         * A message without a title.
         */
        fun newInstance(type: Int, text: String): SimpleDialogFragment {
            return create(type, null, text, null)
        }

        fun newInstance(type: Int, title: String, message: String): SimpleDialogFragment {
            return create(type, title, message, null)
        }

        /**
         * Note the order: the message comes before the title here.
         */
        fun newInstance(
            type: Int,
            message: String,
            title: String,
            listener: OkCancelListener
        ): SimpleDialogFragment {
            return create(type, title, message, listener)
        }

        private fun create(
            type: Int,
            title: String?,
            message: String,
            listener: OkCancelListener?
        ): SimpleDialogFragment {
            val fragment = SimpleDialogFragment()
            val args = Bundle()
            args.putInt(ARG_TYPE, type)
            args.putString(ARG_TITLE, title)
            args.putString(ARG_MESSAGE, message)
            fragment.arguments = args
            fragment.listener = listener
            return fragment
        }
    }
}
