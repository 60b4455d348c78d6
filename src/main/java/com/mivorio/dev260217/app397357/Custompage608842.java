/*
 * Shows one web page in a WebView, loaded from saved state, from an asset path passed as an intent
 * extra, or from a string resource. onCreate configures the WebView and installs two inner
 * clients. The chrome client answers geolocation prompts through Android runtime permissions and
 * raises database quotas. The view client routes each navigation either into the WebView or out to
 * another app by scheme, remembering the last routed URL in lastUrl so an about:blank load can
 * replay it. The pending geolocation callback and origin are shared between the prompt handler,
 * its rationale dialog and onRequestPermissionsResult, linked by request code 1.
 */
package com.mivorio.dev260217.app397357;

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

public class Custompage608842 extends MivorioActivity {
/**
 * Static, so every instance shares it; isParentReachable queries it with this activity and the key
 * "material".
 */
private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

private int pendingRequest = -1;
/**
 * When true, links of other schemes go through UrlChecks.shouldLoadInWebView; when false,
 * handleUrl lets the WebView load them itself, apart from the about:blank replay.
 */
private boolean externalLinksAllowed = true;
/**
 * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it so a menu built
 * during a load still shows the spinner.
 */
private boolean pageLoading = false;
/**
 * While false, onCreate leaves WebView geolocation off and the prompt handler denies every origin
 * at once.
 */
private boolean geolocationEnabled = false;
private boolean zoomEnabled = true;
/**
 * Holds a geolocation request while the user decides; onRequestPermissionsResult answers it and
 * then clears both fields.
 */
private GeolocationPermissions.Callback pendingGeoCallback = null;
private String pendingGeoOrigin = null;

WebView webView;

/**
 * -1 means not yet resolved, so onCreate resolves the theme only once per instance.
 */
int themeResId = -1;

/**
 * Null until onCreateOptionsMenu runs, so the spinner code must check it first.
 */
MenuItem refreshMenuItem;

// Calls a no-argument WebView method by name, ignoring it if unavailable.
private void invokeWebViewMethod(String methodName) {
if (this.webView != null) {
try {
// getMethod finds only public methods, including inherited ones; any lookup or invocation failure
// is swallowed, leaving the WebView unchanged.
WebView.class.getMethod(methodName).invoke(this.webView);
} catch (NoSuchMethodException e) {
} catch (IllegalAccessException e2) {
} catch (InvocationTargetException e3) {
}
}
}

/**
 * Has no effect before the menu exists, which is why onCreateOptionsMenu calls it again when a
 * load is already running.
 */
protected final void startRefreshing() {
if (this.refreshMenuItem != null) {
this.refreshMenuItem.setActionView(R.layout.refresh_progress);
}
}

@Override
protected String getActivityTitleForAnalytics() {
return getString(R.string.Custompage608842_activity_title);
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
return parentChecker.isReachable(this, "material");
}

@Override
protected boolean isToolbarEnabled() {
return true;
}

@Override
public String[] getParentClassNamesArray() {
return getResources().getStringArray(R.array.activity_000_classes);
}

@Override
public void onBackPressed() {
super.onBackPressed();
}

@Override
protected boolean isDetailActivity() {
return false;
}

@Override
public void onCreate(Bundle bundle) {
super.onCreate(bundle);
if (this.themeResId == -1) {
this.themeResId = ThemeResolver.resolve(this);
}
setToolbarTitle(R.string.Custompage608842_activity_title);
// Must run before the CookieSyncManager.getInstance calls in onPause, onResume and onPageFinished,
// which fail without a created instance.
CookieSyncManager.createInstance(this);
this.webView = (WebView) findViewById(R.id.webView1);
this.webView.setWebChromeClient(new AppWebChromeClient());
if (this.geolocationEnabled) {
this.webView.getSettings().setGeolocationEnabled(true);
}
this.webView.setWebViewClient(new AppWebViewClient());
this.webView.getSettings().setJavaScriptEnabled(true);
this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
this.webView.getSettings().setLightTouchEnabled(true);
this.webView.getSettings().setDatabaseEnabled(true);
this.webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
this.webView.getSettings().setDomStorageEnabled(true);
// Mixed-content mode and third-party cookie settings exist only from API 21, so older devices skip
// both.
if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
}
if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
}
// All zoom settings follow zoomEnabled, but the on-screen buttons stay hidden, so zoom works by
// gesture only.
this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
this.webView.getSettings().setDisplayZoomControls(false);
this.webView.getSettings().setSupportZoom(this.zoomEnabled);
this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
this.webView.setDownloadListener(new DownloadListener() {
@Override
public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
// Downloads go to whatever app handles the URL and MIME type; if none exists,
// IntentLauncher.openUrl gets the plain URL instead.
Intent intent = new Intent("android.intent.action.VIEW");
intent.setDataAndType(Uri.parse(url), mimeType);
try {
Custompage608842.this.startActivity(intent);
} catch (ActivityNotFoundException e) {
IntentLauncher.openUrl(Custompage608842.this.webView.getContext(), url);
}
}
});
Intent intent = getIntent();
String page = "";
if (intent != null) {
page = intent.getStringExtra("com.mivorio.dev260217.app397357.NAVIGATION_PAGE");
}
// Saved state takes precedence over the extra. A saved WebView state is restored whether or not a
// page was requested. A fresh start with no extra loads the configured content.
if (bundle != null || page == null || page.equals("")) {
if (bundle != null) {
this.webView.restoreState(bundle);
} else {
this.webView.loadUrl(getString(R.string.Custompage608842_webview_content));
}
} else {
String pageUrl = "file:///android_asset/Custompage608842" + page;
// Any path escaping the asset folder falls back to the configured content instead of failing.
if (staysInAssetFolder(pageUrl)) {
this.webView.loadUrl(pageUrl);
} else {
this.webView.loadUrl(getString(R.string.Custompage608842_webview_content));
}
}
AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
}

// Checks that a file URL points below the app's asset folder.
private static boolean staysInAssetFolder(String url) {
String path = Uri.parse(url).getPath();
if (path == null || !path.startsWith("/android_asset/")) {
return false;
}
// Backslashes are normalized first so both separators are checked;
// "/android_asset/Custompage608842/../x" yields a ".." segment and returns false.
for (String segment : path.replace('\\', '/').split("/")) {
if ("..".equals(segment)) {
return false;
}
}
return true;
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
getMenuInflater().inflate(R.menu.webview_options_menu, menu);
// The item must be stored before startRefreshing, which reads the field.
this.refreshMenuItem = menu.findItem(R.id.refresh);
if (this.pageLoading) {
startRefreshing();
}
return super.onCreateOptionsMenu(menu);
}

@Override
protected void onDestroy() {
super.onDestroy();
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
// Key code 4 is Back; it walks the WebView history first and reaches the default handling only
// when no earlier page exists.
if (keyCode != 4 || !this.webView.canGoBack()) {
return super.onKeyDown(keyCode, keyEvent);
}
this.webView.goBack();
return true;
}

@Override
public boolean onOptionsItemSelected(MenuItem menuItem) {
switch (menuItem.getItemId()) {
case R.id.refresh:
if (this.webView != null) {
this.webView.reload();
}
return true;
default:
return super.onOptionsItemSelected(menuItem);
}
}

@Override
protected void onPause() {
super.onPause();
// Pauses the WebView through reflection and stops cookie syncing; onResume reverses both in the
// same order.
invokeWebViewMethod("onPause");
CookieSyncManager.getInstance().stopSync();
}

@Override
public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
switch (requestCode) {
// Code 1 matches the requestPermissions calls in AppWebChromeClient.
case 1:
if (this.pendingGeoCallback != null && this.pendingGeoOrigin != null) {
boolean allGranted = true;
// Empty results, as when the request is interrupted, count as denial; with {GRANTED, DENIED} the
// loop stops at index 1 and denies.
if (grantResults.length > 0) {
int i = 0;
while (true) {
if (i >= grantResults.length) {
break;
} else if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
allGranted = false;
break;
} else {
i++;
}
}
} else {
allGranted = false;
}
// retain is false, so the WebView asks again on the next prompt; clearing the fields makes a later
// code-1 result fall through to super.
this.pendingGeoCallback.invoke(this.pendingGeoOrigin, allGranted, false);
this.pendingGeoCallback = null;
this.pendingGeoOrigin = null;
return;
}
break;
}
super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
// Saves the WebView history into the same bundle that onCreate passes to restoreState.
this.webView.saveState(bundle);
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
setContentView(R.layout.webview_main);
}

/**
 * Both permissions are requested together, and the prompt handler treats location as granted only
 * when both are.
 */
private static String[] locationPermissions = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

private final class AppWebChromeClient extends WebChromeClient {
private AppWebChromeClient() {
}

@Override
public final void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissions.Callback callback) {
if (Custompage608842.this.geolocationEnabled) {
boolean granted = android.support.v4.content.ContextCompat.checkSelfPermission(Custompage608842.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED && android.support.v4.content.ContextCompat.checkSelfPermission(Custompage608842.this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
if (granted) {
callback.invoke(origin, true, false);
return;
}
// Stored before asking because the answer arrives later, in the dialog listeners or
// onRequestPermissionsResult.
Custompage608842.this.pendingGeoCallback = callback;
Custompage608842.this.pendingGeoOrigin = origin;
// A rationale dialog appears only when the system asks for one; otherwise the permission request
// goes out directly.
if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage608842.this, "android.permission.ACCESS_FINE_LOCATION") || ActivityCompat.shouldShowRequestPermissionRationale(Custompage608842.this, "android.permission.ACCESS_COARSE_LOCATION")) {
String locationPermissionRequestMessage = Custompage608842.this.getString(R.string.location_permission_request);
DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
@Override
public final void onClick(DialogInterface dialogInterface, int which) {
// -2 is the negative button and denies at once; -1 is the positive button and starts the system
// request, answered in onRequestPermissionsResult.
switch (which) {
case -2:
Custompage608842.this.pendingGeoCallback.invoke(Custompage608842.this.pendingGeoOrigin, false, false);
return;
case -1:
ActivityCompat.requestPermissions(Custompage608842.this, locationPermissions, 1);
return;
default:
return;
}
}
};
// Dismissing the dialog by Back or an outside tap denies, just like the negative button.
DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
@Override
public final void onCancel(DialogInterface dialogInterface) {
Custompage608842.this.pendingGeoCallback.invoke(Custompage608842.this.pendingGeoOrigin, false, false);
}
};
new android.support.v7.app.AlertDialog.Builder(Custompage608842.this).setMessage(locationPermissionRequestMessage).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
return;
}
ActivityCompat.requestPermissions(Custompage608842.this, locationPermissions, 1);
return;
}
callback.invoke(origin, false, false);
}

@Override
public final void onExceededDatabaseQuota(String url, String name, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
// Doubles the estimate, so a 3 MB estimated database is granted a 6 MB quota.
quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
}
}

private final class AppWebViewClient extends WebViewClient {
/**
 * Starts empty and records each routed URL, or its normalized form, for the about:blank replay.
 */
String lastUrl;

private AppWebViewClient() {
this.lastUrl = "";
}

@Override
public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
// Returning true stops the WebView from loading a null or empty URL.
if (url == null || url.equals("")) {
this.lastUrl = url;
return true;
}
return handleUrl(webView, Uri.parse(url));
}

@Override
@TargetApi(24)
public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
Uri requestUri = webResourceRequest.getUrl();
return handleUrl(webView, requestUri);
}

/**
 * Returns true when the navigation is handled here or elsewhere and false when the WebView should
 * load it.
 */
private boolean handleUrl(WebView webView, Uri uri) {
boolean isHandledScheme;
Uri externalUri = null;
String scheme = uri.getScheme();
String url = uri.toString();
if (UrlChecks.isInternalUri(uri)) {
if (!IntentLauncher.openInternalUri(Custompage608842.this, uri)) {
// A duration of 0 is the short toast; the navigation is consumed whether or not the internal open
// succeeds.
Toast.makeText(Custompage608842.this.getApplicationContext(), Custompage608842.this.getString(R.string.failed_to_open_url, new Object[]{UrlChecks.getDisplayUrl(uri)}), 0).show();
}
this.lastUrl = uri.toString();
return true;
} else if ("tel".equals(scheme)) {
// launchIntent records lastUrl and shows the given message when no app accepts the intent.
launchIntent("android.intent.action.DIAL", IntentBuilder.addFlags(uri, IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.REMOVE_WHITE_SPACE | IntentBuilder.DECODE), R.string.dialer_not_available);
return true;
} else {
if ("mailto".equals(scheme)) {
launchIntent("android.intent.action.VIEW", IntentBuilder.addFlags(uri, IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.DECODE), R.string.no_email_clients_configured);
return true;
} else if ("geo".equals(scheme)) {
launchIntent("android.intent.action.VIEW", IntentBuilder.addFlags(uri, IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.DECODE), R.string.no_app_found_to_open_map_location);
return true;
} else {
if ("market".equals(scheme)) {
launchIntent("android.intent.action.VIEW", IntentBuilder.addFlags(uri, IntentBuilder.MARKET_FLAGS | IntentBuilder.ENCODE | IntentBuilder.REMOVE_WHITE_SPACE | IntentBuilder.DECODE), R.string.no_app_found_to_open_market_link);
return true;
} else if ("vnd.youtube".equals(scheme)) {
launchIntent("android.intent.action.VIEW", IntentBuilder.normalizeUri(uri), R.string.no_app_found_to_open_url);
return true;
} else {
if (!Custompage608842.this.externalLinksAllowed) {
if ("file:///android_asset/webkit/".equals(url)) {
return false;
}
if ("about:blank".equalsIgnoreCase(url)) {
// Replays the last link when it was handed to another app.
Uri lastUri = Uri.parse(this.lastUrl);
if (lastUri != null) {
String lastScheme = lastUri.getScheme();
// A last URL with one of these schemes goes through handleUrl again, for example "tel:123" reopens
// the dialer; any other is reloaded in the WebView.
if ("mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme)) {
isHandledScheme = true;
} else {
isHandledScheme = false;
}
} else {
isHandledScheme = false;
}
if (isHandledScheme) {
handleUrl(webView, lastUri);
} else {
webView.loadUrl(this.lastUrl);
}
return true;
} else {
this.lastUrl = url;
return false;
}
}
// Only the shouldLoadInWebView branch sets this, so every other path consumes the navigation.
boolean loadInWebView = false;
try {
// External links are normalized before opening, and lastUrl records the normalized form.
if (!UrlChecks.shouldLoadInWebView(uri)) {
externalUri = IntentBuilder.normalizeUri(uri);
String externalUrl = externalUri.toString();
try {
IntentLauncher.openUrl(webView.getContext(), externalUrl);
} catch (ActivityNotFoundException e) {
Toast.makeText(Custompage608842.this.getApplicationContext(), R.string.no_app_found_to_open_url, 0).show();
}
this.lastUrl = externalUrl;
} else {
this.lastUrl = url;
loadInWebView = true;
}
} catch (Exception e2) {
if (UrlChecks.shouldLoadInWebView(uri)) {
Toast.makeText(Custompage608842.this.getApplicationContext(), Custompage608842.this.getString(R.string.failed_to_open_url, new Object[]{UrlChecks.formatDisplayUrl(UrlChecks.getDisplayUrl(uri))}), 0).show();
this.lastUrl = url;
} else if (externalUri != null) {
Toast.makeText(Custompage608842.this.getApplicationContext(), Custompage608842.this.getString(R.string.failed_to_open_url, new Object[]{UrlChecks.getDisplayUrl(externalUri)}), 0).show();
this.lastUrl = externalUri.toString();
} else {
Toast.makeText(Custompage608842.this.getApplicationContext(), Custompage608842.this.getString(R.string.failed_to_open_url, new Object[]{UrlChecks.getDisplayUrl(uri)}), 0).show();
this.lastUrl = url;
}
}
// Equivalent to !loadInWebView.
return true ^ loadInWebView;
}
}
}
}

/**
 * Records lastUrl before starting, so the about:blank replay can retry a link whose launch failed;
 * an errorMessageId of 0 suppresses the toast.
 */
private boolean launchIntent(String action, Uri uri, int errorMessageId) {
boolean launched;
this.lastUrl = uri.toString();
try {
Custompage608842.this.startActivity(new Intent(action, uri));
launched = true;
} catch (Exception e) {
if (errorMessageId != 0) {
Toast.makeText(Custompage608842.this.getApplicationContext(), errorMessageId, 0).show();
}
launched = false;
}
return launched;
}

@Override
public final void onPageFinished(WebView webView, String url) {
Custompage608842.this.pageLoading = false;
if (Custompage608842.this.refreshMenuItem != null) {
// Removing the action view restores the normal refresh icon; cookies are then synced so the
// finished page's cookies persist.
Custompage608842.this.refreshMenuItem.setActionView(null);
}
CookieSyncManager.getInstance().sync();
}

@Override
public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
Custompage608842.this.pageLoading = true;
Custompage608842.this.startRefreshing();
}

@Override
public final void onLoadResource(WebView webView, String url) {
}

/**
 * Defers to the default, so every request loads normally.
 */
@Override
public final WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
return super.shouldInterceptRequest(webView, url);
}

/**
 * Load errors are not reported to the user by this screen.
 */
@Override
public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
}
}
}
