/*
 * Shows one web page in a WebView and decides, link by link, whether navigation stays in the view
 * or goes to another app. onCreate configures the view and installs two clients. The chrome client
 * answers storage-quota and geolocation prompts. The URL client sorts links by scheme and records
 * the last requested URL so that a later about:blank can be dispatched again. A geolocation prompt
 * parks its callback and origin in fields that onRequestPermissionsResult or the rationale dialog
 * later answers, and the loading flag is shared between the URL client and the options menu.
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
import android.support.v4.content.ContextCompat;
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

public class Custompage608884 extends MivorioActivity {

    private int lastState = -1;
    /**
     * A value of -1 means the theme has not been resolved yet; onCreate replaces it with the
     * result of ThemeResolver.resolve.
     */
    int themeResId = -1;

    /**
     * While true, as it is here, every URL whose scheme is not matched by an earlier branch of
     * handleUrl takes the WebView-or-outside-app branch, so the asset-page and about:blank
     * branches after it are reached only when this is false.
     */
    private boolean openExternalLinks = true;

    MenuItem refreshItem;
    WebView webView;

    /**
     * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it because a
     * load can start before the menu exists, when showLoadingIndicator had no item to update.
     */
    private boolean pageLoading = false;

    /**
     * While false, onCreate leaves WebView geolocation off and the chrome client denies every
     * prompt straight away.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives five zoom and viewport settings together in onCreate; on-screen zoom buttons stay
     * hidden whatever its value.
     */
    private boolean zoomControlsEnabled = true;

    /**
     * Together with locationOrigin, holds the pending geolocation request while the runtime
     * permission flow runs; both are set only when a permission is missing.
     */
    private GeolocationPermissions.Callback locationCallback = null;
    private String locationOrigin = null;
    /**
     * Both permissions are requested together under request code 1, the code that
     * onRequestPermissionsResult matches.
     */
    private static String[] locationPermissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };

    /**
     * Answers the page's requests for more storage and for location on behalf of the activity.
     */
    private class PageChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size, so an estimate of 5 MB yields a 10 MB quota and
            // leaves room above what was asked.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // Three outcomes: with the flag off the request is denied; with both permissions
            // already held it is allowed; otherwise the permissions are requested. The false third
            // argument means the decision is not retained.
            if (geolocationEnabled) {
                if (ContextCompat.checkSelfPermission(Custompage608884.this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Custompage608884.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                } else {
                    // The answer arrives later, in a dialog listener or in
                    // onRequestPermissionsResult, and both read these fields.
                    Custompage608884.this.locationCallback = callback;
                    Custompage608884.this.locationOrigin = origin;
                    // The explanation dialog is shown if the system says either permission needs
                    // one. OK then asks for the permissions, while Cancel or dismissal denies the
                    // page.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage608884.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Custompage608884.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // show educational message
                        String message = Custompage608884.this.getString(R.string.location_permission_request);

                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Custompage608884.this, locationPermissions, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Denies at once without asking the system for the
                                        // permissions.
                                        locationCallback.invoke(locationOrigin, false, false);
                                        break;
                                }
                            }
                        };

                        // Covers the dialog being dismissed by back or an outside tap, which
                        // neither button listener sees.
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                locationCallback.invoke(locationOrigin, false, false);
                            }
                        };

                        new android.support.v7.app.AlertDialog.Builder(Custompage608884.this)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, listener)
                                .setNegativeButton(android.R.string.cancel, listener)
                                .setOnCancelListener(cancelListener)
                                .create()
                                .show();

                    } else {
                        // No explanation is needed, so the system prompt appears directly; its
                        // result comes back with request code 1.
                        ActivityCompat.requestPermissions(Custompage608884.this, locationPermissions, 1);
                    }

                }
            } else {
                callback.invoke(origin, false, false);
            }
        }
    }

    // Calls a no-argument WebView method by name, ignoring it if unavailable
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                // getMethod matches only public methods, inherited ones included, with no
                // parameters. The lookup runs on every call; onPause and onResume pass "onPause"
                // and "onResume".
                Method webViewMethod = WebView.class.getMethod(methodName);
                webViewMethod.invoke(webView);
            }
            catch (NoSuchMethodException ignore) { }
            catch (IllegalAccessException ignore) { }
            catch (InvocationTargetException ignore) { }
        }
    }

    /**
     * Routes every navigation through handleUrl. Returning true keeps the WebView from loading the
     * URL, and returning false lets it load.
     */
    private final class UrlLoadingClient extends WebViewClient {

        /**
         * Most recent navigation target. It is set by nearly every branch of handleUrl so that the
         * about:blank branch can replay it.
         */
        String lastUrl = "";

        /**
         * Records the URI as lastUrl before starting the activity, so an about:blank that follows
         * can reopen the same app. Any exception counts as failure and shows the given message
         * unless the resource id is 0; returns whether the activity started.
         */
        private boolean launchIntent(String action, Uri uri, int errorResourceId) {
            boolean result = false;
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                result = true;
            } catch (Exception e) {
                if (errorResourceId != 0) {
                    Toast.makeText(getApplicationContext(), errorResourceId, Toast.LENGTH_SHORT).show();
                }
            }
            return result;
        }

        private boolean handleUrl(WebView view, Uri uri) {
            // Defaults to true; only the branches that want the WebView to load the URL set it to
            // false.
            boolean handled = true;
            final String scheme = uri.getScheme();
            String s = uri.toString();
            // Internal URIs are checked before any scheme. handled stays true whether opening
            // succeeds or fails, so the WebView never loads them.
            if (UrlChecks.isInternalUri(uri)) {
                if (!IntentLauncher.openInternalUri(Custompage608884.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlChecks.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
            } else if ("tel".equals(scheme)) {
                // ACTION_DIAL opens the dialer with the number filled in. tel and market links get
                // REMOVE_WHITE_SPACE, while mailto and geo links do not.
                launchIntent(Intent.ACTION_DIAL, IntentBuilder.addFlags(uri, IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.REMOVE_WHITE_SPACE | IntentBuilder.DECODE), R.string.dialer_not_available);
            } else if ("mailto".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentBuilder.addFlags(uri, IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.DECODE), R.string.no_email_clients_configured);
            } else if ("geo".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentBuilder.addFlags(uri, IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.DECODE), R.string.no_app_found_to_open_map_location);
            } else if ("market".equals(scheme)) {
                // Market links use MARKET_FLAGS in place of BASE_FLAGS.
                launchIntent(Intent.ACTION_VIEW, IntentBuilder.addFlags(uri, IntentBuilder.MARKET_FLAGS | IntentBuilder.ENCODE | IntentBuilder.REMOVE_WHITE_SPACE | IntentBuilder.DECODE), R.string.no_app_found_to_open_market_link);
            } else if ("vnd.youtube".equals(scheme)) {
                // YouTube links are only normalized, with no flags applied.
                launchIntent(Intent.ACTION_VIEW, IntentBuilder.normalizeUri(uri), R.string.no_app_found_to_open_url);
            } else if (openExternalLinks) {
                Uri browserUri = null;
                String browserUrl = null;
                try {
                    // True leaves the URL to the WebView. False opens the normalized URL through
                    // IntentLauncher.openUrl, and lastUrl then holds that normalized form.
                    if (UrlChecks.shouldLoadInWebView(uri)) {
                        lastUrl = s;
                        handled = false;
                    } else {
                        browserUri = IntentBuilder.normalizeUri(uri);
                        browserUrl = browserUri.toString();
                        try {
                            IntentLauncher.openUrl(view.getContext(), browserUrl);
                        }
                        catch (android.content.ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        lastUrl = browserUrl;
                    }
                }
                catch (Exception e) {
                    // The message depends on how far the attempt got. For example, if normalizeUri
                    // throws, browserUri is still null, so the toast and lastUrl use the original
                    // URI.
                    if (UrlChecks.shouldLoadInWebView(uri)) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, UrlChecks.formatDisplayUrl(UrlChecks.getDisplayUrl(uri))),
                                Toast.LENGTH_SHORT).show();
                        lastUrl = s;
                    } else if (browserUri != null) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, UrlChecks.getDisplayUrl(browserUri)),
                                Toast.LENGTH_SHORT).show();
                        lastUrl = browserUrl;
                    } else {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, UrlChecks.getDisplayUrl(uri)),
                                Toast.LENGTH_SHORT).show();
                        lastUrl = s;
                    }
                }
            } else if ("file:///android_asset/webkit/".equals(s)) {
                // The bundled webkit asset directory is left for the WebView to load.
                handled = false;
            } else if ("about:blank".equalsIgnoreCase(s)) {
                // Re-handle the previously requested URL when navigation lands on a blank page
                Uri lastUri = Uri.parse(lastUrl);
                String lastScheme = lastUri.getScheme();

                // These schemes are the ones sent to other apps above, plus "mivorio".
                // Re-dispatching them opens that app again instead of loading the URL into the
                // WebView. Any other previous URL is loaded normally.
                if ("mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) ||
                        "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme)) {
                    // The URI passed here has one of the schemes listed above, not about, so this
                    // call cannot come back to this branch.
                    handleUrl(view, lastUri);
                } else {
                    // handled stays true, so the blank page itself is not loaded and the previous
                    // URL is loaded in its place.
                    view.loadUrl(lastUrl);
                }
            } else {
                // Any other URL loads in the WebView and becomes the new lastUrl.
                handled = false;
                lastUrl = uri.toString();
            }
            return handled;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled = true;

            // A null or empty URL returns true, so nothing loads, and lastUrl takes that value.
            if ((url == null) || (url.equals(""))) {
                lastUrl = url;
            } else {
                Uri uri = Uri.parse(url);
                handled = handleUrl(view, uri);
            }

            return handled;
        }

        /**
         * Used on API 24 and above, where the request already carries a Uri; this path has no null
         * or empty check.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            return handleUrl(view, uri);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Ends the loading state and restores the refresh icon. It then syncs cookies through
            // the manager created in onCreate.
            pageLoading = false;
            if (refreshItem != null) {
                refreshItem.setActionView(null);
            }
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Marks the page as loading and swaps in the progress view if the menu already exists.
            pageLoading = true;
            showLoadingIndicator();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }
    }

    /**
     * Replaces the refresh item's icon with the progress layout; onPageFinished passes null to
     * restore it. The null check covers loads that start before the menu is built.
     */
    protected final void showLoadingIndicator() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.refresh_progress);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage608884_activity_title);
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
     * Static, so every instance of this activity shares one checker.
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

        // The theme is read only once per activity instance.
        if (themeResId == -1) {
            themeResId = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Custompage608884_activity_title);

        // Must run before the getInstance calls in onPageFinished, onPause and onResume.
        CookieSyncManager.createInstance(this);

        // Later methods such as onKeyDown and onSaveInstanceState use webView without a null
        // check, so the layout must contain this id.
        webView = (WebView) findViewById(R.id.webView1);

        webView.setWebChromeClient(new PageChromeClient());

        // The chrome client checks the same flag before answering location prompts.
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new UrlLoadingClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        // Mixed-content mode and third-party cookies for this view are set only where the API
        // exists, Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // With the flag true, pinch zoom, overview mode and the wide viewport are on.
        // setDisplayZoomControls(false) keeps the on-screen buttons hidden either way.
        webView.getSettings().setBuiltInZoomControls(zoomControlsEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomControlsEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomControlsEnabled);
        webView.getSettings().setUseWideViewPort(zoomControlsEnabled);

        // A download is handed to any app that views its MIME type. If none exists, the URL goes
        // to IntentLauncher.openUrl.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    IntentLauncher.openUrl(webView.getContext(), url);
                }
            }
        });

        String navPage = "";

        Intent i = getIntent();
        if (i != null) {
            // getStringExtra can return null, which the check below allows for.
            navPage = i.getStringExtra("com.mivorio.dev260217.app397357.NAVIGATION_PAGE");
        }

        if ((savedInstanceState == null) && (navPage != null) && !(navPage.equals(""))) {
            String url = "file:///android_asset/Custompage608884" + navPage;
            webView.loadUrl(url);
        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            String url = getString(R.string.Custompage608884_webview_content);
            webView.loadUrl(url);
        }

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // Fills the content ad slot from the layout set in setContentView.
        AdLoader.load(this, adLayout, AdConfig.Placement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);

        // Kept so that the URL client's page callbacks can switch the item between its icon and
        // the progress view.
        refreshItem = menu.findItem(R.id.refresh);

        // Covers a page load that started before this menu was created.
        if (pageLoading) {
            showLoadingIndicator();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    webView.reload();
                }
                // Reports the refresh as consumed even if webView is null.
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the WebView by reflection, then stops cookie syncing; onResume does the reverse.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // The break is inside the if. With no pending request, control falls through to
            // default and the superclass handles the result.
            case 1: {
                if ((locationCallback != null) && (locationOrigin != null)) {
                    boolean allGranted = false;
                    // An empty result array, as from an interrupted request, counts as denial.
                    // Otherwise every entry must be granted, so [GRANTED, DENIED] gives false.
                    if (grantResults.length > 0) {
                        allGranted = true;
                        for (int grantResult : grantResults) {
                            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                                allGranted = false;
                                break;
                            }
                        }
                    }
                    locationCallback.invoke(locationOrigin, allGranted, false);
                    // Clearing both fields means a later code-1 result with nothing pending goes
                    // to the superclass.
                    locationCallback = null;
                    locationOrigin = null;
                    break;
                }
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the WebView by reflection and restarts cookie syncing, mirroring onPause.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // The WebView history saved here is restored in onCreate before any navigation page extra.
        super.onSaveInstanceState(outState);
        // Adds the WebView's back and forward list to the bundle so that onCreate can call
        // restoreState.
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
        // This layout must contain both webView1 and contentAdLayout, which onCreate looks up.
        setContentView(R.layout.webview_main);
    }

}
