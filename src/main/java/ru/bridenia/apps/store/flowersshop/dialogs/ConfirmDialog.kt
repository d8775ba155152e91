/*
 * Shows an order summary in a bottom sheet with a transparent frame, filled from a
 * ConfirmDialogDelegate that supplies the city, address, date, time slot and contact details. It
 * must be built through init, which sets the delegate before create() so that setupView can read
 * it. The confirm button starts disabled and is enabled one second after each onStart; pressing it
 * closes the sheet and then calls delegate.onConfirm, while the refill button only closes it. The
 * description highlights each inserted value in the primary colour through spanWith.
 */
package ru.bridenia.apps.store.flowersshop.dialogs

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import ru.bridenia.apps.store.flowersshop.R

class ConfirmDialog(context: Context) : BottomSheetDialog(context) {

    lateinit var delegate: ConfirmDialogDelegate

    override fun create() {
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val view = layoutInflater.inflate(R.layout.fragment_confirm, null)
        setContentView(view)
        // Clears the background of the sheet container that BottomSheetDialog adds, so only the
        // inflated layout's own background shows.
        window?.decorView?.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundResource(android.R.color.transparent)
        setupView()
    }

    companion object {
        /**
         * The delegate must be assigned before create(), because create() calls setupView, which
         * reads the lateinit delegate.
         */
        fun init(delegate: ConfirmDialogDelegate): ConfirmDialog =
                ConfirmDialog(delegate.context).also {
                    it.delegate = delegate
                    it.create()
                }
    }

    override fun onStart() {
        super.onStart()
        // Handler() binds to the looper of the thread calling onStart; after 1000 ms the confirm
        // button disabled in setupView becomes usable, and every onStart posts this again.
        Handler().postDelayed({
            findViewById<Button>(R.id.confirmButton)!!.isEnabled = true
        }, 1000)
    }

    private fun setupView() {
        findViewById<Button>(R.id.confirmButton)!!.isEnabled = false
        // Delivery and pickup use different labels and different format strings; only the delivery
        // text includes the customer name.
        val isDelivery = delegate.getIsDelivery()
        findViewById<TextView>(R.id.tvCityName)!!.text = delegate.city
        findViewById<TextView>(R.id.tvAddress)!!.text = delegate.address
        val date = delegate.date
        // For example, "10:00 - 12:00" gives timeFrom "10:00" and timeTo "12:00". Without the
        // separator (a shop with no pickup points has no intervals), timeTo is empty.
        val list = delegate.time.split(" - ")
        val timeFrom = list[0]
        val timeTo = list.getOrElse(1) { "" }
        val customerName = delegate.customerName
        val phone = delegate.phone
        if (isDelivery) {
            findViewById<TextView>(R.id.tvDestinationType)!!.text = "Доставка в"
            findViewById<TextView>(R.id.tvPointType)!!.text = "Адрес"
            // The format string takes five arguments in this order: customer name, phone, date,
            // start time, end time.
            val baseText = String.format(
                    context.resources.getString(R.string.order_confirm_delivery),
                    customerName, phone,
                    date, timeFrom, timeTo
            )
            val spannableString = SpannableString(baseText)
            // spanWith colours only the first occurrence of each value in the formatted text, so a
            // value that also appears earlier in the template is matched at that earlier spot.
            spannableString.spanWith(customerName) {
                what = ForegroundColorSpan(context.resources.getColor(R.color.colorPrimary))
                flags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            }
            spannableString.spanWith(phone) {
                what = ForegroundColorSpan(context.resources.getColor(R.color.colorPrimary))
                flags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            }
            spannableString.spanWith(date) {
                what = ForegroundColorSpan(context.resources.getColor(R.color.colorPrimary))
                flags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            }
            spannableString.spanWith(timeFrom) {
                what = ForegroundColorSpan(context.resources.getColor(R.color.colorPrimary))
                flags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            }
            spannableString.spanWith(timeTo) {
                what = ForegroundColorSpan(context.resources.getColor(R.color.colorPrimary))
                flags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            }
            findViewById<TextView>(R.id.tvDescription)!!.text = spannableString

        } else {
            findViewById<TextView>(R.id.tvDestinationType)!!.text = "Заказ в городе"
            findViewById<TextView>(R.id.tvPointType)!!.text = "Пункт самовывоза"
            // The pickup format string takes four arguments: phone, date, start time, end time.
            val baseText = String.format(
                    context.resources.getString(R.string.order_confirm_pickup),
                    phone,
                    date, timeFrom, timeTo
            )
            val spannableString = SpannableString(baseText)
            spannableString.spanWith(phone) {
                what = ForegroundColorSpan(context.resources.getColor(R.color.colorPrimary))
                flags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            }
            spannableString.spanWith(date) {
                what = ForegroundColorSpan(context.resources.getColor(R.color.colorPrimary))
                flags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            }
            spannableString.spanWith(timeFrom) {
                what = ForegroundColorSpan(context.resources.getColor(R.color.colorPrimary))
                flags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            }
            spannableString.spanWith(timeTo) {
                what = ForegroundColorSpan(context.resources.getColor(R.color.colorPrimary))
                flags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            }
            findViewById<TextView>(R.id.tvDescription)!!.text = spannableString
        }

        findViewById<Button>(R.id.refillButton)!!.setOnClickListener({ v -> dismiss() })
        // dismiss is called before onConfirm, so the delegate's action runs after the sheet has
        // been told to close.
        findViewById<Button>(R.id.confirmButton)!!.setOnClickListener({ v ->
            dismiss()
            delegate.onConfirm()
        })
    }
}
