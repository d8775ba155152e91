/*
 * Places a phone call from an activity after the user confirms, asking for the runtime CALL_PHONE
 * permission when needed. tryToCall normalises the number and shows a confirm dialog whose
 * positive button goes to makeCall. makeCall either calls at once or saves the number in
 * storedPhone and requests the permission. The activity must forward its permission result to
 * handlePermissionsResult, which then calls the saved number or shows a refusal dialog.
 */
package ru.bridenia.apps.store.flowersshop.utils

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.app.ActivityCompat
import ru.bridenia.apps.store.flowersshop.analytics.FSAnalytics

class CallUtils {
    private val activity: Activity
    private val requestCode = 1000
    /**
     * Holds the number between the permission request and its result, and is set only when the
     * permission is missing.
     */
    private var storedPhone: String

    constructor(activity: Activity) {
        this.activity = activity
        storedPhone = ""
    }

    public fun tryToCall(number: String) {
        val cleanPhone = cleanNumber(number)
        val builder = AlertDialog.Builder(activity)
        builder.setTitle("Звонок на городской номер")
            .setMessage("Вы собираетесь покинуть приложение и позвонить на номер телефона. Это не интернет-звонок, тарификация звонка пройдет согласно вашему тарифному плану.")
            .setNegativeButton("Отмена", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                }
            })
            .setPositiveButton("Позвонить", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    makeCall(cleanPhone)
                }
            })
        builder.create().show()
    }

    public fun handlePermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ): Boolean {
        // The call goes ahead only when the code matches and exactly one result came back as a
        // grant. Any other outcome with the matching code shows a dialog asking the user to dial
        // by hand.
        if (requestCode == this.requestCode && grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCall(storedPhone)
        } else if (requestCode == this.requestCode) {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle("Звонок на городской номер")
                .setMessage("Вы не предоставили прав приложению для совершения звонка. Наберите номер вручную.")
                .setPositiveButton("Ок", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                    }
                })
            builder.create().show()
        }
        // True means the result belonged to this helper, granted or not, so the caller can stop
        // looking for another handler.
        return requestCode == this.requestCode
    }

    private fun cleanNumber(number: String): String {
        var number = number
        // Keeps digits only, then turns a leading 8 or 7 into +7. For example, "8 (495) 123-45-67"
        // becomes "84951234567", then "+74951234567". The next rule no longer matches because the
        // string now starts with +.
        number = number.replace(Regex(pattern = "[^0-9]+"), "")
        number = number.replace(Regex(pattern = "^8"), "+7")
        number = number.replace(Regex(pattern = "^7"), "+7")
        return number
    }

    private fun makeCall(phone: String) {
        if (ActivityCompat.checkSelfPermission(
                activity,
                Manifest.permission.CALL_PHONE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            this.storedPhone = phone
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.CALL_PHONE),
                requestCode
            )
        } else {
            startCall(phone)
        }
    }

    /**
     * Reports the call to analytics under the activity's class name, then dials directly with
     * ACTION_CALL.
     */
    private fun startCall(phone: String) {
        FSAnalytics.getInstance().sendPhoneCall(activity.localClassName)
        val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone))
        activity.startActivity(intent)
    }

}
