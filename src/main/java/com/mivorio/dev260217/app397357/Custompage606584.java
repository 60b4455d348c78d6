/*
 * Activity that shows one page in a WebView and routes the links it opens. onCreate configures the
 * view, installs the chrome and view clients, and picks the first content from saved state, an
 * intent extra or a string resource. The chrome client grants storage quota and answers
 * geolocation prompts, parking the pending callback and origin in fields that
 * onRequestPermissionsResult later completes with request code 1. The view client marks loading
 * for the refresh menu item, syncs cookies, and sends each URL to an internal handler, an external
 * app or the WebView, keeping lastUrl for the about:blank case. Pause and resume forward to the
 * WebView and to cookie syncing.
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

public class Custompage606584 extends MivorioActivity {
    /** Set to true if webview content should trigger an intent request. */
    private boolean externalLinksEnabled = true;
    /** Set to true if geolocation features should be enabled. */
    private boolean geolocationEnabled = false;
    private int savedIndex = -1;
    /**
     * Left at -1 until onCreate resolves it, so a value assigned beforehand is kept.
     */
    int themeResId = -1;
    WebView webView;
    /** Refresh action item. */
    MenuItem refreshItem;
    /** Set to true during loading of page. */
    private boolean pageLoading = false;
    /** Set to true to enable zoom controls. */
    private boolean zoomEnabled = true;

    /**
     * Requested together under request code 1, which onRequestPermissionsResult matches.
     */
    private static String[] permissions = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };
    /**
     * Set while a location permission request is outstanding and cleared once its result is
     * delivered; a second prompt before then overwrites both fields.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    //*************************************************** Lifecycle

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resolved only when no theme was already assigned.
        if (themeResId == -1) {
            themeResId = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Custompage606584_activity_title);

        // Must run before the CookieSyncManager.getInstance calls in onPause, onResume and
        // onPageFinished.
        CookieSyncManager.createInstance(this);

        // Handle WebView
        webView = (WebView) findViewById(R.id.webView1);
        // Both clients are installed before any load below, so the first page already goes through
        // their callbacks.
        webView.setWebChromeClient(new CustomWebChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new CustomWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Hides the on-screen zoom buttons while pinch zoom, when enabled, still works.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Tries a viewer for the URL and MIME type first; if no activity handles it,
        // IntentLauncher opens the URL instead.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException ex) {
                    IntentLauncher.openUrl(webView.getContext(), url);
                }
            }
        });

        // Load the requested page, if any
        String page = "";

        Intent intent = getIntent();
        if (intent != null) {
            page = intent.getStringExtra("com.mivorio.dev260217.app397357.NAVIGATION_PAGE");
        }

        // Priority: saved WebView state, then a navigation page extra, then the default content.
        // The extra may be absent, leaving page null.
        if (savedInstanceState == null && page != null && !page.equals("")) {
            String url = "file:///android_asset/" + "Custompage606584" + page;
            webView.loadUrl(url);
        } else if (savedInstanceState != null) {
            // Restores the history saved by onSaveInstanceState instead of loading anything new.
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Custompage606584_webview_content));
        }

        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.load(this, layout, AdConfig.Placement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // The menu may be built after a page has started loading, so the spinner is shown here if
        // a load is still in progress.
        refreshItem = menu.findItem(R.id.refresh);
        if (pageLoading) {
            showRefreshItem();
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
        // Back first steps through the WebView's history; only with no history left does the
        // activity handle it.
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

        switch (item.getItemId()) {
            case R.id.refresh:
                handled = true;
                if (webView != null) {
                    webView.reload();
                }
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
        // Called by name through reflection; if the method is missing or fails, nothing happens.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only acts when a geolocation prompt is waiting; an empty grantResults array or any
            // single denied permission counts as a denial.
            case 1 :
                if (pendingGeoCallback != null && pendingGeoOrigin != null) {
                    boolean granted = true;
                    // Handle permission request results
                    if (grantResults.length > 0) {
                        for (int result : grantResults) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                granted = false;
                                break;
                            }
                        }
                    } else {
                        granted = false;
                    }

                    // The false argument stops the WebView from remembering the answer, and
                    // clearing the fields sends later results to the default branch.
                    pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
                    pendingGeoCallback = null;
                    pendingGeoOrigin = null;
                    break;
                }
                // No pending request: fall through to the default handling
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Written into the same bundle that onCreate passes to restoreState.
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

    //*************************************************** Content Setup

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    //*************************************************** Analytics Setup

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage606584_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    //*************************************************** Navigation

    /** @return pointer to array of activity class names for parents of the current activity */
    @Override
    public String[] getParentClassNamesArray() {
        // Get the parents from the resources
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // A single static checker is shared by all instances of this activity.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    //*************************************************** General WebView

    private void invokeWebViewMethod(String method) {
        if (webView != null) {
            try {
                // getMethod finds public methods only, so the call succeeds only for a public
                // no-argument method with that name.
                WebView.class.getMethod(method).invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    private final class CustomWebChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(final String url,
                                            final String databaseIdentifier,
                                            final long currentQuota,
                                            final long estimatedSize,
                                            final long totalUsedQuota,
                                            final WebStorage.QuotaUpdater quotaUpdater)
        {
            // Grants twice the estimated size; for an estimate of 5 MB the new quota is 10 MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // Every prompt is refused while geolocation is disabled; otherwise both location
            // permissions must already be granted for an immediate yes.
            if (geolocationEnabled) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage606584.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                        && android.support.v4.content.ContextCompat.checkSelfPermission(Custompage606584.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    // Permissions already granted
                    callback.invoke(origin, true, false);
                } else {
                    // Save the callback for later use
                    pendingGeoCallback = callback;
                    // Kept so the answer can be given once the permission result or dialog choice
                    // arrives.
                    pendingGeoOrigin = origin;

                    // Request directly when no rationale needs to be shown
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(Custompage606584.this, Manifest.permission.ACCESS_FINE_LOCATION)
                            && !ActivityCompat.shouldShowRequestPermissionRationale(Custompage606584.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        ActivityCompat.requestPermissions(Custompage606584.this,
                                permissions,
                                1);
                    } else {
                        // Give the user a dialog explaining why we need the permission
                        String msg = getString(R.string.location_permission_request);
                        // OK goes on to the system request, and Cancel refuses the origin without
                        // asking.
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Custompage606584.this,
                                                permissions,
                                                1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                }
                            }
                        };

                        // Dismissing the dialog without a button counts as a refusal.
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };

                        new android.support.v7.app.AlertDialog.Builder(Custompage606584.this)
                            .setMessage(msg)
                            .setPositiveButton(android.R.string.ok, listener)
                            .setNegativeButton(android.R.string.cancel, listener)
                            .setOnCancelListener(cancelListener)
                            .create()
                            .show();
                    }
                }
            } else {
                // Deny if geolocation not enabled for this page
                callback.invoke(origin, false, false);
            }
        }
    }

    /**
     * Replaces the refresh icon with a progress view; onPageFinished removes it again.
     */
    protected final void showRefreshItem() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.refresh_progress);
        }
    }

    private final class CustomWebViewClient extends WebViewClient {
        /**
         * Records the target as lastUrl before trying, so the about:blank branch can reissue it.
         * Any failure to start is caught and shown as a toast when failMsg is not zero; returns
         * true only when the activity started.
         */
        private boolean launchIntent(String action, Uri data, int failMsg) {
            boolean launchResult = false;

            lastUrl = data.toString();

            try {
                Intent intent = new Intent(action, data);
                startActivity(intent);
                launchResult = true;
            } catch (Exception e) {
                if (failMsg != 0) {
                    Toast.makeText(getApplicationContext(), failMsg, Toast.LENGTH_SHORT).show();
                }
            }
            return launchResult;
        }

        /**
         * The last URL handled or loaded, read by the about:blank branch of handleUrl.
         */
        String lastUrl = "";

        @Override
        public void onLoadResource(WebView view, String url) {}

        @Override
        public void onPageFinished(WebView view, String url) {
            pageLoading = false;
            if (refreshItem != null) {
                refreshItem.setActionView(null);
            }

            // Flushes the page's cookies to storage once loading ends.
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageLoading = true;
            showRefreshItem();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {}

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {return super.shouldInterceptRequest(view, url);}

        /**
         * Newer platforms call this overload; it unwraps the request URL and shares handleUrl with
         * the String overload.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            return handleUrl(webView, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // A null or empty URL is blocked (true) and only recorded in lastUrl.
            boolean urlBeingLoaded = true;
            if (url != null && !url.equals("")) {
                urlBeingLoaded = handleUrl(webView, Uri.parse(url));
            } else {
                lastUrl = url;
            }

            return urlBeingLoaded;
        }

        /**
         * Returns true when the WebView must not load the URI itself and false when it should.
         * Internal URIs are checked first, then the tel, mailto, geo, market and vnd.youtube
         * schemes, then the external-link rule, and finally the WebView's own loads.
         */
        private boolean handleUrl(WebView webView, Uri uri) {
            boolean urlBeingLoaded = true;
            String base = null;

            String scheme = uri.getScheme();
            String uriString = uri.toString();

            // Converted URI used when a link is opened externally
            Uri workingUri = null;

            // Go no further if this is to be handled internally
            if (UrlChecks.isInternalUri(uri)) {
                // A toast reports when the internal handler cannot open the URI.
                if (!IntentLauncher.openInternalUri(Custompage606584.this, uri)) {
                    Toast.makeText(Custompage606584.this.getApplicationContext(), getString(R.string.failed_to_open_url,
                            UrlChecks.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
            } else if ("tel".equals(scheme)) {
                // Dial intents open the dialer with the number filled in rather than placing the
                // call.
                launchIntent(Intent.ACTION_DIAL, IntentBuilder.addFlags(uri, IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.REMOVE_WHITE_SPACE | IntentBuilder.DECODE), R.string.dialer_not_available);
            } else if ("mailto".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentBuilder.addFlags(uri, IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.DECODE), R.string.no_email_clients_configured);
            } else if ("geo".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentBuilder.addFlags(uri, IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.DECODE), R.string.no_app_found_to_open_map_location);
            } else if ("market".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentBuilder.addFlags(uri, IntentBuilder.MARKET_FLAGS | IntentBuilder.ENCODE | IntentBuilder.REMOVE_WHITE_SPACE | IntentBuilder.DECODE), R.string.no_app_found_to_open_market_link);
            } else if ("vnd.youtube".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentBuilder.normalizeUri(uri), R.string.no_app_found_to_open_url);
            } else if (Custompage606584.this.externalLinksEnabled) {
                // URIs that UrlChecks says belong in the WebView load there; the rest are
                // normalized and handed to another app.
                try {
                    // URLs the WebView should load itself are not launched externally
                    if (!UrlChecks.shouldLoadInWebView(uri)) {
                        workingUri = IntentBuilder.normalizeUri(uri);
                        base = workingUri.toString();
                        try {
                            IntentLauncher.openUrl(webView.getContext(), base);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(Custompage606584.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        lastUrl = base;
                    } else {
                        // Returning false lets the WebView load the page itself.
                        lastUrl = uriString;
                        urlBeingLoaded = false;
                    }
                } catch (Exception e) {
                    // The toast text depends on how far the attempt got: a WebView-bound URI shows
                    // its formatted display URL, a normalized URI shows that one, and otherwise
                    // the raw URI is shown.
                    if (UrlChecks.shouldLoadInWebView(uri)) {
                        Toast.makeText(Custompage606584.this.getApplicationContext(),
                                getString(R.string.failed_to_open_url, UrlChecks.formatDisplayUrl(UrlChecks.getDisplayUrl(uri))),
                                Toast.LENGTH_SHORT)
                            .show();
                        lastUrl = uriString;
                    } else if (workingUri != null) {
                        Toast.makeText(Custompage606584.this.getApplicationContext(),
                                getString(R.string.failed_to_open_url, UrlChecks.getDisplayUrl(workingUri)),
                                Toast.LENGTH_SHORT)
                            .show();
                        lastUrl = base;
                    } else {
                        Toast.makeText(Custompage606584.this.getApplicationContext(),
                                getString(R.string.failed_to_open_url, UrlChecks.getDisplayUrl(uri)),
                                Toast.LENGTH_SHORT)
                            .show();
                        lastUrl = uriString;
                    }
                }
            } else {
                // Check for default webkit url
                if ("file:///android_asset/webkit/".equals(uriString)) {
                    // With external links off, the default asset URL is allowed to load in the
                    // WebView.
                    urlBeingLoaded = false;
                }
                // Workaround -- reissue the prior URI if about:blank is ever called
                else if ("about:blank".equalsIgnoreCase(uriString)) {
                    // about:blank itself is blocked and the previous URL is replayed instead. For
                    // example, with lastUrl "tel:123" the dialer is launched again through
                    // handleUrl; with an http URL the WebView reloads it.
                    Uri lastUri = Uri.parse(lastUrl);
                    boolean isInternalScheme = false;

                    if (lastUri != null) {
                        String lastUriScheme = lastUri.getScheme();
                        isInternalScheme = ("mivorio".equals(lastUriScheme)
                                || "tel".equals(lastUriScheme)
                                || "mailto".equals(lastUriScheme)
                                || "geo".equals(lastUriScheme)
                                || "market".equals(lastUriScheme)
                                || "vnd.youtube".equals(lastUriScheme));
                    }

                    if (isInternalScheme) {
                        handleUrl(webView, lastUri);
                    } else {
                        webView.loadUrl(lastUrl);
                    }
                }
                // Store the last URL
                else {
                    // Any other URL loads in the WebView and becomes the new lastUrl.
                    lastUrl = uriString;
                    urlBeingLoaded = false;
                }
            }

            return urlBeingLoaded;
        }
    }
}
