/*
 * Hosts a WebView page inside the app's toolbar activity and decides, link by link, whether the
 * WebView loads a URL itself or hands it to another app. onCreate sets up the WebView with
 * ChromeClient and PageViewClient and loads one of three things: an asset page named by an intent
 * extra, the saved WebView state, or a URL from a string resource. PageViewClient routes each
 * navigation through handleUrl by scheme and keeps lastUrl so that a later about:blank can replay
 * the previous target. The loading flag and refreshItem are shared by the menu code and the page
 * callbacks to show and hide a progress view. ChromeClient parks a geolocation prompt in
 * geoCallback and geoOrigin until onRequestPermissionsResult answers it.
 */
package com.mivorio.dev260217.app397357;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Custompage608876 extends MivorioActivity {
    /** The list of geolocation-related permissions needed for geolocation support. */
    private static String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };

    /**
     * Static, so one checker serves every instance of this activity; isParentReachable asks it
     * about the "material" parent.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    /**
     * -1 means the theme has not been resolved yet; onCreate resolves it once and keeps the value.
     */
    int themeResId = -1;

    private int savedState = -1;

    WebView webView;
    MenuItem refreshItem;
    private boolean externalLinksAllowed = true;
    /**
     * Set by onPageStarted and cleared by onPageFinished. onCreateOptionsMenu reads it so that a
     * menu built in the middle of a load still shows the progress view.
     */
    private boolean loading = false;
    /**
     * Gates both the WebView geolocation setting in onCreate and the prompt handling in
     * ChromeClient. While false, every page prompt is denied at once.
     */
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    /**
     * Holds a page's pending geolocation prompt across the asynchronous permission request. It is
     * set together with geoOrigin in ChromeClient and cleared together with it in
     * onRequestPermissionsResult.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    /**
     * Looks up a public no-argument WebView method by name through reflection and calls it. If the
     * method is missing or the call throws, nothing happens, and nothing happens either when
     * webView is still null.
     */
    private void invokeWebViewMethod(String name) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(name);
                method.invoke(webView);
            } catch (NoSuchMethodException ignore) {
            } catch (IllegalAccessException ignore) { }
              catch (InvocationTargetException ignore) { }
        }
    }

    protected final void showRefreshIndicator() {
        if (refreshItem != null) {
            // Replaces the refresh item's view with a progress layout; onPageFinished restores it
            // by setting the action view to null. Before the menu exists this does nothing, and
            // onCreateOptionsMenu catches up through the loading flag.
            refreshItem.setActionView(R.layout.refresh_progress);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage608876_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (themeResId == -1) {
            themeResId = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Custompage608876_activity_title);

        // Creates the sync manager that onPause, onResume and onPageFinished later reach through
        // getInstance(), so it must exist before those callbacks run.
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new PageViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The path is built from the package name: a package named com.example gives
        // /data/data/com.example/databases/.
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // Mixed-content mode and third-party cookie acceptance are set only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        // ECLAIR_MR1 is API 7, so plugins are switched on from API 8 upward.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // A single flag turns pinch zoom, overview mode and the wide viewport on or off together,
        // while the on-screen zoom buttons stay hidden in either case.
        webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(this.zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        // Sends each download to an external app as an ACTION_VIEW intent for its MIME type
        // instead of saving it inside the WebView.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Hand the download to an app that can view this type.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri  = Uri.parse(url);
                intent.setDataAndType(uri, mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app handles the type, so fall back to viewing the plain URL.
                    IntentLauncher.openUrl(webView.getContext(), url);
                }
            }
        });

        // Get page name
        String contentPage = "";
        // The extra may be absent, which leaves contentPage null. The check below treats null and
        // empty in the same way.
        Intent intent = this.getIntent();
        if (intent != null) {
            contentPage = intent.getStringExtra("com.mivorio.dev260217.app397357.NAVIGATION_PAGE");
        }

        if (savedInstanceState == null && contentPage != null && !contentPage.equals("")) {
            String url = "file:///android_asset/Custompage608876" + contentPage;
            webView.loadUrl(url);
        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }
        else {
            webView.loadUrl(this.getString(R.string.Custompage608876_webview_content));
        }

        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        // Kept so that page callbacks can swap its action view. It stays null until the menu has
        // been inflated.
        refreshItem = menu.findItem(R.id.refresh);
        if (loading) {
            showRefreshIndicator();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        // The back key first steps back through WebView history. Only when there is no history
        // does the key go to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        
        // Handle item selections.
        switch (item.getItemId()) {
            case R.id.refresh:
                // Guarded because a menu item can be selected before the WebView is set up.
                if (webView != null) {
                    webView.reload();
                }
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the WebView through reflection. Cookie syncing stops here and restarts in
        // onResume, so the two calls stay paired.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // If no prompt is pending, the missing break lets control fall through to default and
            // the superclass receives the result. If a prompt is pending, access is granted only
            // when at least one result arrives and every result is PERMISSION_GRANTED. For
            // example, [GRANTED, DENIED] denies, and an empty array also denies.
            case ChromeClient.GEOLOCATION_PERMISSIONS_REQUEST_CODE: {
                if (geoCallback != null && geoOrigin != null) {
                    boolean granted = false;
                    if (grantResults.length > 0) {
                        granted = true;
                        for (int result : grantResults) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                granted = false;
                                break;
                            }
                        }
                    }
                    // The false third argument tells the WebView not to remember the decision, so
                    // the page will prompt again next time.
                    geoCallback.invoke(geoOrigin, granted, false);
                    geoCallback = null;
                    geoOrigin = null;
                    break;
                }
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Stores the WebView history so onCreate can restore it, before any navigation extra.
        super.onSaveInstanceState(bundle);
        webView.saveState(bundle);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // Supplies the layout that holds webView1 and contentAdLayout, which onCreate looks up.
        this.setContentView(R.layout.webview_main);
    }

    private final class ChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                                            long currentQuota, long estimatedSize, long totalUsedQuota,
                                            WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size, so an estimate of 5 MB is answered with a 10 MB
            // quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }


        /**
         * The location request's code, which onRequestPermissionsResult matches.
         */
        private final static int GEOLOCATION_PERMISSIONS_REQUEST_CODE = 1;

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,  GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // The page is granted at once only when both fine and coarse location are already
                // held. Otherwise the prompt waits for a runtime request.
                if (ContextCompat.checkSelfPermission(Custompage608876.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(Custompage608876.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                } else {
                    // Stored before any dialog or request, because the listeners and
                    // onRequestPermissionsResult answer the prompt through these fields and not
                    // through the local callback.
                    geoCallback = callback;
                    geoOrigin = origin;
                    // When Android says a rationale is due for either permission, a dialog
                    // explains the need before asking. Otherwise the request is made directly.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage608876.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Custompage608876.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // Show popup with Yes/No and rationale.
                        String message = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int button) {
                                switch (button) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Only starts the system request; the page receives its
                                        // answer later in onRequestPermissionsResult under request
                                        // code 1.
                                        ActivityCompat.requestPermissions(Custompage608876.this, locationPermissions, GEOLOCATION_PERMISSIONS_REQUEST_CODE);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Declining in the dialog denies the page without asking
                                        // the system.
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;

                                    default:
                                        break;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener cancellationListener = new DialogInterface.OnCancelListener(){
                            @Override
                            public void onCancel(DialogInterface dialog){
                                // Dismissing the dialog with back or a tap outside counts as a
                                // denial, so the page still gets an answer.
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };
                        new AlertDialog.Builder(Custompage608876.this)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, listener)
                                .setNegativeButton(android.R.string.cancel, listener)
                                .setOnCancelListener(cancellationListener)
                                .create().show();
                    } else {
                        // Request without rationale.
                        ActivityCompat.requestPermissions(Custompage608876.this, locationPermissions, GEOLOCATION_PERMISSIONS_REQUEST_CODE);
                    }
                }
            } else {
                // With geolocation switched off, the page is denied and nothing is stored for
                // later.
                callback.invoke(origin, false, false);
            }
        }
    }

    private final class PageViewClient extends WebViewClient {

        /* (non-Javadoc)
         * @see android.webkit.WebViewClient#onLoadResource(android.webkit.WebView, java.lang.String)
         */
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        /* (non-Javadoc)
         * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Clears the flag that onCreateOptionsMenu reads, removes the progress view and
            // flushes cookies to storage once the page has loaded.
            loading = false;

            if (refreshItem != null) {
                refreshItem.setActionView(null);
            }
            CookieSyncManager.getInstance().sync();
        }

        /* (non-Javadoc)
         * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView, java.lang.String, android.graphics.Bitmap)
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loading = true;
            showRefreshIndicator();
        }

        /* (non-Javadoc)
         * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String, java.lang.String)
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /* (non-Javadoc)
         * @see android.webkit.WebViewClient#shouldInterceptRequest(android.webkit.WebView, java.lang.String)
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Both paths return the superclass result, so the WebView loads every resource in its
            // usual way.
            WebResourceResponse response = super.shouldInterceptRequest(view, url);
            if (response != null) {
                return response;
            }

            return null;
        }

        /* (non-Javadoc)
         * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Starts as true so that a null or empty URL is reported as handled and the WebView
            // does not load it.
            boolean consumed = true;

            if ((url != null) && !url.equals("")) {
                Uri uri = Uri.parse(url);
                consumed = handleUrl(view, uri);
            } else {
                // Do not load a blank URL
                lastUrl = url;
            }

            return consumed;
        }

        /**
         * Holds the last URL that handleUrl or startIntent dealt with. An about:blank navigation
         * replays it.
         */
        String lastUrl = "";

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final WebResourceRequest request) {
            Uri url = request.getUrl();
            return handleUrl(view, url);
        }

        /**
         * Returns true when the app has dealt with the URL and the WebView must not load it, and
         * false to let the WebView load it. The checks run in order: internal URIs, then the tel,
         * mailto, geo, market and vnd.youtube schemes, then the external-link branch, so an
         * earlier match shadows the later ones.
         */
        private boolean handleUrl(WebView view, Uri url) {
            boolean consumed = true;

            String scheme = url.getScheme();
            String urlString = url.toString();
            if (UrlChecks.isInternalUri(url)) {
                // If the internal handler reports failure, a toast names the URL, and the
                // navigation still counts as consumed.
                if (!IntentLauncher.openInternalUri(Custompage608876.this, url)) {
                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlChecks.getDisplayUrl(url)), Toast.LENGTH_SHORT);
                    toast.show();
                }
                lastUrl = url.toString();
            } else if ("tel".equals(scheme)) {
                // Send the user to the dialer
                int flags = IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.REMOVE_WHITE_SPACE | IntentBuilder.DECODE;
                // Rewrites the URI with IntentBuilder's flags before dialing. The return value of
                // startIntent is ignored, so consumed stays true even if no dialer starts.
                url = IntentBuilder.addFlags(url, flags);
                startIntent(Intent.ACTION_DIAL, url, R.string.dialer_not_available);
            } else if ("mailto".equals(scheme)) {
                // Send the user to the email client
                int flags = IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.DECODE;
                url = IntentBuilder.addFlags(url, flags);
                startIntent(Intent.ACTION_VIEW, url, R.string.no_email_clients_configured);
            } else if ("geo".equals(scheme)) {
                // Send the user to a web or native map program
                int flags = IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.DECODE;
                url = IntentBuilder.addFlags(url, flags);
                startIntent(Intent.ACTION_VIEW, url, R.string.no_app_found_to_open_map_location);
            } else if ("market".equals(scheme)) {
                // Send the user to the Play Store application
                int flags = IntentBuilder.MARKET_FLAGS | IntentBuilder.ENCODE | IntentBuilder.REMOVE_WHITE_SPACE | IntentBuilder.DECODE;
                // Market links use MARKET_FLAGS in place of the BASE_FLAGS that the other scheme
                // branches pass.
                url = IntentBuilder.addFlags(url, flags);
                startIntent(Intent.ACTION_VIEW, url, R.string.no_app_found_to_open_market_link);
            } else if ("vnd.youtube".equals(scheme)) {
                // Send the user to the YouTube player application
                url = IntentBuilder.normalizeUri(url);
                startIntent(Intent.ACTION_VIEW, url, R.string.no_app_found_to_open_url);
            } else if (externalLinksAllowed) {
                // Send the user to a web browser
                Uri encodedUri = null;
                String encodedUrl = null;
                // Any exception from normalizing or opening the URL lands in the catch below. That
                // keeps consumed true, so the WebView does not load the URL after a failure.
                try {
                    // URLs that UrlChecks keeps in the WebView are loaded in place; everything
                    // else goes to an external viewer in encoded form.
                    if (!UrlChecks.shouldLoadInWebView(url)) {
                        // Open the encoded URL outside the app
                        encodedUri = IntentBuilder.normalizeUri(url);
                        encodedUrl = encodedUri.toString();
                        try {
                            IntentLauncher.openUrl(view.getContext(), encodedUrl);
                        } catch (ActivityNotFoundException e) {
                                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.no_app_found_to_open_url), Toast.LENGTH_SHORT);
                                toast.show();
                        }
                        lastUrl = encodedUrl;
                    } else {
                        // The WebView loads this URL itself, and it is recorded for a possible
                        // about:blank replay.
                        consumed = false;
                        lastUrl = urlString;
                    }
                } catch (Exception e) {
                    // Chooses which URL the failure toast shows. If the URL was meant for the
                    // WebView, the original is shown after formatting. If it was already encoded,
                    // the encoded form is shown. Otherwise the original is shown.
                    if (UrlChecks.shouldLoadInWebView(url)) {
                        // Display a toast saying the url couldn't be opened
                        Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlChecks.formatDisplayUrl(UrlChecks.getDisplayUrl(url))), Toast.LENGTH_SHORT);
                        toast.show();
                        lastUrl = urlString;
                    } else {
                        if (encodedUri != null) {
                            // Display a toast that indicates the encoded URL couldn't be opened
                            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlChecks.getDisplayUrl(encodedUri)), Toast.LENGTH_SHORT);
                            toast.show();
                            lastUrl = encodedUrl;
                        } else {
                            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlChecks.getDisplayUrl(url)), Toast.LENGTH_SHORT);
                            toast.show();
                            lastUrl = urlString;
                        }
                    }
                }
            } else if ("file:///android_asset/webkit/".equals(urlString)) {
                // Let the WebView load this URL itself.
                consumed = false;
            } else if ("about:blank".equalsIgnoreCase(urlString)) {
                // Replays the previous target: a last URL with a handled scheme, or the "mivorio"
                // scheme, is passed through handleUrl again, and any other last URL is loaded into
                // the view. For example, a lastUrl of tel:123 reopens the dialer. In both cases
                // the blank page itself stays consumed.
                Uri lastUrlAsUri = Uri.parse(lastUrl);
                String lastScheme = null;
                if (lastUrlAsUri != null) {
                    lastScheme = lastUrlAsUri.getScheme();
                }
                boolean restoredUri =  ("tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) ||
                        "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "mivorio".equals(lastScheme));
                if (restoredUri) {
                    // Process the last URL again since it used one of the handled schemes
                    handleUrl(view, lastUrlAsUri);
                } else {
                    // Load the last handled URL
                    view.loadUrl(lastUrl);
                }
            } else {
                // Any URL not matched above is loaded by the WebView and recorded.
                consumed = false;
                lastUrl = urlString;
            }

            return consumed;
        }

        /**
         * Records the URI in lastUrl before trying, so an about:blank replay can retry it even
         * after a failure. Any exception from the launch shows the given message, unless its id is
         * 0. The method returns true only when the activity started.
         */
        private boolean startIntent(String action, Uri data, int errorResourceId) {
            boolean consumed = false;
            lastUrl = data.toString();

            try {
                Intent intent = new Intent(action, data);
                startActivity(intent);
                consumed = true;
            } catch (Exception e) {
                if (errorResourceId != 0) {
                    Toast toast = Toast.makeText(getApplicationContext(), errorResourceId, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }

            return consumed;
        }
    }

}
