/*
 * Shows the photo report help as an AlertDialog inside a DialogFragment. The DialogFragment
 * rebuilds the dialog through onCreateDialog whenever the fragment is recreated.
 */
package ru.bridenia.apps.store.flowersshop.fragments

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import ru.bridenia.apps.store.flowersshop.R

/**
 * Explains the photo report option; its button closes the dialog.
 */
class PhotoReportHelpDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The button has no listener because AlertDialog dismisses itself when a button is
        // clicked.
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.photo_report_help_title)
            .setMessage(R.string.photo_report_help_text)
            .setPositiveButton(R.string.photo_report_help_close, null)
            .create()
    }
}
