/*
 * Shows a WebView screen whose first page comes from one of three places: an asset path built from
 * a navigation-page extra, saved WebView state, or a string resource. onCreate configures the
 * WebView and installs three handlers: a chrome client for database quota and geolocation prompts,
 * a view client that sends every navigation through handleUrl, and a download listener that hands
 * files to other apps. If geolocation is on and runtime permission is missing, the WebView
 * callback waits in pendingGeoCallback and pendingGeoOrigin until onRequestPermissionsResult
 * answers request code 1. The view client sets pageLoading, which onCreateOptionsMenu reads so the
 * refresh item can show progress.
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

/**
 * A custom page that displays web content in a WebView.
 */
public class Custompage608868 extends MivorioActivity {
	/**
	 * Static, so every instance shares one checker; isParentReachable queries it with "material".
	 */
	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
	/**
	 * -1 marks an unresolved theme; onCreate resolves it only while it still holds -1.
	 */
	int themeResId = -1;
	private int pendingIndex = -1;
	/**
	 * While true, the external-link block in handleUrl returns on every path, so the webkit-asset
	 * and about:blank checks after it run only when this is false.
	 */
	private boolean externalLinksEnabled = true;

	/**
	 * The null check covers a page that starts loading before the options menu exists;
	 * onCreateOptionsMenu repeats the call later if pageLoading is still true, and onPageFinished
	 * clears the action view.
	 */
	protected final void updateRefreshMenuItem() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(R.layout.refresh_progress);
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return this.getString(((R.string.Custompage608868_activity_title)));
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Custom Page";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	WebView webView;
	MenuItem refreshMenuItem;
	/**
	 * Written by the view client on page start and finish, and read when the menu is created.
	 */
	private boolean pageLoading = false;
	/**
	 * While false, geolocation stays off in the settings and every prompt is denied in the chrome
	 * client.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * One flag drives built-in zoom, zoom support, overview mode and wide viewport together.
	 */
	private boolean zoomEnabled = true;

	@Override
	public String[] getParentClassNamesArray() {
		return this.getResources().getStringArray(((R.array.activity_000_classes)));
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

	/**
	 * Looks up a public no-argument WebView method by name and calls it; lookup, access and
	 * invocation failures are all swallowed, so a method that is absent does nothing.
	 */
	private void invokeWebViewMethod(String name) {
		if (webView != null) {
			try {
				WebView.class.getMethod(name).invoke(webView);
			} catch (NoSuchMethodException ignored) {

			} catch (IllegalAccessException ignored) {

			} catch (InvocationTargetException ignored) {

			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
		public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(themeResId == -1) {
			themeResId = ThemeResolver.resolve(this);
		}
		//Applies the toolbar title
		this.setToolbarTitle(R.string.Custompage608868_activity_title);

		// The sync manager instance must exist before getInstance is used in onPause, onResume and
		// onPageFinished.
		CookieSyncManager.createInstance(this);

		webView = (WebView) this.findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeWebClient());
		if (geolocationEnabled) { // if geolocation is used
			//Enable geolocation
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new UrlWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		/* Enable the web database. */
		webView.getSettings().setDatabaseEnabled(true);
		// The path sits under the app's private data folder; for this package it gives
		// "/data/data/com.mivorio.dev260217.app397357/databases/".
		String databasePath = "/data/data/" + this.getPackageName() + "/databases/";
		webView.getSettings().setDatabasePath(databasePath);
		// Enable DOM storage
		webView.getSettings().setDomStorageEnabled(true);
		// So HTTP and HTTPS can work together
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Mixed-content mode and the third-party cookie setting exist only from Lollipop,
			// hence the version guard.
			webView.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView,
					true);
		}
		// Plugin state is set only above ECLAIR_MR1, that is, API 8 and later.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		// Zoom support
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// Hide the on-screen zoom controls.
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Each download becomes an ACTION_VIEW intent carrying the URL and the server's MIME type;
        // if no activity accepts that pair, the plain URL is opened through IntentLauncher.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                // set intent datatype and put url to it
                i.setDataAndType(Uri.parse(url), mimetype);

                try {
                    startActivity(i);
                } catch (ActivityNotFoundException ex) {
                    // Fall back to opening the URL
					IntentLauncher.openUrl(webView.getContext(), url);
                }
            }
        });

		//Implements the sub-pages embedded in the webView.
		String navpage = "";

		Intent intent = this.getIntent();
		if (intent != null) {
			navpage = intent.getStringExtra("com.mivorio.dev260217.app397357.NAVIGATION_PAGE");

		}

		if (savedInstanceState == null && navpage != null && !navpage.equals("")) {
			String url = "file:///android_asset/Custompage608868" + navpage;
			webView.loadUrl(url);
		}else if (savedInstanceState != null) {
			// Saved WebView history is restored before any navigation page that was requested.
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(this.getString(R.string.Custompage608868_webview_content));
		}

		// Load Ads
		LinearLayout adLayout = (LinearLayout) this.findViewById(R.id.contentAdLayout);
		// Ads go into the layout's content ad container at the CONTENT placement.
		AdLoader.load(this, adLayout, AdConfig.Placement.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(((R.menu.webview_options_menu)), menu);
		// Kept so the view client's page callbacks can swap the item's action view.
		this.refreshMenuItem = menu.findItem(((R.id.refresh)));
		if (pageLoading) {
			this.updateRefreshMenuItem();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks WebView history; the default key handling runs only when there is no
		// page to return to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case ((R.id.refresh)):
			if (webView != null) {
				webView.reload();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The WebView is paused through reflection before cookie syncing stops; onResume does the
		// mirror steps.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}

	/**
	 * Both location permissions are always requested together under request code 1.
	 */
	private static String[] locationPermissions = {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION };

	private final class ChromeWebClient extends WebChromeClient {

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimate, so an estimatedSize of 5,000,000 bytes gives a quota of
			// 10,000,000.
			quotaUpdater.updateQuota(2 * estimatedSize);
		}
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				// The origin is allowed only when both fine and coarse location are granted; the
				// final false means the answer is not retained.
				if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage608868.this,
						Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
					android.support.v4.content.ContextCompat.checkSelfPermission(Custompage608868.this,
							Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					// Permission is already available
					callback.invoke(origin, true, false);
				} else {
					// Permission not granted yet
					pendingGeoCallback = callback;
					// The callback and origin are kept so the permission result or the dialog can
					// answer the WebView later.
					pendingGeoOrigin = origin;

					// Are we showing rationale (user denied earlier)
					if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage608868.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
						ActivityCompat.shouldShowRequestPermissionRationale(Custompage608868.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						// Show rationale dialog
						String message = getString(R.string.location_permission_request);

						DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										// OK sends the real permission request, and its answer
										// arrives in onRequestPermissionsResult.
										ActivityCompat.requestPermissions(Custompage608868.this,
												locationPermissions,
												1);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										// Cancel denies the pending origin at once.
										pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
										break;
								}
							}
						};

						// Dismissing the dialog by back or an outside tap also denies, so the
						// WebView is not left waiting.
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}
						};

						new android.support.v7.app.AlertDialog.Builder(Custompage608868.this)
								.setMessage(message)
								.setPositiveButton(android.R.string.ok, dialogListener)
								.setNegativeButton(android.R.string.cancel, dialogListener)
								.setOnCancelListener(cancelListener)
								.create()
								.show();
					} else {
						// Request permission
						ActivityCompat.requestPermissions(Custompage608868.this,
								locationPermissions,
								1); // 1 is used as geo request code
					}
				}
			} else {
				// With geolocation off, every origin is refused at once.
				callback.invoke(origin, false, false);
			}
		}
	}

	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1: // Location permission request code
				if (pendingGeoCallback != null && pendingGeoOrigin != null) {
					// Access is granted only when the result array is non-empty and every entry is
					// granted: [GRANTED, DENIED] gives false, and an empty array from an
					// interrupted request also gives false.
					boolean granted = grantResults.length > 0;
					for (int r : grantResults) {
						if (r != PackageManager.PERMISSION_GRANTED) {
							granted = false;
							break;
						}
					}
					pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
					// Cleared after use so a later code-1 result with nothing pending goes to the
					// superclass.
					pendingGeoCallback = null;
					pendingGeoOrigin = null;
					// The break sits inside the if; with nothing pending, case 1 falls through to
					// default.
					break;
				}
				// No pending request: let the superclass handle it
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
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves history that onCreate hands to restoreState when the activity is recreated.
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
		this.setContentView(((R.layout.webview_main)));
	}

	/** Handles URL's loaded inside WebView */
	private final class UrlWebViewClient extends WebViewClient {

		/**
		 * The last URL handled; the about:blank branch reloads or re-dispatches it.
		 */
		String lastUrl = "";

		/**
		 * Returns true when the URL was dealt with outside the WebView, which stops the load, and
		 * false to let the WebView load it. Checks run in this order: internal URIs, action
		 * schemes, external links, the webkit asset page, about:blank, then the default.
		 */
		private boolean handleUrl(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String urlString = uri.toString();

			// Internal URIs never load in the WebView, even when opening them fails and only a
			// toast appears.
			if (UrlChecks.isInternalUri(uri)) {
				boolean processed = IntentLauncher.openInternalUri(Custompage608868.this, uri);
				if (!processed) {
					String btn = UrlChecks.getDisplayUrl(uri);
					String message = getString(R.string.failed_to_open_url, btn);
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			}

			final boolean phoneLink = "tel".equals(scheme);
			final boolean emailLink = "mailto".equals(scheme);
			final boolean mapLink = "geo".equals(scheme);
			final boolean marketLink = "market".equals(scheme);
			final boolean youtubeLink = "vnd.youtube".equals(scheme);

			// Handle phone links
			if (phoneLink) {
				// Only tel and market links get REMOVE_WHITE_SPACE, and market uses MARKET_FLAGS
				// in place of BASE_FLAGS.
				Uri newUri = IntentBuilder.addFlags(uri, IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.REMOVE_WHITE_SPACE | IntentBuilder.DECODE);
				openIntent(Intent.ACTION_DIAL, newUri, R.string.dialer_not_available);
				return true;
			}

			// Handle email links
			if (emailLink) {
				Uri newUri = IntentBuilder.addFlags(uri, IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.DECODE);
				openIntent(Intent.ACTION_VIEW, newUri, R.string.no_email_clients_configured);
				return true;
			}

			// Handle map locations
			if (mapLink) {
				Uri newUri = IntentBuilder.addFlags(uri, IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.DECODE);
				openIntent(Intent.ACTION_VIEW, newUri, R.string.no_app_found_to_open_map_location);
				return true;
			}

			// Handle Play store links
			if (marketLink) {
				Uri newUri = IntentBuilder.addFlags(uri, IntentBuilder.MARKET_FLAGS | IntentBuilder.ENCODE | IntentBuilder.REMOVE_WHITE_SPACE | IntentBuilder.DECODE);
				openIntent(Intent.ACTION_VIEW, newUri, R.string.no_app_found_to_open_market_link);
				return true;
			}

			// Handle Youtube links
			if (youtubeLink) {
				// YouTube links are normalized instead of being given flags.
				Uri youtubeUri = IntentBuilder.normalizeUri(uri);
				openIntent(Intent.ACTION_VIEW, youtubeUri, R.string.no_app_found_to_open_url);
				return true;
			}

			// Open non-internal URLs outside the WebView.
			if (externalLinksEnabled) {
				// Declared outside the try so the catch can tell whether normalization had already
				// succeeded.
				Uri createdUri = null; // Used for exception handling
				String strUri = null;
				try {
					if (!UrlChecks.shouldLoadInWebView(uri)) {
						createdUri = IntentBuilder.normalizeUri(uri);
						strUri = createdUri.toString();
						try {

							// A missing handler app only shows a toast; the URL still counts as
							// handled, and lastUrl takes the normalized form.
							IntentLauncher.openUrl(view.getContext(), strUri);
						} catch (ActivityNotFoundException ignored) {
							Toast.makeText(getApplicationContext(),
									R.string.no_app_found_to_open_url,
									Toast.LENGTH_SHORT).show();
						}
						lastUrl = strUri;
						return true;
					}
					// Internal URLs are loaded in the WebView
					lastUrl = urlString;
					// Returns false so the WebView itself loads URLs that UrlChecks keeps inside.
					return false;
				} catch (Exception e) {
					// The toast names the formatted original URL if it belongs in the WebView, the
					// normalized URL if normalization succeeded, and otherwise the raw original.
					if (UrlChecks.shouldLoadInWebView(uri)) {
						String btn = UrlChecks.formatDisplayUrl(UrlChecks.getDisplayUrl(uri));
						String message = getString(R.string.failed_to_open_url, btn);
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
						lastUrl = urlString;
					} else if (createdUri != null) {
						String btn = UrlChecks.getDisplayUrl(createdUri);
						String message = getString(R.string.failed_to_open_url, btn);
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
						lastUrl = strUri;
					} else {
						String btn = UrlChecks.getDisplayUrl(uri);
						String message = getString(R.string.failed_to_open_url, btn);
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
						lastUrl = urlString;
					}
					return true;
				}
			}

			// Let the WebView load its own webkit asset page
			if ("file:///android_asset/webkit/".equals(urlString)) {
				return false;
			}

			// On "about:blank", handle or reload the last URL
			if ("about:blank".equalsIgnoreCase(urlString)) {
				// lastUrl is reparsed to decide whether it was an action link or a page.
				Uri lastUri = Uri.parse(lastUrl);
				String lastScheme = null;
				if (lastUri != null) {
					lastScheme = lastUri.getScheme();
				}

				// Action schemes, including "mivorio", go back through handleUrl; anything else is
				// reloaded in the WebView. Both routes report the blank page as handled.
				boolean lastUrlIsActionURL = "mivorio".equals(lastScheme) || "tel".equals(lastScheme)
						|| "mailto".equals(lastScheme) || "geo".equals(lastScheme)
						|| "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme);

				if (lastUrlIsActionURL) {
					handleUrl(view, lastUri);
					return true;
				}
				view.loadUrl(lastUrl);
				return true;
			}

			// By default load URLs in the WebView.
			lastUrl = urlString;
			return false;
		}

		/** Starts an activity for the given action and URI.
		 *  Shows the error message if that fails.
		 */
		private boolean openIntent(String intentAction, Uri uri, int errorMessageId) {
			// Recorded before the attempt, so a following about:blank re-dispatches this URI even
			// if starting it failed.
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(intentAction, uri);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				//Show an error message if we failed
				if (errorMessageId != 0) {
					// Any exception, not just a missing activity, triggers the toast; an id of 0
					// suppresses it.
					Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Clears the loading flag, restores the plain refresh icon and flushes cookies to
			// storage.
			Custompage608868.this.pageLoading = false;
			if (Custompage608868.this.refreshMenuItem != null) {
				Custompage608868.this.refreshMenuItem.setActionView(null);
			}
			CookieSyncManager.getInstance().sync();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap icon) {
			// Setting the flag first means a menu created during the load still shows progress.
			Custompage608868.this.pageLoading = true;
			Custompage608868.this.updateRefreshMenuItem();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {


		}


		@Override
		@SuppressWarnings("deprecation")
		public WebResourceResponse shouldInterceptRequest(WebView view, final String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		@TargetApi(24)
		public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
			// The API 24 overload passes the request's URI straight to handleUrl.
			return handleUrl(webView, request.getUrl());
		}

		@Override
		@SuppressWarnings("deprecation")
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean handled = false;
			// A null or empty URL is not parsed; it is stored as lastUrl and reported as handled,
			// so nothing loads.
			if (url != null && !url.equals("")) {
				handled = handleUrl(view, Uri.parse(url));

			} else {
				lastUrl = url;
				handled = true; // Empty URLs are treated as handled.
			}
			return handled;
		}
	}
}
