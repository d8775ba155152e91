/*
 * Shows a grid of order items for one category, loaded through an FSAPI subclass built in
 * onCreateView. loadCategory records the category and shows the loading view. The API callback
 * then either fills the adapter and shows the grid, or sets hasError and shows the error view,
 * whose retry listener reloads the same category. items, currentCategory and hasError are saved to
 * the Bundle and applied again in onViewCreated, so a recreated view shows the same grid or error
 * without a new request. Item taps go to the host activity when it implements
 * ShowcaseEventListener.
 */
package ru.bridenia.apps.store.flowersshop

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView

import androidx.fragment.app.Fragment

import ru.bridenia.apps.store.flowersshop.adapters.FSOrderItemsGridAdapter
import ru.bridenia.apps.store.flowersshop.api.FSAPI
import ru.bridenia.apps.store.flowersshop.api.entity.FSCategory
import ru.bridenia.apps.store.flowersshop.api.entity.FSOrderItem
import ru.bridenia.apps.store.flowersshop.widgets.NetworkLoadingView

class Showcase : Fragment() {
    /**
     * Implemented by the host activity to receive the tapped item.
     */
    interface ShowcaseEventListener {
        fun onSelectItem(item: FSOrderItem)
    }

    /**
     * Replaced as a whole on each result or restore and handed to the adapter with setItems; click
     * positions index into this list.
     */
    var items: ArrayList<FSOrderItem> = ArrayList<FSOrderItem>()
    var currentCategory: FSCategory? = null

    lateinit var adapter: FSOrderItemsGridAdapter

    var hasError: Boolean = false

    private lateinit var api: FSAPI


    /**
     * Read on every access, so it follows the current activity; it is null when the host does not
     * implement the interface, and taps are then ignored.
     */
    private val listener: ShowcaseEventListener?
        get() {
            if (getActivity() is ShowcaseEventListener) return getActivity() as ShowcaseEventListener?
            return null
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_showcase, container, false)

        // The adapter and api are created here, so loadCategory needs this method to have run and
        // a view to exist before it is called.
        adapter = FSOrderItemsGridAdapter(requireActivity(), items)

        api = object : FSAPI(requireActivity()) {
            override fun itemsResult(_items: ArrayList<FSOrderItem>, categoryId: String) {
                // For example, if the user picks category A and then B before A's answer arrives,
                // currentCategory holds B's id and A's items are dropped.
                if (currentCategory!!.id != categoryId) return  // Ответ пришёл для уже неактуальной категории

                items = _items
                adapter.setItems(items)

                // Ответ мог прийти, когда вид фрагмента уже уничтожен
                if (view != null) {
                    showGridView()
                    scrollToTop()
                }

                hasError = false
            }

            // The code argument is not read; any error only sets the flag and switches to the
            // error view.
            override fun errorReceived(code: Int?) {
                hasError = true
                if (view != null) showError()
            }
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val showcaseGridView = requireView().findViewById<GridView>(R.id.showcaseGridView)
        showcaseGridView.setOnItemClickListener { _, _, position, _ ->
            if (listener != null) listener!!.onSelectItem(items[position])
        }

        val showcaseGrid = requireView().findViewById<GridView>(R.id.showcaseGridView)
        showcaseGrid.setAdapter(adapter)

        val networkLoadingView = requireView().findViewById<NetworkLoadingView>(R.id.showcaseNetworkLoading)
        // Retry from the loading or error view reloads whatever currentCategory holds.
        networkLoadingView.setListener { loadCurrentCategory() }

        // Only on recreation: the restored list and flag are shown directly without asking the API
        // again.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState)
            adapter.setItems(items)
            if (hasError)
                showError()
            else
                showGridView()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // The saved list is written with putSerializable, so its elements must be serializable for
        // the state to be stored.
        outState.putSerializable(currentCategoryKey, currentCategory)
        outState.putSerializable(itemsKey, items)
        outState.putBoolean(hasErrorKey, hasError)
    }

    internal fun scrollToTop() {
        val gridView = requireView().findViewById<GridView>(R.id.showcaseGridView)
        // Posting defers setSelection(0) until the grid has handled the adapter update, so the
        // reset to the first item is not undone by it.
        gridView.post {
            val gridView = requireView().findViewById<GridView>(R.id.showcaseGridView)
            gridView.setSelection(0)
        }
    }

    private fun restoreState(inState: Bundle) {
        // Null when no category had been chosen before the state was saved.
        currentCategory = inState.getSerializable(currentCategoryKey) as? FSCategory
        items = inState.getSerializable(itemsKey) as ArrayList<FSOrderItem>
        hasError = inState.getBoolean(hasErrorKey)
    }

    fun loadCategory(category: FSCategory) {
        currentCategory = category
        loadCurrentCategory()
    }

    private fun loadCurrentCategory() {
        showLoading()
        // currentCategory must already be set, by loadCategory or by restored state, or this
        // throws, including on retry.
        api.getItems(currentCategory!!.id)
    }

    private fun showLoading() {
        val gridView = requireView().findViewById<GridView>(R.id.showcaseGridView)
        gridView.visibility = View.GONE
        val networkLoadingView = requireView().findViewById<NetworkLoadingView>(R.id.showcaseNetworkLoading)
        networkLoadingView.visibility = View.VISIBLE
        val loadingView = requireView().findViewById<NetworkLoadingView>(R.id.showcaseNetworkLoading)
        loadingView.showLoading("Загрузка товаров")
    }

    internal fun showGridView() {
        val gridView = requireView().findViewById<GridView>(R.id.showcaseGridView)
        gridView.visibility = View.VISIBLE
        val loadingView = requireView().findViewById<NetworkLoadingView>(R.id.showcaseNetworkLoading)
        loadingView.visibility = View.GONE
    }

    /**
     * Same view switch as showLoading, but the loading view shows an error message, and its retry
     * listener calls loadCurrentCategory.
     */
    internal fun showError() {
        val gridView = requireView().findViewById<GridView>(R.id.showcaseGridView)
        gridView.visibility = View.GONE
        val loadingView = requireView().findViewById<NetworkLoadingView>(R.id.showcaseNetworkLoading)
        loadingView.visibility = View.VISIBLE
        requireView().findViewById<NetworkLoadingView>(R.id.showcaseNetworkLoading).showError("Не удалось загрузить товары")
    }

    companion object {
        val TAG: String = "Showcase_TAG"

        /**
         * Bundle keys shared by onSaveInstanceState and restoreState; both must use the same
         * values.
         */
        private const val currentCategoryKey = "Showcase-CategoryKey"
        private const val itemsKey = "Showcase-ItemsKey"
        private const val hasErrorKey = "Showcase-hasErrorKey"
    }
}
