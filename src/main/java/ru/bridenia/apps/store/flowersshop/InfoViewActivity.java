/*
 * Web screen that loads the URL given in the intent inside a WebView with cookies, JavaScript and
 * storage enabled. The WebView client decides where each navigation goes. about:close ends the
 * screen at once, and an http(s) URL containing the optional stop URL ends it after a short delay,
 * each with its own result code. Any other scheme is handed to an installed app. A progress dialog
 * covers the first page load.
 */
package ru.bridenia.apps.store.flowersshop;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

public class InfoViewActivity extends FlowersAppActivity {

    /**
     * STOP_URL, CUSTOM_TITLE and url are the intent extra keys this screen reads.
     */
    public static final String STOP_URL_EXTRA="STOP_URL";
    public static final String CUSTOM_TITLE_EXTRA="CUSTOM_TITLE";
    public static final String TARGET_URL_EXTRA="url";

    /**
     * These result codes tell the caller whether the page closed itself through about:close or by
     * reaching the stop URL.
     */
    public static final int INFO_CLOSE_BY_STOP_URL=6001;
    public static final int INFO_CLOSE_BY_ABOUT_CLOSE=6002;

    private String stopUrl;
    private WebView webView;
    private ProgressDialog progressDialog;

    private Handler handler=new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_info_view);

        // Without this extra stopUrl stays null, which turns off the stop-URL check.
        if(getIntent().hasExtra(STOP_URL_EXTRA)){
            stopUrl =getIntent().getStringExtra(STOP_URL_EXTRA);
        }

        SetupView();
        SetupWebView();
        NavigateToExtraURL();
    }

    private void SetupView() {

        ActionBar actionBar = getSupportActionBar();

        // With no custom title, the default info title string is used.
        String title=getIntent().hasExtra(CUSTOM_TITLE_EXTRA)?
                getIntent().getStringExtra(CUSTOM_TITLE_EXTRA):
                getString(R.string.info_activity_title);

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(title);
        }

    }

    private void NavigateToExtraURL(){
        String url = getIntent().getStringExtra(TARGET_URL_EXTRA);
        webView.loadUrl(url);
    }

    private void SetupWebView() {


        // Cookies, JavaScript, pop-up windows, DOM and database storage are enabled, and mixed
        // content is allowed in compatibility mode, so pages that need them work as in a browser.
        CookieManager.getInstance().setAcceptCookie(true);
        webView = findViewById(R.id.infoViewWebView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // This is a substring check done before any scheme check, so about:close anywhere
                // in a URL closes the screen.
                if(url.contains("about:close")){
                    setResult(INFO_CLOSE_BY_ABOUT_CLOSE);
                    finish();
                    return true;
                }

                if(url.startsWith("http://") || url.startsWith("https://")){
                    // The empty stop URL is excluded because every URL contains the empty string.
                    // A match still lets the page load, then closes the screen 1500 ms later.
                    if (stopUrl != null && !stopUrl.equals("") && url.contains(stopUrl)) {
                        // load page and shutdown after delay
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setResult(INFO_CLOSE_BY_STOP_URL);
                                finish();
                            }
                        }, 1500);
                    }
                }else{
                    //other protocols handler
                    Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                    PackageManager manager = getPackageManager();

                    if (intent.resolveActivity(manager) != null) {
                        startActivity(intent);
                    } else {
                        Toast toast = Toast.makeText(InfoViewActivity.this,
                        "App is not installed", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    return true;
                }
                // Returning false lets the WebView load http(s) pages itself.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The field is never reset to null, so the dialog appears only for the first page
                // start. It dismisses itself after 2000 ms if the page has not finished by then.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(InfoViewActivity.this);
                    progressDialog.setCancelable(true);
                    progressDialog.setMessage(getString(R.string.please_wait));
                    progressDialog.show();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }, 2000);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The dialog is dismissed when loading finishes, whichever comes first, this or
                // the 2000 ms timeout.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

        });
    }

    @Override
    protected void onDestroy() {
        // The screen may close (stop URL, about:close) while the first page still shows the dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();
        // The Up arrow behaves exactly like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
