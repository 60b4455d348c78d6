/*
 * An Android screen that shows a bundled or configured web page in a WebView and decides where
 * each link goes. onCreate configures the WebView and picks the first page: an asset path from the
 * intent extra, then restored history, then a default address from a string resource.
 * UrlClient.handleUrl lets the WebView load ordinary pages and hands dial, mail, map, store and
 * video links to other apps, recording lastUrl so an about:blank navigation can be redirected.
 * ChromeClient and onRequestPermissionsResult share pendingGeoCallback and pendingOrigin to answer
 * a page's location request once the runtime permission dialog returns. Page start and finish
 * callbacks toggle a progress view on the refresh menu item.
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

public class Custompage608883 extends MivorioActivity {

	WebView webView;
	MenuItem refreshItem;
	/**
	 * -1 means no theme has been resolved yet, so onCreate resolves it once.
	 */
	int themeResId = -1;
	private int lastState = -1;
	/**
	 * While true, handleUrl takes its external-browser branch for every URL that no earlier scheme
	 * check matched. The webkit-asset and about:blank branches after it are reached only when this
	 * is false.
	 */
	private boolean openExternally = true;
	/**
	 * Set by onPageStarted and cleared by onPageFinished. onCreateOptionsMenu reads it so that a
	 * menu built in the middle of a load still shows the spinner.
	 */
	private boolean pageLoading = false;
	/**
	 * This is only set here, so onCreate leaves WebView geolocation off and ChromeClient refuses
	 * every location prompt.
	 */
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	/**
	 * Holds the WebView's location callback and origin while the runtime permission is being
	 * asked, so the answer can be given later from the dialog or from onRequestPermissionsResult.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingOrigin = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Remember the theme we were started in.
		if (themeResId == -1)
			themeResId = ThemeResolver.resolve(this);

		// Set the title
		this.setToolbarTitle(R.string.Custompage608883_activity_title);

		// Create the cookie sync manager
		CookieSyncManager.createInstance(this);

		// Set up the webview
		webView = (WebView) findViewById(R.id.webView1);

		webView.setWebChromeClient(new ChromeClient());

		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}

		webView.setWebViewClient(new UrlClient());

		webView.getSettings().setJavaScriptEnabled(true);

		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		webView.getSettings().setLightTouchEnabled(true);

		webView.getSettings().setDatabaseEnabled(true);
		// Web SQL databases are stored under the app's own data directory.
		webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");

		webView.getSettings().setDomStorageEnabled(true); // Enable local
															// storage

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Mixed content and third-party cookie settings exist only from API 21, hence the
			// version guard.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		// ECLAIR_MR1 is API 7, so plugins are switched on for API 8 and above.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// zoom
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// Pinch zoom follows zoomEnabled, but the on-screen zoom buttons are always hidden.
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Downloads are not saved by the WebView. The URL is offered to an app that views its MIME
		// type, and if no such app exists it falls back to opening the plain URL.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String urlString, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(urlString);
				intent.setDataAndType(uri, mimetype);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					IntentLauncher.openUrl(webView.getContext(), urlString);
				}
			}
		});

		// getStringExtra returns null when the extra is absent, which the null check below
		// handles.
		String startUrl = "";

		// If we were started with a requested url, add that
		Intent intent = getIntent();
		if (intent != null) {
			startUrl = intent.getStringExtra("com.mivorio.dev260217.app397357.NAVIGATION_PAGE");
		}

		// If we were started with an intent and have no saved state, then
		// load the url for that intent
		if (savedInstanceState == null && startUrl != null && !startUrl.equals("")) {
			String url = "file:///android_asset/Custompage608883" + startUrl;
			webView.loadUrl(url);
		}

		// Otherwise, use the saved state
		else if (savedInstanceState != null) {
			// On recreation the saved WebView history wins, and the intent extra is ignored.
			webView.restoreState(savedInstanceState);
		}

		// Use the default webpage
		else {
			webView.loadUrl(getString(R.string.Custompage608883_webview_content));
		}

		// Set up ads
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.load(this, adLayout, AdConfig.Placement.CONTENT);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Call the webview pause and stop its cookie sync
		invokeWebViewMethod("onPause");
		// Cookie syncing stops while paused and restarts in onResume, so syncing runs only while
		// the screen is in the foreground.
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Call the webview resume and start its cookie sync
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage608883_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Custom Page";
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	private static ParentChecker parentChecker = new ParentChecker();

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	// WebChromeClient extensions -------------------------------------------

	private final class ChromeClient extends WebChromeClient {

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier,
				long currentQuota, long estimatedSize,
				long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the size the page estimates it needs, for example 10 MB for an estimate
			// of 5 MB.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				// Both fine and coarse location must already be granted to allow the page at once.
				// The final false in invoke means the choice is not remembered, so the page will
				// prompt again next time.
				if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage608883.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
						&& android.support.v4.content.ContextCompat.checkSelfPermission(Custompage608883.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					// Already granted
					callback.invoke(origin, true, false);
				}
				else {
					// Permission must be requested
					pendingGeoCallback = callback;
					// Stored so that the dialog listeners or onRequestPermissionsResult can answer
					// this origin after the asynchronous prompt.
					pendingOrigin = origin;

					// Should we show an explanation?
					if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage608883.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
							ActivityCompat.shouldShowRequestPermissionRationale(Custompage608883.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						// Show an explanation
						String message = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int button) {
								switch(button) {
									case DialogInterface.BUTTON_POSITIVE:
										// User accepted
										ActivityCompat.requestPermissions(Custompage608883.this, locationPermissions, 1);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										// User rejected
										pendingGeoCallback.invoke(pendingOrigin, false, false);
										break;
								}
							}
						};
						// Dismissing the dialog with back or by touching outside it is treated as
						// a refusal.
						DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialogInterface) {
								// User rejected
								pendingGeoCallback.invoke(pendingOrigin, false, false);
							}
						};

						android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage608883.this);
						// Both buttons share one listener, which tells them apart by the button
						// constant.
						builder.setMessage(message).setPositiveButton(android.R.string.ok, onClick).setNegativeButton(android.R.string.cancel, onClick).setOnCancelListener(onCancel).create().show();
					}
					else {
						// No explanation needed; request the permission
						ActivityCompat.requestPermissions(Custompage608883.this, locationPermissions, 1);
					}
				}
			}
			else {
				// Location permission will not be granted
				callback.invoke(origin, false, false);
			}
		}
	}

	/**
	 * Both entries must be granted for the page to get location, so their order does not matter.
	 */
	private static String[] locationPermissions = new String[]{
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION
	};

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// Only requests that arrive while a location callback is pending are handled here.
			// Without a pending callback, control falls through to the default case.
			case 1:
				// Respond to an Android permission dialog response
				if (pendingGeoCallback != null && pendingOrigin != null) {
					// Respond to request for geolocation permission
					boolean accepted = false;
					// An empty result array, which is what an interrupted request returns, leaves
					// accepted false.
					if (grantResults.length > 0) {
						accepted = true;    // We will accept if all permissions requested were granted
						for (int result : grantResults) {
							if (result != PackageManager.PERMISSION_GRANTED) {
								accepted = false;
								break;
							}
						}
					}
					pendingGeoCallback.invoke(pendingOrigin, accepted, false);
					// Clearing the pending state keeps a later permission result from answering
					// the same page twice.
					pendingGeoCallback = null;
					pendingOrigin = null;
					break;
				}
				// No pending geolocation request; fall through to the default handling
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	// WebViewClient extensions -------------------------------------------

	private final class UrlClient extends WebViewClient {

		/**
		 * The last URL this client handled. The about:blank branch reopens it instead of showing a
		 * blank page.
		 */
		String lastUrl = "";

		/**
		 * Returns true when the URL has been dealt with here and the WebView must not load it, and
		 * false to let the WebView load it. Checks run in order: internal URIs, then each app
		 * scheme, then the openExternally branch.
		 */
		private boolean handleUrl(WebView view, Uri url) {
			boolean result = true;

			String scheme = url.getScheme();
			String urlString = url.toString();

			if (UrlChecks.isInternalUri(url)) {
				if (!IntentLauncher.openInternalUri(Custompage608883.this, url)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlChecks.getDisplayUrl(url)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = url.toString();
			}
			else if ("tel".equals(scheme)) {
				// Phone numbers also have whitespace stripped before they are passed to the
				// dialer.
				Uri clean = IntentBuilder.addFlags(url, IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.REMOVE_WHITE_SPACE | IntentBuilder.DECODE);
				startUrlIntent(Intent.ACTION_DIAL, clean, R.string.dialer_not_available);
			}
			else if ("mailto".equals(scheme)) {
				Uri clean = IntentBuilder.addFlags(url, IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.DECODE);
				startUrlIntent(Intent.ACTION_VIEW, clean, R.string.no_email_clients_configured);
			}
			else if ("geo".equals(scheme)) {
				Uri clean = IntentBuilder.addFlags(url, IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.DECODE);
				startUrlIntent(Intent.ACTION_VIEW, clean, R.string.no_app_found_to_open_map_location);
			}
			else if ("market".equals(scheme)) {
				// Store links use MARKET_FLAGS instead of BASE_FLAGS and also drop whitespace.
				Uri clean = IntentBuilder.addFlags(url, IntentBuilder.MARKET_FLAGS | IntentBuilder.ENCODE | IntentBuilder.REMOVE_WHITE_SPACE | IntentBuilder.DECODE);
				startUrlIntent(Intent.ACTION_VIEW, clean, R.string.no_app_found_to_open_market_link);
			}
			else if ("vnd.youtube".equals(scheme)) {
				Uri clean = IntentBuilder.normalizeUri(url);
				startUrlIntent(Intent.ACTION_VIEW, clean, R.string.no_app_found_to_open_url);
			}
			else if (openExternally) {
				// Capture external url requests (ex. click a link, or javascript
				// window.open() call)
				Uri extUrl = null;
				String newUrl = null;
				try {
					// If the url scheme is not one that the web view can handle,
					// launch an external browser.
					if (UrlChecks.shouldLoadInWebView(url)) {
						lastUrl = urlString;
						result = false;
					}
					else {
						extUrl = IntentBuilder.normalizeUri(url);
						newUrl = extUrl.toString();
						try {
							IntentLauncher.openUrl(view.getContext(), newUrl);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
						}
						lastUrl = newUrl;
					}
				} catch (Exception e) {
					// Scrubbing or opening the URL failed; report the URL that could not be opened.
					if (UrlChecks.shouldLoadInWebView(url)) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlChecks.formatDisplayUrl(UrlChecks.getDisplayUrl(url))), Toast.LENGTH_SHORT).show();
						lastUrl = urlString;
					}
					else if (extUrl != null) {
						// URL was scrubbed; report the scrubbed URL
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlChecks.getDisplayUrl(extUrl)), Toast.LENGTH_SHORT).show();
						lastUrl = newUrl;
					}
					else {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlChecks.getDisplayUrl(url)), Toast.LENGTH_SHORT).show();
						lastUrl = urlString;
					}
				}
			} else if ("file:///android_asset/webkit/".equals(urlString)) {
				// The webkit asset directory is the one file URL that loads in the WebView on this
				// path.
				result = false;
			} else if ("about:blank".equalsIgnoreCase(urlString)) {
				// Reopen the last URL instead of loading the blank page.
				Uri url1 = Uri.parse(lastUrl);
				boolean reopen = false;
				if (url1 != null) {
					String scheme1 = url1.getScheme();
					if ("mivorio".equals(scheme1) ||
							"tel".equals(scheme1) ||
							"mailto".equals(scheme1) ||
							"geo".equals(scheme1) ||
							"market".equals(scheme1) ||
							"vnd.youtube".equals(scheme1))
						reopen = true;
				}
				if (reopen)
					handleUrl(view, url1);
				else
					view.loadUrl(lastUrl);
			}
			else {
				// Any other URL is loaded by the WebView and recorded.
				lastUrl = urlString;
				result = false;
			}

			return result;
		}

		/**
		 * Records lastUrl before launching so that about:blank recovery can fire the same intent
		 * again. Returns whether an activity started, and an errorMessageId of 0 suppresses the
		 * failure toast.
		 */
		private boolean startUrlIntent(String action, Uri url, int errorMessageId) {
			boolean result = false;
			lastUrl = url.toString();
			try {
				// Pass to system
				Intent intent = new Intent(action, url);
				startActivity(intent);
				result = true;
			}
			catch (Exception e) {
				// Show an error
				if (errorMessageId != 0)
					Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
			}
			return result;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
			boolean result;
			// A null or empty URL is consumed without loading anything.
			if (urlString == null || urlString.equals("")) {
				// Do not load an empty URL
				result = true;
				lastUrl = urlString;
			}
			else {
				result = handleUrl(view, Uri.parse(urlString));
			}

			return result;
		}

		/**
		 * On API 24 and above the WebView calls this overload, which skips the empty-URL check and
		 * goes straight to handleUrl.
		 */
		@TargetApi(24)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return handleUrl(view, request.getUrl());
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Clearing the action view puts the normal refresh icon back. The sync then writes the
			// session's cookies to persistent storage.
			pageLoading = false;
			if (refreshItem != null) {
				refreshItem.setActionView(null);
			}
			CookieSyncManager.getInstance().sync();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			pageLoading = true;
			updateRefreshItem();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}
	}

	/**
	 * Looks up a public no-argument WebView method by name and calls it through reflection. If the
	 * method is missing or the call fails, the error is ignored and the lifecycle callback carries
	 * on.
	 */
	private void invokeWebViewMethod(String name) {
		if (webView != null) {
			try {
				WebView.class.getMethod(name).invoke(webView);
			} catch (NoSuchMethodException ex) {

			} catch (IllegalAccessException e) {

			} catch (InvocationTargetException e) {

			}
		}
	}

	protected final void updateRefreshItem() {
		if (refreshItem != null) {
			// Swaps the refresh icon for a progress layout until onPageFinished clears it.
			refreshItem.setActionView(R.layout.refresh_progress);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back first walks the WebView's own history. The activity handles back only when there is
		// no earlier page.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			result = true;
		}
		else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	// Add our content to the current menu.
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// The item is kept so the page callbacks can change it. If a load began before the menu
		// existed, the spinner is applied now.
		refreshItem = menu.findItem(R.id.refresh);
		if (pageLoading) {
			updateRefreshItem();
		}
		return super.onCreateOptionsMenu(menu);
	}

	// Handle anything this activity has added to the menu.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    // Reloading triggers onPageStarted, which shows the spinner again.
                    webView.reload();
                }
                result = true;
                break;
            // Process other options by default
            default:
                result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the WebView history that onCreate restores, before any requested page.
		super.onSaveInstanceState(outState);
		webView.saveState(outState);
	}

}
