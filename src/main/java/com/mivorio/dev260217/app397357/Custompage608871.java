/*
 * Hosts one WebView page inside the toolbar activity. onCreate configures the WebView, installs
 * PageWebViewClient and PageChromeClient, then loads saved state, an asset page named by an intent
 * extra, or a configured URL string. The WebView client sends each navigation through handleUrl,
 * which opens tel, mailto, geo, market and vnd.youtube links and URLs rejected by UrlChecks in
 * other apps, and remembers the last URL so a blank page can replay it. The chrome client grants
 * location to pages only when geolocationEnabled is set and both runtime location permissions are
 * held. Until onRequestPermissionsResult answers request code 1, it keeps the pending callback and
 * origin in fields. Lifecycle callbacks pause and resume the WebView and cookie syncing, and the
 * refresh menu item shows a progress view while loading is true.
 */
package com.mivorio.dev260217.app397357;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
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

public class Custompage608871 extends MivorioActivity {

    /**
     * Static, so every instance shares it; isParentReachable asks it about this activity.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    private int unusedIndex = -1;
    /**
     * When true, handleUrl asks UrlChecks whether an ordinary URL belongs in the WebView and opens
     * the rest outside. This class never reassigns it, so the asset and about:blank branches after
     * it are reached only if it is set to false.
     */
    private boolean handleExternalLinks = true;
    /**
     * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it so a menu
     * created mid-load still shows the progress view.
     */
    private boolean loading = false;
    /**
     * Gates both the WebView geolocation setting in onCreate and the prompt logic in
     * PageChromeClient; while false, every location request from a page is refused without asking
     * the user.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives four zoom and viewport settings in onCreate together, so they cannot disagree.
     */
    private boolean zoomEnabled = true;
    /**
     * -1 marks a theme not yet resolved; onCreate asks ThemeResolver only while it holds that
     * value.
     */
    int themeResId = -1;
    WebView webView;
    MenuItem refreshItem;

    /**
     * Holds the WebView's geolocation callback while a permission request or rationale dialog is
     * open; set together with pendingOrigin and cleared with it once answered.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;

    private String pendingOrigin = null;

    /**
     * Fine and coarse location are requested together, and the origin is granted only when every
     * result for both comes back granted.
     */
    private static String[] locationPermissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };

    /**
     * Routes every navigation through handleUrl and tracks load start and finish for the refresh
     * item and cookie syncing.
     */
    private final class PageWebViewClient extends WebViewClient {
        private PageWebViewClient() {
        }

        /**
         * Returns true when the app dealt with the URL itself, by launching another app or showing
         * a toast, so the WebView must not load it, and false to let the WebView load it. Branches
         * are tried in order: internal URIs, then the special schemes, then external-link
         * handling, then the asset and blank-page cases.
         */
        private boolean handleUrl(@Nullable WebView view, Uri url) {
            String urlStr = null;
            boolean replayLastUrl = false;
            // Starts true, so every branch that does not clear it tells the WebView to skip the
            // load.
            boolean handled = true;

            String scheme = url.getScheme();

            String urlToLoad = url.toString();
            if (UrlChecks.isInternalUri(url)) {
                // A failed internal open only shows a toast with the display form of the URL; the
                // URL still counts as handled and is remembered.
                if (!IntentLauncher.openInternalUri(Custompage608871.this, url)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlChecks.getDisplayUrl(url)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = url.toString();
            }
            else if ("tel".equals(scheme)) {
                // ACTION_DIAL opens the dialer with the number filled in rather than placing the
                // call; if no dialer exists, launchIntent shows the dialer_not_available message.
                launchIntent(Intent.ACTION_DIAL, IntentBuilder.addFlags(url, IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.REMOVE_WHITE_SPACE | IntentBuilder.DECODE), R.string.dialer_not_available);
            }
            else if ("mailto".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentBuilder.addFlags(url, IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.DECODE), R.string.no_email_clients_configured);
            }
            else if ("geo".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentBuilder.addFlags(url, IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.DECODE), R.string.no_app_found_to_open_map_location);
            }
            else if ("market".equals(scheme)) {
                // Same pattern as the geo branch except that MARKET_FLAGS replaces BASE_FLAGS in
                // the flag set passed to IntentBuilder.
                launchIntent(Intent.ACTION_VIEW, IntentBuilder.addFlags(url, IntentBuilder.MARKET_FLAGS | IntentBuilder.ENCODE | IntentBuilder.REMOVE_WHITE_SPACE | IntentBuilder.DECODE), R.string.no_app_found_to_open_market_link);
            }
            else if ("vnd.youtube".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentBuilder.normalizeUri(url), R.string.no_app_found_to_open_url);
            }
            else if (handleExternalLinks) {
                // Stays null until normalization succeeds, so the catch below can tell whether the
                // failure came before or after it.
                Uri browserFallback = null;
                try {
                    // URLs that UrlChecks keeps out of the WebView are opened through
                    // IntentLauncher; the rest fall to the else branch and return false so the
                    // WebView loads them.
                    if (!UrlChecks.shouldLoadInWebView(url)) {
                        browserFallback = IntentBuilder.normalizeUri(url);
                        urlStr = browserFallback.toString();
                        Context context = view.getContext();
                        try {
                            IntentLauncher.openUrl(context, urlStr);
                        }
                        catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        lastUrl = urlStr;
                    }
                    else {
                        lastUrl = urlToLoad;
                        handled = false;
                    }
                }
                catch (Exception e) {
                    // The catch chooses a message: the reformatted display URL for WebView-bound
                    // links, the normalized form if one was built, otherwise the original. handled
                    // stays true on every path, so the failed URL is never loaded.
                    if (UrlChecks.shouldLoadInWebView(url)) {
                        final String problem = UrlChecks.getDisplayUrl(url);
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlChecks.formatDisplayUrl(problem)), Toast.LENGTH_SHORT).show();
                        lastUrl = urlToLoad;
                    }
                    else if (browserFallback != null) {
                        final String problem = UrlChecks.getDisplayUrl(browserFallback);
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, problem), Toast.LENGTH_SHORT).show();
                        lastUrl = urlStr;
                    }
                    else {
                        final String problem = UrlChecks.getDisplayUrl(url);
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, problem), Toast.LENGTH_SHORT).show();
                        lastUrl = urlToLoad;
                    }
                }
            }
            else if ("file:///android_asset/webkit/".equals(urlToLoad)) {
                // The bare WebKit asset directory is left for the WebView to load, and lastUrl
                // keeps its previous value.
                handled = false;
            }
            else if ("about:blank".equalsIgnoreCase(urlToLoad)) {
                // A blank page replays the last URL, handing special schemes back to this method.
                final Uri lastUri = Uri.parse(lastUrl);
                if (lastUri != null) {
                    final String lastUrlScheme = lastUri.getScheme();
                    if ("mivorio".equals(lastUrlScheme) || "tel".equals(lastUrlScheme) || "mailto".equals(lastUrlScheme)
                            || "geo".equals(lastUrlScheme) || "market".equals(lastUrlScheme) || "vnd.youtube".equals(lastUrlScheme)) {
                        replayLastUrl = true;
                    }
                }
                // Replaying through handleUrl sends a remembered tel, mailto, geo, market,
                // vnd.youtube or mivorio link back to its scheme branch, which launches the
                // external app again instead of showing a blank page. Any other remembered URL is
                // loaded into the WebView.
                if (replayLastUrl) {
                    handleUrl(view, lastUri);
                }
                else {
                    // A remembered ordinary page is reloaded directly, while handled stays true so
                    // the blank page itself is cancelled.
                    view.loadUrl(lastUrl);
                }
            }
            else {
                // Reached only when handleExternalLinks is false: any remaining URL is remembered
                // and loaded by the WebView.
                lastUrl = urlToLoad;
                handled = false;
            }
            return handled;
        }

        /**
         * Records the URI as lastUrl before trying, so a later blank page can replay it even when
         * this launch failed. Any exception while starting the activity is caught, and the
         * errorMessage toast is shown unless the resource id is 0. The result reports whether
         * startActivity returned normally.
         */
        private boolean launchIntent(String action, Uri uri, @StringRes int errorMessage) {
            boolean launched;
            lastUrl = uri.toString();
            try {
                Intent i = new Intent(action, uri);
                startActivity(i);
                launched = true;
            }
            catch (Exception ex) {
                launched = false;
                if (errorMessage != 0) {
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
            return launched;
        }

        /**
         * Read only by the about:blank branch; written by most handleUrl branches, by launchIntent
         * and by the string overload below.
         */
        String lastUrl = "";

        @Override
        public final boolean shouldOverrideUrlLoading(@Nullable WebView view, @Nullable String url) {
            boolean handled;
            if (url == null || url.equals("")) {
                lastUrl = url;
                handled = true;
            }
            else {
                final Uri uri = Uri.parse(url);
                handled = handleUrl(view, uri);
            }
            return handled;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request-based overload hands the request URI straight to handleUrl, so both
            // overloads follow the same routing rules.
            final Uri url = request.getUrl();
            return handleUrl(view, url);
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            loading = true;
            // Swaps the refresh item for the progress layout when the menu already exists.
            showRefreshLoading();
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            loading = false;
            if (refreshItem != null) {
                // Clearing the action view brings back the plain refresh icon.
                refreshItem.setActionView(null);
            }
            // Flushes cookies after each finished load, so cookies a page sets are kept.
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }
    }

    private final class PageChromeClient extends WebChromeClient {
        private PageChromeClient() {
            super();
        }

        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants double the page's estimated size, for example an estimate of 5 MB yields a 10
            // MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if (!geolocationEnabled) {
                // The final false means the WebView does not keep the answer, so the origin is
                // asked again next time.
                callback.invoke(origin, false, false);
            }
            else if ((ContextCompat.checkSelfPermission(Custompage608871.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(Custompage608871.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                // Missing either permission parks the callback and origin until the user answers.
                pendingGeoCallback = callback;
                pendingOrigin = origin;
                // When the system needs no rationale for either permission, the request goes out
                // at once; otherwise a dialog explains first.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(Custompage608871.this, Manifest.permission.ACCESS_FINE_LOCATION) && !ActivityCompat.shouldShowRequestPermissionRationale(Custompage608871.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    // Request code 1 must match the case handled in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(Custompage608871.this, locationPermissions, 1);
                }
                else {
                    final String message = getString(R.string.location_permission_request);
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                            {
                                ActivityCompat.requestPermissions(Custompage608871.this, locationPermissions, 1);
                                return;
                            }
                            case DialogInterface.BUTTON_NEGATIVE: {
                                // Cancel answers the page with a refusal so its location request
                                // completes.
                                pendingGeoCallback.invoke(pendingOrigin, false, false);
                                return;
                            }
                            }
                        }
                    };
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage608871.this);
                    builder.setMessage(message);
                    builder.setPositiveButton(android.R.string.ok, onClickListener);
                    builder.setNegativeButton(android.R.string.cancel, onClickListener);
                    // Dismissing the dialog with back or an outside touch also refuses, so the
                    // WebView's prompt always gets an answer.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            pendingGeoCallback.invoke(pendingOrigin, false, false);
                        }
                    });
                    android.support.v7.app.AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
            else {
                // Both permissions held: allow the origin, without keeping the grant for later
                // sessions.
                callback.invoke(origin, true, false);
            }
        }
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent class names come from a string-array resource rather than code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Calls a public no-argument WebView method by name through reflection; callers use it for
     * onPause and onResume. A method the running platform lacks, or one that throws, is ignored,
     * and nothing happens while webView is null.
     */
    private void callWebView(String methodName) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            }
            catch (NoSuchMethodException e) {
                // Do nothing
            }
            catch (IllegalAccessException e) {
                // Do nothing
            }
            catch (InvocationTargetException e) {
                // Do nothing
            }
        }
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    /**
     * Does nothing before the menu exists; onCreateOptionsMenu applies it later by checking
     * loading.
     */
    protected final void showRefreshLoading() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.refresh_progress);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
        // With nothing pending, case 1 has no break and falls through to default, which passes the
        // result to the base class.
        case 1: {
            // If request is cancelled, the result arrays are empty.
            if (pendingGeoCallback != null && pendingOrigin != null) {
                boolean granted = true;
                if (grantResults.length > 0) {
                    for (int result : grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            granted = false;
                            break;
                        }
                    }
                }
                else {
                    granted = false;
                }
                pendingGeoCallback.invoke(pendingOrigin, granted, false);
                pendingGeoCallback = null;
                pendingOrigin = null;
                return;
            }
            // Nothing pending: fall through to the base class.
        }

        default: {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage608871_activity_title);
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (themeResId == -1) {
            themeResId = ThemeResolver.resolve(this);
        }
        setToolbarTitle(R.string.Custompage608871_activity_title);

        // Must run before any CookieSyncManager.getInstance call in the page callbacks, onPause or
        // onResume.
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new PageChromeClient());

        if  (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new PageWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Web databases are stored under this app's own databases directory.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // On Lollipop and later, mixed content runs in compatibility mode and third-party cookies
        // are accepted for this WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Hide the on screen zoom controls.  The built in zoom controls are independent.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        webView.setDownloadListener(new DownloadListener() {

            // Offers the download to an app that can view its URL and MIME type; if none exists,
            // IntentLauncher opens the URL instead.
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(viewIntent);
                }
                catch(ActivityNotFoundException e) {
                    Context context = webView.getContext();
                    IntentLauncher.openUrl(context, url);
                }
            }
        });

        String navigationPage = "";
        Intent originalIntent = getIntent();
        if (originalIntent != null) {
            // getStringExtra yields null when the extra is absent, which the condition below
            // treats like an empty extra.
            navigationPage = originalIntent.getStringExtra("com.mivorio.dev260217.app397357.NAVIGATION_PAGE");
        }
        // Saved state takes precedence over a navigation-page extra. The extra is used only when
        // there is no saved state, and the configured content loads only on a fresh start without
        // it.
        if (savedInstanceState != null || navigationPage == null || navigationPage.equals("")) {
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            }
            else {
                webView.loadUrl(getString(R.string.Custompage608871_webview_content));
            }
        }
        else {
            // The extra is appended with no separator, so it must carry its own leading slash; for
            // example "/about.html" becomes the asset prefix followed by /about.html.
            String pageToLoad = "file:///android_asset/Custompage608871" + navigationPage;
            webView.loadUrl(pageToLoad);
        }

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // Loads the content ad into the layout's contentAdLayout container.
        AdLoader.load(this, adLayout, AdConfig.Placement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        // Captured so the page callbacks can switch the item's action view; if a page is already
        // loading, the progress view is applied now.
        refreshItem = menu.findItem(R.id.refresh);
        if (loading) {
            showRefreshLoading();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through WebView history first; only with no history left does the activity
		// handle the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
        case R.id.refresh:
            if (webView != null) {
                // Reload is skipped while webView is null, but the item still counts as handled.
                webView.reload();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

	@Override
	protected void onPause() {
        super.onPause();
        // The WebView is paused before cookie syncing stops; onResume restarts both in the same
        // order.
        callWebView("onPause");
        CookieSyncManager.getInstance().stopSync();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The WebView history goes into the same bundle, which onCreate passes to restoreState.
		webView.saveState(outState);
	}

	@Override
	protected void onResume() {
        super.onResume();
        callWebView("onResume");
        CookieSyncManager.getInstance().startSync();
	}

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
