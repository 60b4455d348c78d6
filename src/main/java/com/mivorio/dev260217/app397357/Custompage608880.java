/*
 * An activity that shows one WebView page and decides, for every navigation the page starts,
 * whether the WebView loads it or another app opens it. onCreate sets up the WebView and picks the
 * first page: a bundled asset named by an intent extra, saved state, or a URL from a string
 * resource. WebClient routes each navigation through handleUrlLoading and records the target in
 * lastUrl so that a later about:blank can replay it. ChromeClient links page geolocation prompts
 * to runtime permissions by storing the pending callback and origin, which
 * onRequestPermissionsResult answers under request code 1. The pageLoading flag is shared by the
 * page callbacks and onCreateOptionsMenu so the refresh spinner appears even when the menu is
 * built after a load has begun.
 */
package com.mivorio.dev260217.app397357;

import android.Manifest;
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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

public class Custompage608880 extends MivorioActivity {
    /**
     * -1 is the "not resolved" marker; onCreate replaces it with ThemeResolver's result only while
     * it still holds -1.
     */
    int themeResId = -1;
    WebView webView;
    MenuItem refreshMenuItem;
    private int pendingStateFlag = -1;

    /**
     * Both location permissions are requested together under request code 1, and
     * onRequestPermissionsResult counts the request as granted only when every returned result is
     * granted.
     */
    private static final String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Decides which branch handleUrlLoading takes for schemes it does not handle itself: the
     * external-handoff branch when true, the WebView-only branch with the about:blank replay when
     * false.
     */
    private boolean externalLinksEnabled = true;
    /**
     * Set true in onPageStarted and false in onPageFinished; onCreateOptionsMenu reads it because
     * a load can start before the menu and its refresh item exist.
     */
    private boolean pageLoading = false;
    /**
     * When false, the WebView's geolocation setting is left untouched and every page prompt is
     * denied at once in ChromeClient.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives five zoom and viewport settings together in onCreate, so one switch turns pinch zoom,
     * overview mode and wide viewport on or off as a group.
     */
    private boolean zoomEnabled = true;

    /**
     * Holds a geolocation prompt still waiting for the user; ChromeClient sets it before asking,
     * and onRequestPermissionsResult answers it and then clears both fields.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;



    // Calls a no-argument WebView method by name, if it is available.
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                // getMethod finds only public methods, inherited ones included; the lifecycle
                // methods below pass "onPause" and "onResume" to reach WebView's pause and resume
                // calls.
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                // Ignore when the method is missing or fails
            }
        }
    }

    /**
     * Before onCreateOptionsMenu has run, refreshMenuItem is null and nothing happens, so that
     * method checks pageLoading again itself.
     */
    protected final void showRefreshIndicator() {
    	if (this.refreshMenuItem != null)
    		refreshMenuItem.setActionView(R.layout.refresh_progress);
    }
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage608880_activity_title);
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

    /**
     * Static, so one checker is shared by every instance of this activity.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 means not yet resolved, so a theme that is already set is kept.
        if (this.themeResId == -1)
            this.themeResId = ThemeResolver.resolve(this);
        this.setToolbarTitle(R.string.Custompage608880_activity_title);
        
        // The CookieSyncManager instance has to exist before the getInstance() calls in onPause,
        // onResume and onPageFinished, and creating it here at the start ensures that.
        android.webkit.CookieSyncManager.createInstance(this);

        // Assumes the layout set in setContentView() contains webView1; every later use of webView
        // relies on this lookup being non-null.
        this.webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());
        if(geolocationEnabled) {
        webView.getSettings().setGeolocationEnabled(true); }
        webView.setWebViewClient(new WebClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The path is built from the package name, so a package "a.b" gives
        // "/data/data/a.b/databases/".
        webView.getSettings().setDatabasePath("/data/data/" + Custompage608880.this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        // The mixed-content and third-party-cookie settings are only set from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1)
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // Display zoom controls are always off, so when zoomEnabled is true pinch zoom works
        // without on-screen zoom buttons.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Offers the download to any app that can view the URL with the reported MIME
                // type; if none can, the URL alone goes to IntentLauncher.openUrl.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    IntentLauncher.openUrl(webView.getContext(), url);
                }
            }
        });
        // The extra is missing (null) when the intent does not carry it, and the check below
        // treats null and "" the same way.
        String startupScreen = "";
        {
            Intent intent = getIntent();
            if (intent != null)
                startupScreen = intent.getStringExtra("com.mivorio.dev260217.app397357.NAVIGATION_PAGE");
        }
        if (savedInstanceState == null && startupScreen != null && !startupScreen.equals("")) {
            String startupScreenUrl = "file:///android_asset/Custompage608880" + startupScreen;
            webView.loadUrl(startupScreenUrl);
        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
        	webView.loadUrl(getString(R.string.Custompage608880_webview_content));
        }
        LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.load(this, adLayout, AdConfig.Placement.CONTENT);
        

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.webview_options_menu, menu);
            // The reference is kept so showRefreshIndicator and onPageFinished can swap the item's
            // action view later.
            this.refreshMenuItem = menu.findItem(R.id.refresh);

            // Covers a page load that started before the menu was created, whose onPageStarted
            // found no item to change.
            if (this.pageLoading)
                showRefreshIndicator();
            return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's history and reaches the activity only when the WebView
        // has no earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                // reload() triggers onPageStarted, and that is what shows the spinner, so it is
                // not set here.
                if (this.webView != null)
                    this.webView.reload();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Pauses the WebView through reflection and stops cookie syncing; onResume reverses both
        // steps in the same order.
        invokeWebViewMethod("onPause");
        android.webkit.CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 1 matches both requestPermissions calls in ChromeClient; without a pending
            // prompt the result goes on to the superclass.
            case 1:
                if (pendingGeoCallback != null && pendingGeoOrigin != null) {
                    boolean granted = false;
                    // An empty grantResults array, which Android returns when the request is
                    // interrupted, stays false and so denies the prompt.
                    if (grantResults.length > 0) {
                        granted = true;
                        for (int result : grantResults) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                granted = false;
                                break;
                            }
                        }
                    }
                    // The third argument false tells the WebView not to remember the answer, so
                    // the page's next request prompts again.
                    pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
                    pendingGeoCallback = null;
                    pendingGeoOrigin = null;
                    break;
                }
                // Falls through when no location request is pending
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        invokeWebViewMethod("onResume");
        android.webkit.CookieSyncManager.getInstance().startSync();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the history into the bundle that onCreate later passes to restoreState.
        webView.saveState(outState);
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
        this.setContentView(R.layout.webview_main);
    }

    private final class ChromeClient extends WebChromeClient {

        @Override
        public void onExceededDatabaseQuota(
                String url,
                String databaseIdentifier,
                long currentQuota,
                long estimatedSize,
                long totalUsedQuota,
                WebStorage.QuotaUpdater quotaUpdater)
        {
            // Grants twice the size the page estimates, so an estimate of 5 MB gets a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (!geolocationEnabled) {
                callback.invoke(origin, false, false);
                return;
            }

            // The page is allowed right away only when both fine and coarse location are already
            // granted.
            if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage608880.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && android.support.v4.content.ContextCompat.checkSelfPermission(Custompage608880.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    ) {
                callback.invoke(origin, true, false);
            } else {
                // Saved before asking because the answer arrives later, either in
                // onRequestPermissionsResult or in the dialog listeners below.
                pendingGeoCallback = callback;
                pendingGeoOrigin = origin;

                // When Android advises explaining the request, a dialog comes first: OK goes on to
                // the system request, while Cancel or dismissing the dialog denies the page.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage608880.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        || ActivityCompat.shouldShowRequestPermissionRationale(Custompage608880.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        ) {
                    String message = getString(R.string.location_permission_request);
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            switch (i) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Custompage608880.this, locationPermissions, 1);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                    break;
                            }
                        }
                    };
                    DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                        }
                    };
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage608880.this);
                    builder.setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener);
                    android.support.v7.app.AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    // No explanation is needed, so the system permission dialog is shown directly.
                    ActivityCompat.requestPermissions(Custompage608880.this, locationPermissions, 1);
                }
            }
        }
    }

    private final class WebClient extends WebViewClient {

        @Override
        public final void onLoadResource (WebView view, String url) {
        	
        }


        @Override
        public final void onPageFinished(WebView view, String url) {
            // Clears the loading flag and the spinner, then syncs cookies so the finished page's
            // cookies are stored.
            Custompage608880.this.pageLoading = false;
            if (Custompage608880.this.refreshMenuItem != null)
            	refreshMenuItem.setActionView(null);
            android.webkit.CookieSyncManager.getInstance().sync();
		}

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon){
            Custompage608880.this.pageLoading = true;
            Custompage608880.this.showRefreshIndicator();
        }

        @Override
        public final void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
        
        }

        /**
         * The last URL this client loaded or handed to another app; the about:blank branch of
         * handleUrlLoading replays it.
         */
        String lastUrl = "";

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Returns true only when an activity started. Any exception gives a toast unless
         * errorResource is 0, and lastUrl is updated before the attempt whether or not it
         * succeeds.
         */
        private boolean launchIntent(String action, Uri uri, int errorResource) {
            boolean rc = false;
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                rc = true;
            } catch (Exception e) {
                if (errorResource != 0) {
                    Toast toast = Toast.makeText(getApplicationContext(), errorResource, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
            return rc;
        }

        /**
         * The result is the shouldOverrideUrlLoading answer: true means the WebView does not load
         * the URL. rc starts true, so the tel, mailto, geo, market and vnd.youtube branches always
         * consume the URL, even when launchIntent fails.
         */
        private boolean handleUrlLoading(WebView view, Uri url) {
            boolean rc = true;
            String scheme = url.getScheme();
            String urlText = url.toString();
            if (
                UrlChecks.isInternalUri(url)
            ) {
                // If IntentLauncher cannot open the internal URI, a toast shows its display form,
                // and the WebView still does not load it.
                if (!IntentLauncher.openInternalUri(Custompage608880.this, url)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlChecks.getDisplayUrl(url)) , Toast.LENGTH_SHORT).show();
                }
                lastUrl = url.toString();
                rc = true;
            } else if ("tel".equals(scheme)) {
                // Each scheme passes IntentBuilder its own flag set: tel and market add
                // REMOVE_WHITE_SPACE, and market uses MARKET_FLAGS instead of BASE_FLAGS.
                Uri intentUri = IntentBuilder.addFlags(url, IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.REMOVE_WHITE_SPACE | IntentBuilder.DECODE);
                launchIntent(Intent.ACTION_DIAL, intentUri, R.string.dialer_not_available);
            } else if ("mailto".equals(scheme)) {
                Uri intentUri = IntentBuilder.addFlags(url, IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.DECODE);
                launchIntent(Intent.ACTION_VIEW, intentUri, R.string.no_email_clients_configured);
            } else if ("geo".equals(scheme)) {
                Uri intentUri = IntentBuilder.addFlags(url, IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.DECODE);
                launchIntent(Intent.ACTION_VIEW, intentUri, R.string.no_app_found_to_open_map_location);
            } else if ("market".equals(scheme)) {
                Uri intentUri = IntentBuilder.addFlags(url, IntentBuilder.MARKET_FLAGS | IntentBuilder.ENCODE | IntentBuilder.REMOVE_WHITE_SPACE | IntentBuilder.DECODE);
                launchIntent(Intent.ACTION_VIEW, intentUri, R.string.no_app_found_to_open_market_link);
            } else if ("vnd.youtube".equals(scheme)) {
                Uri intentUri = IntentBuilder.normalizeUri(url);
                launchIntent(Intent.ACTION_VIEW, intentUri, R.string.no_app_found_to_open_url);
            } else if (externalLinksEnabled) {
                Uri intentUrl = null;
                String intentUrlString = null;
                try {
                    // When shouldLoadInWebView is true, rc is false, so the WebView loads the URL itself
                    // instead of handing it to a browser.
                    if (UrlChecks.shouldLoadInWebView(url)) {
                        rc = false;
                        lastUrl = urlText;
                    } else {
                        intentUrl = IntentBuilder.normalizeUri(url);
                        intentUrlString = intentUrl.toString();
                        // A missing handler only gives a toast; other exceptions fall through to
                        // the outer catch below.
                        try {
                            IntentLauncher.openUrl(view.getContext(), intentUrlString);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        lastUrl = intentUrlString;
                        rc = true;
                    }
                } catch (Exception e) {
                    // The toast is picked by how far the try got: a non-null intentUrl means
                    // normalization worked and the failure came later, so its normalized form is
                    // shown and stored.
                    if (UrlChecks.shouldLoadInWebView(url)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlChecks.formatDisplayUrl(UrlChecks.getDisplayUrl(url))), Toast.LENGTH_SHORT).show();
                        lastUrl = urlText;
                    }
                    else if (intentUrl != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlChecks.getDisplayUrl(intentUrl)) , Toast.LENGTH_SHORT).show();
                        lastUrl = intentUrlString;
                    }
                    else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlChecks.getDisplayUrl(url)) , Toast.LENGTH_SHORT).show();
                        lastUrl = urlText;
                    }
                }
            } else {
                // The bundled webkit asset folder always loads inside the WebView.
                if ("file:///android_asset/webkit/".equals(urlText)) {
                    rc = false;
                } else if ("about:blank".equalsIgnoreCase(urlText)) {
                    // Re-handle the last URL when it uses one of the schemes handled above
                    Uri realUri = Uri.parse(lastUrl);
                    // This scheme list repeats the ones handled above, plus "mivorio". The
                    // recursive call cannot loop here, since a Uri with one of these schemes is
                    // never "about:blank".
                    boolean isMivorio = false;
                    if (realUri != null) {
                        String realScheme = realUri.getScheme();
                        isMivorio =  isMivorio || "mivorio".equals(realScheme);
                        isMivorio =  isMivorio || "tel".equals(realScheme);
                        isMivorio =  isMivorio || "mailto".equals(realScheme);
                        isMivorio =  isMivorio || "geo".equals(realScheme);
                        isMivorio =  isMivorio || "market".equals(realScheme);
                        isMivorio =  isMivorio || "vnd.youtube".equals(realScheme);
                    }
                    if (isMivorio) {
                        handleUrlLoading(view, realUri);
                        rc = true;
                    } else {
                        // Any other earlier URL is reloaded directly, which replaces the blank
                        // page with it.
                        view.loadUrl(lastUrl);
                        rc = true;
                    }
                } else {
                    // With external links off, any other URL loads in the WebView and becomes the
                    // new lastUrl.
                    rc = false;
                    lastUrl = urlText;
                }
            }
            return rc;
        }

        /**
         * Used on API 24 and above; the String overload below serves older versions, and both end
         * in handleUrlLoading.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrlLoading(view, request.getUrl());
        }

        @SuppressWarnings("deprecation")
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean rc = true;
            // A null or empty URL is blocked (rc stays true) but is still stored in lastUrl.
            if (url != null && !url.equals("")) {
                rc = handleUrlLoading(view, Uri.parse(url));
            } else {
                lastUrl = url;
            }
            return rc;
        }
        

    }


}
