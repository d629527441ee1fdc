/*
 * Shows an about dialog with the app version and a button that opens the legal terms page in a
 * browser. newInstance stores the version in the arguments bundle, and onCreate reads it back into
 * mVersion before onCreateDialog builds the view, so the version text depends on that order.
 */
package com.cydadex.radios.lared.fragment.dialog

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.cydadex.radios.lared.R

class AboutDialogFragment : DialogFragment() {

    /**
     * Stays null when the fragment has no arguments, so the version view then gets no text.
     */
    private var mVersion: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = arguments
        if (args != null) {
            mVersion = args.getString(ARG_VERSION)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Use the Builder class for convenient dialog construction
        val builder = AlertDialog.Builder(requireActivity())
        val inflater = requireActivity().layoutInflater
        val view = inflater.inflate(R.layout.fragment_dialog_about, null)
        view.findViewById<TextView>(R.id.about_version_name).text = mVersion
        // Opens the terms URL through an ACTION_VIEW intent, then closes the dialog.
        view.findViewById<Button>(R.id.about_legal_button).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://radio.example/terminos-condiciones"))
            requireContext().startActivity(intent)
            dismiss()
        }

        builder.setView(view)

        // Create the AlertDialog object and return it
        return builder.create()
    }

    companion object {
        const val TAG = "com.cydadex.radios.lared.fragment.dialog.AboutDialogFragment"
        /**
         * Prefixing the key with TAG ties it to this fragment's bundle entries.
         */
        private const val ARG_VERSION = "$TAG.VERSION"

        fun newInstance(version: String?): AboutDialogFragment {
            return AboutDialogFragment().apply {
                // Arguments are kept across fragment recreation, so onCreate can restore the
                // version every time.
                arguments = Bundle().apply { putString(ARG_VERSION, version) }
            }
        }
    }
}
