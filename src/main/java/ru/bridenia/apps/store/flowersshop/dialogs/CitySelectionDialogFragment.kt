/*
 * Shows a city picker: when the fragment attaches it builds a PartnersShopsAPI whose callbacks
 * fill the list, and when the view is created setup() wires the list, retry and search listeners
 * and starts the first request. The full response lives in currentList, while the search field
 * shows only a prefix-filtered copy, so clearing the query brings every city back. The display
 * helpers swap the loader and the list through the overridden getView. Picking a city stores it on
 * the app's ShopManager and closes the dialog.
 */
package ru.bridenia.apps.store.flowersshop.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import ru.bridenia.apps.store.flowersshop.FlowersShop
import ru.bridenia.apps.store.flowersshop.R
import ru.bridenia.apps.store.flowersshop.adapters.FSCityAdapter
import ru.bridenia.apps.store.flowersshop.api.ShopManager
import ru.bridenia.apps.store.flowersshop.api.partners.PartnersShopsAPI
import ru.bridenia.apps.store.flowersshop.api.partners.PartnersShopsListener
import ru.bridenia.apps.store.flowersshop.api.partners.Shop
import ru.bridenia.apps.store.flowersshop.widgets.NetworkLoadingView

class CitySelectionDialogFragment : DialogFragment() {

    companion object {
        val tag = "CitySelectionDialogFragmentTag"
    }

    private var contentView: View? = null
    // The search field is shown only when the list is longer than this or a query is entered
    private val citiesCountForEnableSearch = 10
    /**
     * Full list from the last successful response; it is assigned only there and never replaced by
     * filter results, so every search runs against all cities.
     */
    private var currentList = ArrayList<Shop>()

    private fun getShopManager(): ShopManager {
        return (activity?.application as? FlowersShop)!!.currentShop
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ret = super.onCreateDialog(savedInstanceState)
        ret?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        ret?.setContentView(R.layout.city_selection_fragment_dialog)
        // Back presses and outside taps close the dialog only when a shop is already chosen; with
        // none chosen the user must pick a city.
        setCancelable(getShopManager().currentShop != null)
        return ret
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.city_selection_fragment_dialog, container, false)
        setup()
        return contentView
    }

    /**
     * Returns the inflated layout directly so that setup(), which runs inside onCreateView before
     * the fragment stores its own view, can reach it through view; after onDestroy it returns
     * null, which the API callbacks check.
     */
    override fun getView(): View? {
        return contentView
    }

    private var api: PartnersShopsAPI? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A new API object is created on each attach with a listener bound to this fragment; both
        // callbacks run the display helpers, so they need the view to exist.
        api = PartnersShopsAPI(object : PartnersShopsListener {
            override fun onShopsReceived(shops: ArrayList<Shop>) {
                // The dialog may have been closed while the list was loading.
                if (view == null) return
                currentList = shops
                displayList(currentList)
            }

            override fun onError(message: String) {
                if (view == null) return
                displayError()
            }
        }, context)
    }

    override fun onDestroy() {
        contentView = null
        super.onDestroy()
    }

    private fun setup() {
        view!!.findViewById<LinearLayout>(R.id.citySearchLayout).visibility = View.GONE
        // displayList installs a new adapter each time, so position indexes the list now on
        // screen, whether filtered or full.
        view!!.findViewById<ListView>(R.id.citySelectListView).setOnItemClickListener { _, _, position, _ ->
            val city = view!!.findViewById<ListView>(R.id.citySelectListView).adapter.getItem(position) as Shop
            getShopManager().setCurrentShop(city)
            dismiss()
        }
        // Retry from the error state shows the loader again and repeats the request.
        view!!.findViewById<NetworkLoadingView>(R.id.citySelectNetworkLoader).setListener {
            displayLoading()
            api!!.getShops()
        }

        view!!.findViewById<EditText>(R.id.citySearchTextField).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Keeps cities whose name starts with the query, ignoring case: with the query "sa",
            // "Samara" stays and "Kursk" is dropped; an empty query keeps every city.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val filtered = ArrayList<Shop>()
                for (city in currentList) {
                    if (city.cityName.lowercase().startsWith(s.toString().lowercase())) {
                        filtered.add(city)
                    }
                }
                displayList(filtered)
            }
        })

        displayLoading()
        api!!.getShops()
    }

    private fun displayList(list: ArrayList<Shop>) {
        view!!.findViewById<ListView>(R.id.citySelectListView).setAdapter(FSCityAdapter(activity, list))
        // Checking the query keeps the search field on screen while typing: with 12 cities the
        // field appears, and a query narrowing them to 2 would otherwise hide the field that holds
        // the query.
        val hasText = view!!.findViewById<EditText>(R.id.citySearchTextField).getText().toString().length > 0
        if (list.size <= citiesCountForEnableSearch && !hasText) {
            view!!.findViewById<LinearLayout>(R.id.citySearchLayout).visibility = View.GONE
        } else {
            view!!.findViewById<LinearLayout>(R.id.citySearchLayout).setVisibility(View.VISIBLE)
        }
        displayCities()
    }

    private fun displayLoading() {
        view!!.findViewById<NetworkLoadingView>(R.id.citySelectNetworkLoader).setVisibility(View.VISIBLE)
        view!!.findViewById<NetworkLoadingView>(R.id.citySelectNetworkLoader).showLoading(activity!!.getString(R.string.city_selection_loading_text))
        view!!.findViewById<ListView>(R.id.citySelectListView).setVisibility(View.GONE)
    }

    private fun displayError() {
        view!!.findViewById<NetworkLoadingView>(R.id.citySelectNetworkLoader).setVisibility(View.VISIBLE)
        view!!.findViewById<NetworkLoadingView>(R.id.citySelectNetworkLoader).showError(activity!!.getString(R.string.city_selection_fail_network))
        view!!.findViewById<ListView>(R.id.citySelectListView).setVisibility(View.GONE)
    }

    private fun displayCities() {
        view!!.findViewById<NetworkLoadingView>(R.id.citySelectNetworkLoader).setVisibility(View.GONE)
        view!!.findViewById<ListView>(R.id.citySelectListView).setVisibility(View.VISIBLE)
    }
}
