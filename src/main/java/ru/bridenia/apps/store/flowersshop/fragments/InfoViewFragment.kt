/*
 * Shows a web page in a WebView and asks the host activity, through InfoViewFragmentListener, to
 * end viewing. That happens when navigation hits an about:close URL, or when a loaded page's URL
 * contains the stop URL. onViewCreated configures the WebView settings and its two clients.
 * onResume then reads the start and stop URLs that newInstance stored in the arguments, and loads
 * the start URL only while the WebView has no page yet. stopURL is shared between onResume and the
 * page-finished callback. A progress bar is shown when a page starts, updated from the chrome
 * client and hidden when the page finishes.
 */
package ru.bridenia.apps.store.flowersshop.fragments

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import ru.bridenia.apps.store.flowersshop.R

class InfoViewFragment : Fragment() {

    /**
     * Resolved from the host activity on every access; it is null when the activity does not
     * implement the interface, and finish requests are then dropped.
     */
    val listener get() = activity as? InfoViewFragmentListener

    /**
     * Empty means no stop page; it stays empty until onResume copies it from the arguments.
     */
    private var stopURL: String = ""



    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(
            R.layout.fragment_info_view,
            container, false
        )


    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupWebView()
    }

    override fun onResume() {
        super.onResume()
        arguments?.let {
            // Both arguments are required, so build this only through newInstance. The start URL
            // is loaded once per view; a later resume keeps the page the user reached.
            val url = it.getString(URL_KEY)!!
            stopURL = it.getString(STOP_URL_KEY)!!
            val webView = requireView().findViewById<WebView>(R.id.infoViewWebView)
            if (webView.url == null) webView.loadUrl(url)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        // CookieManager is a process-wide singleton, so this affects every WebView in the app, not
        // only this one.
        CookieManager.getInstance().setAcceptCookie(true)

        requireView().findViewById<WebView>(R.id.infoViewWebView).settings.apply {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            domStorageEnabled = true
            databaseEnabled = true
            // With MIXED_CONTENT_NEVER_ALLOW, an https page cannot load http subresources.
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        requireView().findViewById<WebView>(R.id.infoViewWebView).webChromeClient = object :
            WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // WebChromeClient reports progress from 0 to 100, which is passed straight to the
                // progress bar.
                setProgress(newProgress)
            }
        }

        requireView().findViewById<WebView>(R.id.infoViewWebView).webViewClient = object :
            WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // This is a substring match, so any URL carrying about:close anywhere, for example
                // in a query parameter, also ends viewing. Returning true stops the WebView from
                // loading it.
                if (url.contains("about:close")) {
                    listener?.finishViewing(this@InfoViewFragment)
                    return true
                }
                val uri = Uri.parse(url)

                // http(s) links stay in the WebView; any other scheme is handed to an external app
                // via ACTION_VIEW, or a toast is shown when no app can open it.
                if (uri.scheme == "https" || uri.scheme == "http") {
                    // Returning false lets the WebView load the http(s) URL itself.
                    return false
                } else {
                    val intent = Intent(Intent.ACTION_VIEW).apply {
                        data = uri
                    }
                    try {
                        requireActivity().startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(requireContext(), "App is not installed", Toast.LENGTH_SHORT).show()
                    }
                    // The navigation is consumed even when no app handled it, so the WebView never
                    // tries to load a non-web scheme such as tel:.
                    return true
                }
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                showProgress()
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                hideProgress()
                // The empty check is required because contains("") is true for every URL, so
                // without it every page would end viewing.
                if (stopURL != "" && url.contains(stopURL)) {
                    // Finish viewing shortly after the stop page has loaded
                    Handler(Looper.getMainLooper()).postDelayed({
                        Log.e("WEB", "Finish by stop")
                        listener?.finishViewing(this@InfoViewFragment)
                    }, 1500)
                }

            }
        }
    }

    /**
     * These progress helpers use the nullable view, so WebView callbacks that arrive after the
     * view is destroyed do nothing.
     */
    private fun showProgress() {
        view?.findViewById<ProgressBar>(R.id.webViewProgressBar)?.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        view?.findViewById<ProgressBar>(R.id.webViewProgressBar)?.visibility = View.GONE
    }

    private fun setProgress(progress: Int) {
        view?.findViewById<ProgressBar>(R.id.webViewProgressBar)?.progress = progress
    }

    interface InfoViewFragmentListener {
        fun finishViewing(fragment: Fragment)
    }

    companion object {
        val TAG = "INFO_VIEW_TAG"
        private const val URL_KEY = "URL_KEY"
        private const val STOP_URL_KEY = "STOP_URL_KEY"

        /**
         * Both strings go into the arguments that onResume requires; pass an empty stopUrl to turn
         * stop-page detection off.
         */
        fun newInstance(url: String, stopUrl: String): InfoViewFragment {
            return InfoViewFragment().apply {
                arguments = Bundle().apply {
                    putString(URL_KEY, url)
                    putString(STOP_URL_KEY, stopUrl)
                }
            }
        }
    }

}
