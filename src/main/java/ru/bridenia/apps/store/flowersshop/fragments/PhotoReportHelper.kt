/*
 * Configures the photo-report section of ProcessingActivity from ShopManager. It looks up views by
 * id, so help must run after the activity's layout is set. When photo reports are inactive, the
 * section is hidden and nothing else is set up. Otherwise the section is shown, the help button
 * opens PhotoReportHelpDialog, and a positive price is appended to the checkbox label in the
 * primary colour and in bold.
 */
package ru.bridenia.apps.store.flowersshop.fragments

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.widget.AppCompatCheckBox
import ru.bridenia.apps.store.flowersshop.ProcessingActivity
import ru.bridenia.apps.store.flowersshop.R
import ru.bridenia.apps.store.flowersshop.api.ShopManager
import ru.bridenia.apps.store.flowersshop.dialogs.spanWith
import ru.bridenia.apps.store.flowersshop.utils.RoubleHelper

class PhotoReportHelper(val activity: ProcessingActivity, val shopManager: ShopManager) {


    fun help() {
        val mainLayout = activity.findViewById<View>(R.id.processingPhotoReportLayout)

        // Returning early here also skips attaching the help button listener and changing the
        // label.
        if (!shopManager.photoReportActive) {
            mainLayout.visibility = View.GONE
            return
        } else {
            mainLayout.visibility = View.VISIBLE
        }


        val helpButton =
            activity.findViewById<ImageButton>(R.id.processingPhotoReportHelpButton)

        helpButton.setOnClickListener {
            val ft = activity.supportFragmentManager.beginTransaction()
            // Every tap shows a new dialog instance, each committed through its own transaction.
            PhotoReportHelpDialog()
                .show(ft, "PhotoReportHelpDialog")
        }


        val photoReportTextDefault = activity.getString(R.string.send_me_photo_report_text)
        val photoReportPriceValue = shopManager.photoReportPrice

        // At zero or a negative price, the checkbox keeps the text from its layout.
        if (photoReportPriceValue > 0) {
            // For example, a price of 300 gives " +300" followed by the currency sign, appended to
            // the default text.
            val photoReportPriceSuffix =
                " +" + (shopManager
                    .photoReportPrice).toString() + RoubleHelper.getSign()
            val photoReportPriceText = photoReportTextDefault + photoReportPriceSuffix
            val messageSpannable = SpannableString(photoReportPriceText)
            // Two separate spans, first the colour and then bold, are applied to the same suffix.
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge unstyled.
            messageSpannable.spanWith(photoReportPriceSuffix) {
                what = ForegroundColorSpan(activity.resources.getColor(R.color.colorPrimary))
                flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            }
            messageSpannable.spanWith(photoReportPriceSuffix) {
                what = StyleSpan(Typeface.BOLD)
                flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            }
            activity
                .findViewById<AppCompatCheckBox>(R.id.processingPhotoReportCheckbox)
                .text = messageSpannable
        } //else no need add price to text


    }


}
