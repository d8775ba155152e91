/*
 * Opens the system phone-contact picker and hands the chosen number and display name back to the
 * activity. tryPickContact starts the picker with DATA_REQUEST. The activity must pass its
 * onActivityResult arguments to handleResult, which reads the picked row. The result is delivered
 * only if the activity implements ContactsPickerServiceResultListener.
 */
package ru.bridenia.apps.store.flowersshop.utils

import android.app.Activity
import android.content.Intent
import android.provider.ContactsContract
import androidx.appcompat.app.AppCompatActivity

class ContactsPickerService {

    companion object {
        /**
         * All instances share this request code, and handleResult ignores results carrying any
         * other code.
         */
        var DATA_REQUEST = 222
    }

    interface ContactsPickerServiceResultListener {
        fun contactPickerResult(phone: String, name: String)
    }

    val _activity: AppCompatActivity

    constructor(activity: AppCompatActivity) {
        this._activity = activity
    }

    public fun tryPickContact() {
        val contactPickerIntent =
            Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI)
        _activity.startActivityForResult(contactPickerIntent, DATA_REQUEST)
    }

    public fun handleResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (requestCode == DATA_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            // Any exception while reading the row is caught, and the listener is then not called.
            try {
                val contactData = data.data!!

                val contentResolver = _activity.contentResolver
                val cursor = contentResolver.query(contactData, null, null, null, null)

                // A null cursor ends handling without a callback; use closes the cursor
                // afterwards.
                if (cursor != null) cursor.use {
                    // The picked URI names one row.
                    cursor.moveToFirst()

                    // get your phone number from here
                    val contactNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                    // handle the full contact name here
                    val fullName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))

                    val dispatcher =
                        (_activity as? ContactsPickerServiceResultListener)
                    if (dispatcher != null) dispatcher.contactPickerResult(contactNumber, fullName)
                }
            } catch (e: Exception) {

            }
        }
    }
}
