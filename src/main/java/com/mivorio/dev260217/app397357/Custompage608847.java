/*
 * Hosts a WebView that shows either a bundled asset page or a URL from a string resource, and
 * decides for each link whether the WebView loads it or another app opens it through an intent.
 * UrlWebViewClient makes that choice in handleUrl and keeps lastUrl so that a later about:blank
 * navigation can retry the previous target. It also switches the refresh spinner through the
 * shared loading flag and refreshItem, which onCreateOptionsMenu fills in. GeoChromeClient answers
 * geolocation prompts, holding the WebView's callback in pendingGeoCallback and pendingGeoOrigin
 * until the rationale dialog or onRequestPermissionsResult settles it. Lifecycle methods forward
 * pause and resume to the WebView by reflection, start and stop cookie syncing, and save the
 * WebView's state for restoring on recreation.
 */
package com.mivorio.dev260217.app397357;

import android.Manifest.permission;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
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

public class Custompage608847 extends MivorioActivity {

    /**
     * Null until onCreateOptionsMenu runs, so every use checks it first; its action view is
     * swapped to a progress layout while a page loads.
     */
    private MenuItem refreshItem;

    /**
     * -1 means the theme is not resolved yet; onCreate resolves it at most once per instance.
     */
    int themeResId = -1;
    private int endIndex = -1;

    /**
     * When true, every URL that matches none of the fixed schemes goes through the generic branch
     * of handleUrl. When false, such URLs fall through to the asset, about:blank and default
     * checks instead.
     */
    private boolean handleExternalUrls = true;

    WebView webView;

    /**
     * Set true in onPageStarted and false in onPageFinished; onCreateOptionsMenu reads it so that
     * a menu built in the middle of a load still shows the spinner.
     */
    private boolean loading = false;

    /**
     * While false, geolocation prompts are denied at once and the WebView's geolocation setting is
     * left off; zoomEnabled drives all five zoom and viewport settings in onCreate.
     */
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;

    /**
     * Request code that is passed to requestPermissions and matched again in
     * onRequestPermissionsResult.
     */
    private final static int LOCATION_PERMISSIONS_REQUEST = 1;
    private static String[] LOCATION_PERMISSIONS = new String[] {
            permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Both hold the WebView's outstanding geolocation prompt while the permission answer is
     * awaited, and both are cleared once the answer is delivered.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    private static ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    /**
     * Looks up a public no-argument WebView method by name and invokes it. A null webView, a
     * missing method or a failing call all end as a silent no-op.
     */
    private void callWebViewMethod(String name) {
        if (webView != null) {
            try {
                Method m = WebView.class.getMethod(name);
                m.invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    private final class UrlWebViewClient extends WebViewClient {

        /**
         * The last URL this client launched or let the WebView load; the about:blank branch uses
         * it to retry.
         */
        String lastUrl = "";

        /**
         * Records the URI in lastUrl before trying, so the record is kept even when no activity
         * can handle it. Any exception shows the toast for failureMsgId unless that id is 0, and
         * the method returns whether the activity started. The callers here ignore that result.
         */
        private boolean launchIntent(String action, Uri uri, int failureMsgId) {
            boolean success = false;
            lastUrl = uri.toString();
            Intent intent;
            try {
                intent = new Intent(action, uri);
                startActivity(intent);
                success = true;
            } catch (Exception e) {
                if (failureMsgId != 0) {
                    Toast.makeText(
                            getApplicationContext(),
                            failureMsgId,
                            Toast.LENGTH_SHORT).show();
                }
            }
            return success;
        }

        /**
         * Returning true means this class has dealt with the URL and the WebView must not load it.
         * Returning false lets the WebView load it itself. App links and the fixed schemes are
         * checked before the generic external branch, so those schemes never reach it.
         */
        private boolean handleUrl(final WebView view, Uri uri) {

            // The scheme can be null for a URI without one; each comparison below puts the literal
            // first, so a null scheme simply matches none of them.
            final String scheme = uri.getScheme();
            String urlString = uri.toString();
            // Starts as handled; only the branches that want the WebView to load the URL set it to
            // false.
            boolean retVal = true;
            String launchedUrl = null;

            // Internal URIs are checked before any scheme. A failed open only shows a toast, and
            // the URL is still reported as handled so the WebView never loads it.
            if (UrlChecks.isInternalUri(uri)) {
                if (!IntentLauncher.openInternalUri(Custompage608847.this, uri)) {
                    Toast.makeText(
                            getApplicationContext(),
                            getString(R.string.failed_to_open_url,
                                    UrlChecks.getDisplayUrl(uri)),
                            Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
            } else if ("tel".equals(scheme)) {
                // ACTION_DIAL opens the dialer with the number filled in rather than placing the
                // call.
                launchIntent(
                        Intent.ACTION_DIAL,
                        IntentBuilder.addFlags(uri, IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.REMOVE_WHITE_SPACE | IntentBuilder.DECODE),
                        R.string.dialer_not_available);
            } else if ("mailto".equals(scheme)) {
                launchIntent(
                        Intent.ACTION_VIEW,
                        IntentBuilder.addFlags(uri, IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.DECODE),
                        R.string.no_email_clients_configured);
            } else if ("geo".equals(scheme)) {
                launchIntent(
                        Intent.ACTION_VIEW,
                        IntentBuilder.addFlags(uri, IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.DECODE),
                        R.string.no_app_found_to_open_map_location);
            } else if ("market".equals(scheme)) {
                // Market links use MARKET_FLAGS where the other schemes use BASE_FLAGS.
                launchIntent(
                        Intent.ACTION_VIEW,
                        IntentBuilder.addFlags(uri, IntentBuilder.MARKET_FLAGS | IntentBuilder.ENCODE | IntentBuilder.REMOVE_WHITE_SPACE | IntentBuilder.DECODE),
                        R.string.no_app_found_to_open_market_link);
            } else if ("vnd.youtube".equals(scheme)) {
                launchIntent(
                        Intent.ACTION_VIEW,
                        IntentBuilder.normalizeUri(uri),
                        R.string.no_app_found_to_open_url);
            } else if (handleExternalUrls) {
                // Check for other types of URLs
                Uri externalUri = null;
                try {
                    // URLs that the WebView should show itself return false, so the WebView
                    // continues the load on its own.
                    if (UrlChecks.shouldLoadInWebView(uri)) {
                        retVal = false;
                        lastUrl = urlString;
                    } else {
                        // Any other URL is normalized and handed to an outside app. A missing
                        // handler gets its own toast, and every other exception falls to the outer
                        // catch.
                        externalUri = IntentBuilder.normalizeUri(uri);
                        launchedUrl = externalUri.toString();
                        try {
                            IntentLauncher.openUrl(view.getContext(), launchedUrl);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(
                                    getApplicationContext(),
                                    R.string.no_app_found_to_open_url,
                                    Toast.LENGTH_SHORT).show();
                        }

                        lastUrl = launchedUrl;
                    }
                } catch (Exception e) {
                    // The outer catch chooses which URL to show by how far the try got. For
                    // example, if normalizeUri throws, externalUri is still null, so the last
                    // branch names the original uri.
                    if (UrlChecks.shouldLoadInWebView(uri)) {
                        Toast.makeText(
                                getApplicationContext(),
                                getString(R.string.failed_to_open_url,
                                        UrlChecks.formatDisplayUrl(UrlChecks
                                                .getDisplayUrl(uri))),
                                Toast.LENGTH_SHORT).show();
                        lastUrl = urlString;
                    } else if (externalUri != null) {
                        Toast.makeText(
                                getApplicationContext(),
                                getString(R.string.failed_to_open_url,
                                        UrlChecks.getDisplayUrl(externalUri)),
                                Toast.LENGTH_SHORT).show();
                        lastUrl = launchedUrl;
                    } else {
                        Toast.makeText(
                                getApplicationContext(),
                                getString(R.string.failed_to_open_url,
                                        UrlChecks.getDisplayUrl(uri)),
                                Toast.LENGTH_SHORT).show();
                        lastUrl = urlString;
                    }
                }
            } else if ("file:///android_asset/webkit/".equals(urlString)) {
                retVal = false;
            } else if ("about:blank".equalsIgnoreCase(urlString)) {
                // about:blank triggers a retry of lastUrl. For example, after a mailto link it
                // sends that URI back through handleUrl so the mail app opens again; other URLs
                // are loaded in the WebView.
                final Uri lastUri = Uri.parse(lastUrl);
                if (lastUri != null) {
                    final String lastScheme = lastUri.getScheme();
                    boolean lastSchemeHandled = "mivorio".equals(lastScheme)
                            || "tel".equals(lastScheme)
                            || "mailto".equals(lastScheme)
                            || "geo".equals(lastScheme)
                            || "market".equals(lastScheme)
                            || "vnd.youtube".equals(lastScheme);
                    // Relaunch the last URL if its scheme is handled here, otherwise load it
                    if (lastSchemeHandled) {
                        // The recursive call goes through the scheme branches again, and this call
                        // still returns true.
                        handleUrl(view, lastUri);
                    } else {
                        view.loadUrl(lastUrl);
                    }
                } else {
                    view.loadUrl(lastUrl);
                }
            } else {
                // Anything else loads in the WebView and becomes the new lastUrl.
                lastUrl = urlString;
                retVal = false;
            }
            return retVal;
        }

        /**
         * Both overloads end in handleUrl; this one receives a WebResourceRequest and is annotated
         * for API 24 (N).
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view,
                WebResourceRequest request) {
            return handleUrl(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            boolean retVal;
            // A null or empty URL is consumed without any load, and that value is stored as
            // lastUrl.
            if (url == null || url.equals("")) {
                lastUrl = url;
                retVal = true;
            } else {
                retVal = handleUrl(view, Uri.parse(url));
            }
            return retVal;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            loading = true;
            // The spinner shows only if the menu already exists; otherwise onCreateOptionsMenu
            // adds it later by reading loading.
            showRefreshIndicator();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            loading = false;
            if (refreshItem != null) {
                // Clearing the action view removes the spinner and brings back the plain refresh
                // item.
                refreshItem.setActionView(null);
            }
            // Cookies are synced after each finished page.
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }
    }

    /**
     * Does nothing before the menu exists, which is why onCreateOptionsMenu calls it again when a
     * load is already running.
     */
    protected final void showRefreshIndicator() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.refresh_progress);
        }
    }

    private final class GeoChromeClient extends WebChromeClient {

        /**
         * Ignores currentQuota and totalUsedQuota. For example, an estimate of 3,000,000 bytes
         * yields a quota of 6,000,000.
         */
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                long currentQuota, long estimatedSize, long totalUsedQuota,
                WebStorage.QuotaUpdater quotaUpdater) {

            // Grant twice the estimated size
            quotaUpdater.updateQuota(2 * estimatedSize);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                final GeolocationPermissions.Callback callback) {
            if (!geolocationEnabled) {
                // The denial is passed with retain set to false, so it is not remembered for later
                // prompts.
                callback.invoke(origin, false, false);
                return;
            }
            // When both location permissions are already granted, the prompt is allowed at once;
            // retain is false, so the WebView asks again next time.
            if (android.support.v4.content.ContextCompat.checkSelfPermission(
                    Custompage608847.this, permission.ACCESS_FINE_LOCATION)
                    == android.content.pm.PackageManager.PERMISSION_GRANTED
                    && android.support.v4.content.ContextCompat.checkSelfPermission(
                    Custompage608847.this,
                    permission.ACCESS_COARSE_LOCATION)
                    == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                // Location permission has already been granted to the application
                callback.invoke(origin, true, false);
                return;
            }
            // Stored before any asking, because the answer comes back asynchronously through the
            // dialog listeners or onRequestPermissionsResult.
            pendingGeoCallback = callback;
            pendingGeoOrigin = origin;
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    Custompage608847.this, permission.ACCESS_FINE_LOCATION)
                    || ActivityCompat.shouldShowRequestPermissionRationale(
                    Custompage608847.this, permission.ACCESS_COARSE_LOCATION)) {
                // The user has previously denied these permissions: explain first and
                // request them only if the user accepts
                String dialogText = getString(
                        R.string.location_permission_request);
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(
                                        Custompage608847.this,
                                        LOCATION_PERMISSIONS,
                                        LOCATION_PERMISSIONS_REQUEST);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                // Cancel denies the prompt directly without a system permission
                                // request.
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                break;
                        }
                    }
                };
                // Dismissing the dialog also denies the prompt, so the page is not left waiting
                // for an answer.
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(Custompage608847.this)
                        .setMessage(dialogText)
                        .setPositiveButton(android.R.string.ok, clickListener)
                        .setNegativeButton(android.R.string.cancel, clickListener)
                        .setOnCancelListener(cancelListener).create().show();
            } else {
                // With no rationale to show, the system request is made at once and its result
                // arrives in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(Custompage608847.this,
                        LOCATION_PERMISSIONS,
                        LOCATION_PERMISSIONS_REQUEST);
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Only delegates; back presses while the WebView has history are taken earlier in
        // onKeyDown.
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 marks an unresolved theme, so it is resolved only once per instance.
        if (themeResId == -1) {
            themeResId = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Custompage608847_activity_title);

        // Creates the CookieSyncManager instance that onPause, onResume and onPageFinished later
        // fetch with getInstance.
        CookieSyncManager.createInstance(this);

        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new GeoChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new UrlWebViewClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Built from the package name, so for this app the path is
        // /data/data/com.mivorio.dev260217.app397357/databases/.
        webView.getSettings().setDatabasePath(
                "/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // Mixed-content mode and third-party cookies are set only on API 21 and up, the level
        // where these calls exist.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(
                    android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager
                    .getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // Plugin state is set only on API levels above ECLAIR_MR1.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // Built-in zoom follows zoomEnabled, but the on-screen buttons are hidden, so zooming is
        // by gesture only.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads open with an app chosen by MIME type; if no app handles that type, the raw URL
        // goes to IntentLauncher.openUrl.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype,
                    long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // No applications can handle this file type.
                    IntentLauncher.openUrl(webView.getContext(), url);
                }
            }
        });

        String pageUri = "";
        Intent i = getIntent();
        if (i != null) {
            pageUri = i.getStringExtra("com.mivorio.dev260217.app397357.NAVIGATION_PAGE");
        }
        // The extra is used only on first creation. On recreation the saved WebView state wins,
        // and with neither the URL from the string resource is loaded.
        if ((savedInstanceState == null) && (pageUri != null) && !pageUri.equals("")) {
            String url = "file:///android_asset/Custompage608847" + pageUri;
            webView.loadUrl(url);
        } else {
            // Restore instance state here
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getResources().getString(
                        R.string.Custompage608847_webview_content));
            }
        }
        
        // The ad row is found by id and cast without a null check, so the layout must contain
        // contentAdLayout.
        LinearLayout row = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.load(this, row, AdConfig.Placement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        // The menu item is captured here, and the spinner is shown at once if a page is already
        // loading.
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

    // intercept the back key
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history while it can; at the first page, and for all other
        // keys, the default handling runs.
        boolean retval = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (webView.canGoBack())) {
            webView.goBack();
        } else {
            retval = super.onKeyDown(keyCode, event);
        }
        return retval;
    }

    /**
     * Refresh only reloads the page; the spinner appears through onPageStarted.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval;
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    webView.reload();
                }
                retval = true;
                break;

            default:
                retval = super.onOptionsItemSelected(item);
        }
        return retval;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Candidate parent activities come from a string-array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage608847_activity_title);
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
    protected boolean isParentReachable() {
        // Reachability is checked through the shared static checker with the "material" argument.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The WebView is paused by reflection, and cookie syncing stops while the activity is not
        // in the foreground; onResume reverses both.
        callWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        switch (requestCode) {
            case LOCATION_PERMISSIONS_REQUEST:
                // A result is handled here only while a prompt is pending; otherwise control falls
                // through to super.
                if (pendingGeoCallback != null && pendingGeoOrigin != null) {
                    boolean permissionsGranted = false;
                    // An empty result array, as when the request is interrupted, counts as a
                    // denial. Results {GRANTED, DENIED} also give false.
                    if (grantResults.length > 0) {
                        permissionsGranted = true;
                        // All permissions were not granted, do not enable location data
                        for (int r : grantResults) {
                            if (r != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                                permissionsGranted = false;
                                break;
                            }
                        }
                    }
                    pendingGeoCallback.invoke(pendingGeoOrigin, permissionsGranted,
                            false);
                    // Cleared so that a later result without a new prompt goes to the default
                    // handling.
                    pendingGeoCallback = null;
                    pendingGeoOrigin = null;
                    break;
                }
                // No pending location request: fall through to the default handling
            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        callWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save current instance state here
        super.onSaveInstanceState(outState);
        // Written after super into the same bundle; onCreate passes that bundle to restoreState.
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
        // onCreate looks up R.id.webView1 and R.id.contentAdLayout and casts them without null
        // checks, so this layout must provide both.
        setContentView(R.layout.webview_main);
    }
}
