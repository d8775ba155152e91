/*
 * Loads the current shop's info through ShopManager and shows loading and error states in a
 * NetworkLoadingView. onViewCreated registers an event listener on the manager and starts a load.
 * On start, the host is told to lock changes. On success, it unlocks and reports shopInfoLoaded.
 * On failure, it unlocks and shows an error. The loader view's callback starts loading again.
 */
package ru.bridenia.apps.store.flowersshop.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import ru.bridenia.apps.store.flowersshop.FlowersShop
import ru.bridenia.apps.store.flowersshop.R
import ru.bridenia.apps.store.flowersshop.api.ShopManager
import ru.bridenia.apps.store.flowersshop.api.partners.Shop
import ru.bridenia.apps.store.flowersshop.widgets.NetworkLoadingView

class ShopInfoLoaderFragment : Fragment() {


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_shop_info_loader, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<NetworkLoadingView>(R.id.loaderView).setListener {
            startLoading()
        }

        // Registered before the first startLoading call, so events from that load reach this
        // listener.
        shopManager.setEventListener(object : ShopManager.FSShopEventListener {
            override fun onShopStartLoading() {
                listener?.lockChanges()
                // The listener stays with the manager after this view is gone, until another replaces it.
                view?.findViewById<NetworkLoadingView>(R.id.loaderView)?.showLoading("Загрузка информации о магазине")

            }

            override fun onShopLoadSuccess() {
                // Changes are unlocked before shopInfoLoaded is reported, so the host handles the
                // result with changes already unlocked.
                listener?.unlockChanges()
                listener?.shopInfoLoaded()
            }

            override fun onShopLoadFail() {
                listener?.unlockChanges()
                view?.findViewById<NetworkLoadingView>(R.id.loaderView)?.showError("Не удалось загрузить данные магазина")
            }

            // Shop changes are ignored here; only the outcome of the load matters.
            override fun onShopChange(shop: Shop?) {

            }
        })

        startLoading()


    }

    private fun startLoading() {
        shopManager.loadShopInfo()
    }



    private val listener get() = activity as? ShopInfoLoaderEventListener

    /**
     * Read through the application on every access; this requires an attached activity, because
     * the cast of a null application fails.
     */
    private val shopManager get() = (activity?.application as FlowersShop).currentShop



    interface ShopInfoLoaderEventListener {
        fun lockChanges()
        fun unlockChanges()
        fun shopInfoLoaded()
    }

    companion object {
        const val TAG = "ShopInfoLoaderFragment"

        /**
         * Gives the fragment an empty arguments bundle; no values are read from it.
         */
        fun newInstance() =
            ShopInfoLoaderFragment().apply {
                arguments = Bundle()
            }
    }

}
