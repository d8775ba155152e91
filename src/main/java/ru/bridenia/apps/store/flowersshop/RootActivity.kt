/*
 * Runs the shop's main screen: a toolbar, a left drawer listing shop categories, and one content
 * container whose fragment is switched between the startup animation, shop-info loading,
 * maintenance, the showcase and web info pages. On start it either runs the first-load path (an
 * optional startup animation, then loading shop info, or showCitySelect when no shop is chosen)
 * or, when a category and shop are already present, restores the drawer and menu. Fragment
 * callbacks move the flow on: startupAnimationFinished calls loadShopInfo, shopInfoLoaded fills
 * the menu and opens the first category, and a shop change clears state and loads again. The
 * drawer stays locked until shop data is in place, and it is locked again while any back-stack
 * entry is showing.
 */
package ru.bridenia.apps.store.flowersshop

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

import java.util.ArrayList

import ru.bridenia.apps.store.flowersshop.adapters.FSLeftMenuAdapter
import ru.bridenia.apps.store.flowersshop.analytics.FSAnalytics
import ru.bridenia.apps.store.flowersshop.api.ShopManager
import ru.bridenia.apps.store.flowersshop.api.entity.FSCategory
import ru.bridenia.apps.store.flowersshop.api.entity.FSOrderItem
import ru.bridenia.apps.store.flowersshop.api.partners.Shop
import ru.bridenia.apps.store.flowersshop.fragments.InfoViewFragment
import ru.bridenia.apps.store.flowersshop.fragments.MaintenanceFragment
import ru.bridenia.apps.store.flowersshop.fragments.MaintenanceFragmentEventListener
import ru.bridenia.apps.store.flowersshop.fragments.ShopInfoLoaderFragment
import ru.bridenia.apps.store.flowersshop.fragments.StartupFragment
import ru.bridenia.apps.store.flowersshop.utils.CallUtils
import ru.bridenia.apps.store.flowersshop.utils.StartupAnimationManager

class RootActivity : FlowersAppActivity(),
    Showcase.ShowcaseEventListener,
    StartupFragment.StartupAnimationListener, InfoViewFragment.InfoViewFragmentListener,
    ShopInfoLoaderFragment.ShopInfoLoaderEventListener, MaintenanceFragmentEventListener {

    companion object {
        /**
         * Bundle keys used by onSaveInstanceState and loadSavedState; both methods must use the
         * same keys.
         */
        const val currentCategoryKey = "currentCategory"
        const val shopCategoriesKey = "shopCategories"

        const val SUCCESS_DEEPLINK = 100
    }

    /**
     * Stays null until a category is opened and is cleared on a shop change. Together with a
     * non-null shop it decides whether onStart restores or reloads.
     */
    private var currentCategory: FSCategory? = null
    /**
     * Drawer row positions index into this list, so it must stay in the same order as the
     * adapter's items, which updateLeftMenu keeps.
     */
    private var shopCategories: ArrayList<FSCategory> = ArrayList()
    /**
     * Set once in setupLeftMenu. updateLeftMenuSupplementaryView dereferences it with !!, so
     * setupLeftMenu must run first, as onCreate ensures.
     */
    private var leftMenuSupplementaryView: View? = null
    private var actionBarToggle: ActionBarDrawerToggle? = null

    /**
     * Read from the application on each access, so after a shop switch it returns whatever the
     * application now holds.
     */
    private val shopManager: ShopManager
        get() = (application as FlowersShop).currentShop

    private val leftMenuAdapter: FSLeftMenuAdapter = FSLeftMenuAdapter(this, ArrayList())
    private val callUtils: CallUtils = CallUtils(this)

    /**
     * Looked up by tag on each access. Because commit() runs asynchronously, this can still be
     * null right after installShowcaseFragmentIfNeeded.
     */
    private val showcase: Showcase?
        get() = supportFragmentManager.findFragmentByTag(Showcase.TAG) as? Showcase

    private val shopIsLoaded: Boolean
        get() = currentCategory != null && shopManager.currentShop != null

    /**
     * Saved state is restored before onStart, so shopIsLoaded sees the restored category. The
     * drawer toggle exists and is locked before the menu is built.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        loadSavedState(savedInstanceState)
        initToolbar()
        initDrawer()
        setupLeftMenu()
        createNotificationChannelIfNeeded()
    }

    /**
     * Runs on every return to the foreground. A loaded shop only has its drawer, menu and listener
     * rebuilt, while a missing one goes through the full startup path.
     */
    override fun onStart() {
        super.onStart()
        if (!shopIsLoaded) {
            runShop()
        } else {
            restoreShop()
        }
    }

    /**
     * The animation is marked as shown as soon as it is added. After it finishes, loading
     * continues from startupAnimationFinished rather than from here.
     */
    private fun runShop() {
        val manager = StartupAnimationManager(this)
        if (manager.needShowStartupAnimation) {
            showStartupAnimation()
            manager.setShown()
        } else {
            loadShopInfo()
        }
    }

    /**
     * Reads categories already held by shopManager instead of loading them again. It does not
     * reopen a category, because currentCategory is already set.
     */
    private fun restoreShop() {
        registerShopChangeListener()
        updateLeftMenuSupplementaryView()
        updateLeftMenu()
        enableDrawer()
        handlePushIntent()
    }

    private fun showStartupAnimation() {
        val fragment = StartupFragment()
        supportFragmentManager
            .beginTransaction()
            .add(R.id.contentLayout, fragment, StartupFragment.TAG).commit()
    }

    /**
     * Locks the drawer and resets the title for the loading phase. With no shop chosen it
     * registers the change listener first, so choosing a city reaches onShopChange and comes back
     * here with a shop set. Otherwise the loader fragment reports back through shopInfoLoaded.
     */
    private fun loadShopInfo() {
        disableDrawer()
        setTitle(getString(R.string.app_name))

        val manager = shopManager
        if (manager.currentShop == null) {
            registerShopChangeListener()
            showCitySelect()
            return
        }

        val fragment = ShopInfoLoaderFragment.newInstance()
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.contentLayout, fragment, "ShopInfoLoaderFragment").commit()
    }

    /**
     * Of the listener's callbacks, only onShopChange acts. It clears the category state, so
     * shopIsLoaded turns false, and then restarts loading for the new shop. Several paths call
     * this method again, including restoreShop, shopInfoLoaded and loadShopInfo.
     */
    private fun registerShopChangeListener() {
        shopManager.setEventListener(object : ShopManager.FSShopEventListener {
            override fun onShopStartLoading() {
            }

            override fun onShopLoadSuccess() {
            }

            override fun onShopLoadFail() {
            }

            override fun onShopChange(shop: Shop) {
                currentCategory = null
                shopCategories = ArrayList()
                disableDrawer()
                loadShopInfo()
            }
        })
    }

    /**
     * Reads push extras: a string "true" under is_ad sets the advertising flag, and a url opens
     * that page in a web view. Setting intent to null after opening stops later calls, from
     * loadCategory or restoreShop, from opening the same page again.
     */
    private fun handlePushIntent() {
        if (intent == null) {
            return
        }

        var isAd = false
        if (intent.hasExtra("is_ad") && intent.getStringExtra("is_ad") == "true") {
            shopManager.setAdvPushOpenFlag()
            isAd = true
        }

        if (intent.hasExtra("url")) {
            val url = intent.getStringExtra("url") ?: ""
            val title = getString(R.string.info_activity_title)
            openWebView(url, title)
            FSAnalytics.getInstance().sendOpenAfterPush(isAd)
            intent = null
        }
    }

    /**
     * onSaveInstanceState always writes both keys, and the non-null cast of the category list
     * relies on that.
     */
    private fun loadSavedState(inState: Bundle?) {
        if (inState == null) return
        @Suppress("UNCHECKED_CAST")
        shopCategories = inState.getSerializable(shopCategoriesKey) as ArrayList<FSCategory>
        currentCategory = inState.getSerializable(currentCategoryKey) as FSCategory?
    }

    /**
     * Both values are written through putSerializable, so FSCategory and the list must stay
     * serializable for recreation to work.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.apply {
            putSerializable(shopCategoriesKey, shopCategories)
            putSerializable(currentCategoryKey, currentCategory)
        }
    }

    /**
     * Opening the category that is already current does nothing; equality is checked with ==.
     * Otherwise the drawer highlight, title and showcase are updated, and the category goes to the
     * showcase now or after the pending transaction commits.
     */
    private fun loadCategory(category: FSCategory) {
        val current = currentCategory
        if (current != null && current == category) {
            return
        }

        currentCategory = category
        leftMenuAdapter.setCurrentCategoryId(category.id)
        setTitle(category.name)
        installShowcaseFragmentIfNeeded()

        if (showcase != null) {
            showcase?.loadCategory(category)
        } else {
            // the showcase fragment is not attached yet, retry on the next main loop pass
            Handler(Looper.getMainLooper()).post { showcase?.loadCategory(category) }
        }
        // Runs after the showcase is installed, so a page from a push is added on top of it.
        handlePushIntent()
        FSAnalytics.getInstance().setLastCategory(category.name)
    }

    /**
     * An empty category list shows the maintenance screen. Its refresh comes back through
     * maintenanceOnRefresh into loadShopInfo.
     */
    private fun loadFirstCategory() {
        if (shopCategories.size == 0) {
            showShopMaintenance()
            return
        }

        loadCategory(shopCategories[0])
    }

    private fun showShopMaintenance() {
        val fragment = MaintenanceFragment.newInstance()
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.contentLayout, fragment, "MaintenanceFragment").commit()
    }

    override fun maintenanceOnRefresh() {
        loadShopInfo()
    }

    /**
     * Hides the hamburger indicator and locks the drawer closed, so a swipe cannot open it either.
     */
    private fun disableDrawer() {
        actionBarToggle?.isDrawerIndicatorEnabled = false
        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    private fun enableDrawer() {
        actionBarToggle?.isDrawerIndicatorEnabled = true
        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    private fun closeDrawer() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        }
    }

    private fun setTitle(title: String) {
        supportActionBar?.title = title
    }

    /**
     * The back-stack listener locks the drawer and shows the Up arrow while entries exist. The
     * toolbar navigation click then goes to onBackPressed. The title comes from the top entry's
     * breadcrumb title, which openWebView sets; with an empty stack it falls back to the category
     * name, or to the app name.
     */
    private fun initToolbar() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportFragmentManager.addOnBackStackChangedListener {
            val backStackCount = supportFragmentManager.backStackEntryCount
            val showBackButton = backStackCount > 0
            if (showBackButton) {
                disableDrawer()
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
            } else {
                supportActionBar?.setDisplayHomeAsUpEnabled(false)
                enableDrawer()
            }

            actionBarToggle?.setToolbarNavigationClickListener {
                if (showBackButton) {
                    onBackPressed()
                }
            }

            if (backStackCount > 0) {
                val entry = supportFragmentManager.getBackStackEntryAt(backStackCount - 1)
                supportActionBar?.title = entry.breadCrumbShortTitle
            } else {
                val titleString = currentCategory?.name ?: getString(R.string.app_name)
                supportActionBar?.title = titleString
            }
        }
    }

    /**
     * Links the drawer to the toolbar's hamburger button and syncs its icon. It starts locked
     * until shop info is loaded.
     */
    private fun initDrawer() {
        val drawer: DrawerLayout = findViewById(R.id.drawer_layout)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        val toggle = ActionBarDrawerToggle(this,
            drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        actionBarToggle = toggle
        disableDrawer()
    }

    /**
     * The content is replaced only when no showcase is attached, so switching categories reuses
     * the existing showcase.
     */
    private fun installShowcaseFragmentIfNeeded() {
        if (showcase != null) {
            return
        }

        val fragment = Showcase()
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.contentLayout, fragment, Showcase.TAG).commit()
    }

    private fun setupLeftMenu() {
        val drawerList = findViewById<ListView>(R.id.drawerList)
        // The row position picks the category from shopCategories. This works only because that
        // list is what updateLeftMenu hands to the adapter.
        drawerList.onItemClickListener = AdapterView.OnItemClickListener { _, view, position, _ ->
            view.isSelected = true
            loadCategory(shopCategories[position])
            closeDrawer()
        }

        val supplementaryView = getLeftMenuSupplementaryView()
        // The footer is added before the adapter is set, because older ListView versions reject
        // addFooterView after setAdapter.
        drawerList.addFooterView(supplementaryView)
        leftMenuSupplementaryView = supplementaryView

        supplementaryView.apply {
            findViewById<Button>(R.id.citySelectButton).setOnClickListener {
                showCitySelect()
            }
            findViewById<Button>(R.id.aboutDeliveryButton).setOnClickListener {
                // Builds the page address by appending a string resource path to the current
                // shop's base URL.
                val baseURL = shopManager.currentShop!!.baseURL
                val aboutDeliveryURL = baseURL + getString(R.string.about_delivery_url)
                val title = getString(R.string.textAboutDelivery)
                openWebView(aboutDeliveryURL, title)
            }
            findViewById<Button>(R.id.aboutPaymentButton).setOnClickListener {
                val baseURL = shopManager.currentShop!!.baseURL
                val aboutPaymentURL = baseURL + getString(R.string.about_payment_url)
                val title = getString(R.string.textAboutPayment)
                openWebView(aboutPaymentURL, title)
            }
            findViewById<Button>(R.id.aboutPrivacyButton).setOnClickListener {
                val title = getString(R.string.about_privacy)
                openWebView("http://flowers-shop.example/privacy/", title)
            }
            findViewById<TextView>(R.id.citySelectPhoneTextView).setOnClickListener {
                val phone = shopManager.primaryPhone
                callUtils.tryToCall(phone)
            }
        }

        drawerList.adapter = leftMenuAdapter
    }

    /**
     * Inflated with no parent because the ListView takes ownership when the view is added as its
     * footer.
     */
    private fun getLeftMenuSupplementaryView(): View {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        return inflater.inflate(R.layout.city_selection_layout, null, false)
    }

    /**
     * Fills the footer with the current shop's city, phone and office address. An empty phone or
     * address hides its row entirely.
     */
    private fun updateLeftMenuSupplementaryView() {
        leftMenuSupplementaryView!!.apply {
            val citySelectCityTextView = findViewById<TextView>(R.id.citySelectCityTextView)
            citySelectCityTextView.text = shopManager.currentShop!!.cityName

            val citySelectPhoneTextView = findViewById<TextView>(R.id.citySelectPhoneTextView)
            val phone = shopManager.primaryPhone
            citySelectPhoneTextView.text = phone
            citySelectPhoneTextView.visibility = if (phone.isEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }

            val citySelectAddressTextView = findViewById<TextView>(R.id.citySelectAddressTextView)
            val address = shopManager.mainOfficeAddress
            citySelectAddressTextView.text = address
            citySelectAddressTextView.visibility = if (address.isEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
    }

    /**
     * Copies the categories from shopManager into both the click-lookup list and the adapter, then
     * resets the highlighted category.
     */
    private fun updateLeftMenu() {
        shopCategories = shopManager.categories
        leftMenuAdapter.setItems(shopCategories)
        leftMenuAdapter.setCurrentCategoryId("")
    }

    /**
     * Uses add rather than replace, so the fragment underneath keeps its state. The back-stack
     * entry carries the title that the back-stack listener shows, and popping it returns to the
     * previous screen.
     */
    private fun openWebView(url: String, title: String) {
        val fragment = InfoViewFragment.newInstance(url, "")
        supportFragmentManager
            .beginTransaction()
            .setBreadCrumbShortTitle(title)
            .add(R.id.contentLayout, fragment, InfoViewFragment.TAG).addToBackStack(InfoViewFragment.TAG).commit()
        closeDrawer()
    }

    /**
     * Opens the product card in DetailActivity and passes the item under the extra key "item".
     */
    private fun openItemCard(item: FSOrderItem) {
        val intent = Intent(this, DetailActivity::class.java)
        intent.putExtra("item", item)
        startActivity(intent)
    }

    /**
     * The home button acts as back, which pops a web page opened by openWebView.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        return if (menuItem.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(menuItem)
        }
    }

    /**
     * Forwards permission results so callUtils can go on with a call it started through tryToCall.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        callUtils.handlePermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onSelectItem(item: FSOrderItem) {
        openItemCard(item)
    }

    override fun startupAnimationFinished() {
        loadShopInfo()
    }

    /**
     * Pops whichever entry is on top; the fragment argument is not checked.
     */
    override fun finishViewing(fragment: Fragment) {
        supportFragmentManager.popBackStack()
    }

    /**
     * The menu is filled before loadFirstCategory because that method reads shopCategories. The
     * drawer is unlocked last, once a category or the maintenance screen is in place.
     */
    override fun shopInfoLoaded() {
        registerShopChangeListener()
        updateLeftMenuSupplementaryView()
        updateLeftMenu()
        loadFirstCategory()
        enableDrawer()
    }

    override fun lockChanges() {
        disableDrawer()
    }

    override fun unlockChanges() {
        enableDrawer()
    }

    /**
     * Creates the channel only when none with the id "high-priority" exists. The system keeps the
     * importance fixed after the first registration, so a second create call would not change it
     * anyway.
     */
    private fun createNotificationChannelIfNeeded() {
        val name = "Заказы"
        val descriptionText = "Уведомления о заказах"
        val importance = NotificationManager.IMPORTANCE_HIGH
        val mChannel = NotificationChannel("high-priority", name, importance)
        mChannel.description = descriptionText
        // Register the channel with the system. You can't change the importance
        // or other notification behaviors after this.
        val notificationManager = getSystemService(NotificationManager::class.java)
        if (notificationManager.getNotificationChannel("high-priority") != null) {
            return
        }

        notificationManager.createNotificationChannel(mChannel)
    }
}
