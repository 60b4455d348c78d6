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

/**
 * Custom web page activity.
 */
public class Custompage608840 extends MivorioActivity {
	WebView webView;

	MenuItem refreshItem;

	int themeResId = -1;

	private int stateIndex = -1;

		/**
	 * Indicates whether URLs should be opened in an external app.
	 */
	private boolean openExternally = true;

	/**
	 * Indicates whether the web page is currently loading.
	 */
	private boolean loading = false;

	/**
	 * Indicates whether geolocation is enabled.
	 */
	private boolean geolocationEnabled = false;

	/**
	 * Indicates whether zoom is enabled.
	 */
	private boolean zoomEnabled = true;

	/**
	 * Pending callback for deferred geolocation permission.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;

	/**
	 * Pending origin for deferred geolocation permission.
	 */
	private String pendingGeoOrigin = null;

	/**
	 * Request code for geolocation permissions.
	 */
	private static final int GPS_REQUEST_CODE = 1;

	/**
	 * Permissions required for geolocation access.
	 */
	private static String[] locationPermissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION };

	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

	/**
	 * Attempts to invoke a simple no-arg method on the WebView if it exists.
	 */
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				// The method is looked up by name at run time. A missing method, or an exception
				// thrown inside it, is ignored and leaves the WebView as it was.
				WebView.class.getMethod(methodName).invoke(webView);
			} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) {
			}
		}
	}

	protected final void startRefreshAnimation() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.refresh_progress);
		}
	}

	/**
	 * Gets the title of the activity for analytics.
	 */@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage608840_activity_title);
	}

	/**
	 * Gets the type of activity for analytics.
	 */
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
	 * Indicates whether the parent activity is reachable from this activity.
	 */
	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	/**
	 * Handles the back button.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Initializes the activity.
	 * @param savedInstanceState	bundled view state
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
				// Resolved only while the field still holds the -1 sentinel, so a theme already
				// assigned is kept.
				if (themeResId == -1) {
					themeResId = ThemeResolver.resolve(this);
				}

		setToolbarTitle(R.string.Custompage608840_activity_title);

		// The instance must exist before CookieSyncManager.getInstance() is called in onPause,
		// onResume and onPageFinished.
		CookieSyncManager.createInstance(this);
					
		webView = (WebView)findViewById(R.id.webView1);
		
		webView.setWebChromeClient(new ChromeClient());

		// Enable geolocation for WebView if requested.
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		
		webView.setWebViewClient(new PageClient());
		
		// Enable javascript
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
				
		webView.getSettings().setDatabaseEnabled(true);
		// For a package named com.example this gives /data/data/com.example/databases/.
		String databasePath = "/data/data/" + getPackageName() + "/databases/";
		webView.getSettings().setDatabasePath(databasePath);
		
		webView.getSettings().setDomStorageEnabled(true);

		// Use compatibility mode for mixed content on Android 5.0+.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			// Third-party cookies are set per WebView and exist only from API 21, which is why
			// this sits inside the version check.
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		
		// ECLAIR_MR1 is API 7, so plugins are turned on from API 8 upward.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);

		// Configure zoom.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// When zoom is enabled, pinch zoom works but the on-screen zoom buttons stay hidden.
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		// Overview mode and wide viewport follow the zoom flag too, so turning zoom off also
		// changes how the page is first fitted to the screen.
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// A download is offered to an app for its MIME type. If none resolves, the bare URL goes
		// to IntentLauncher.openUrl instead.
		webView.setDownloadListener(new DownloadListener() {
		    @Override
		    public void onDownloadStart(String url, String userAgent,
		            String contentDisposition, String mimetype,
		            long contentLength) {
		        Intent i = new Intent(Intent.ACTION_VIEW);
		        i.setDataAndType(Uri.parse(url), mimetype);

		        try {
		        	startActivity(i);
		        } catch (ActivityNotFoundException e) {
		        	IntentLauncher.openUrl(webView.getContext(), url);
		        }
		    }
		});

		
		String navigationPage = "";
		
		// Load a sub-page from the assets if one was requested.
		Intent intent = getIntent();
		if (intent != null) {
			navigationPage = getIntent().getStringExtra("com.mivorio.dev260217.app397357.NAVIGATION_PAGE");
		}
		
		// Saved state takes precedence over a navigation page, so a recreated activity launched
		// with the extra restores its history instead of reloading that page.
		if (savedInstanceState == null && navigationPage != null && !navigationPage.equals("")) {
			String navigationPageUrl = "file:///android_asset/" + "Custompage608840" + navigationPage;
			webView.loadUrl(navigationPageUrl);
			
		} else {
			// Restore view state or load default content
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				webView.loadUrl(getString(R.string.Custompage608840_webview_content));
			}
		}

		AdLoader.load(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}		



	/**
	 * Creates the option menu.
	 * @param menu		menu to create
	 * @return		result of the super implementation
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the options menu from XML
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// The menu can be created after a load has started. The loading flag lets the animation
		// start now instead of waiting for the next page.
		refreshItem = menu.findItem(R.id.refresh);
		if (loading)
			startRefreshAnimation();

		return super.onCreateOptionsMenu(menu);
	}


	/**
	 * Cleans up the activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Handles the keyDown event for the Android back key.
	 * @param keyCode   id of the key pressed
	 * @param event     key event
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If the key pressed is the Android back key and there is webpage history,
		// move one page back in the history.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
		{
			// Back walks the WebView history first; the activity's own back handling runs only
			// once there is no page to go back to.
			webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Called on item selection from the option menu.
	 * @param item		the selected menu item
	 * @return		true if the event was handled
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case R.id.refresh:
				if (webView != null) {
					webView.reload();
				}
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Pauses the WebView and cookie syncing when the activity leaves the foreground. 
	 */
	@Override
	protected void onPause() {
		super.onPause();
		invokeWebViewMethod("onPause");
		// Pairs with startSync in onResume.
		CookieSyncManager.getInstance().stopSync();
	}

	/**
	 * Handle permission results for geolocation.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// A GPS_REQUEST_CODE result with no stored prompt is passed to super, like any other
			// request code.
			case GPS_REQUEST_CODE: {
				if (pendingGeoCallback != null && pendingGeoOrigin != null) {
					// An empty grantResults counts as denied, because allGranted starts from
					// length > 0 and the loop never runs.
					boolean allGranted = grantResults.length > 0;
					for (int result : grantResults) {
						if (result != PackageManager.PERMISSION_GRANTED) {
							allGranted = false;
							break;
						}
					}
					// The third argument is false, so the WebView does not keep this decision for
					// the origin and may prompt again.
					pendingGeoCallback.invoke(pendingGeoOrigin, allGranted, false);
					// The callback and origin are cleared after one answer, so a later result for
					// the same code cannot answer the page a second time.
					pendingGeoCallback = null;
					pendingGeoOrigin = null;
					break;
				}
				// No pending prompt: fall through to the default handling.
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Resumes the WebView and cookie syncing when the activity returns to the foreground. 
	 */
	@Override
	protected void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
	}

	/**
	 * Called by the system to save the activity's web state.
	 * @param outState  bundled state to save
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The state written here is what onCreate passes to restoreState.
		super.onSaveInstanceState(outState);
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

	/**
	 * Sets the layout of the activity.
	 */
	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	/**
	 * Handles page loading events.
	 */
	private final class PageClient extends WebViewClient {

		/**
		 * Holds the last URL handled or cancelled, and is read when an about:blank load has to be
		 * redirected.
		 */
		String lastUrl = "";
		
		@Override
		public final void onLoadResource(WebView view, String url) {
		}

		@Override
		public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		/**
		 * Gives the host application a chance to take control when a URL is about to be loaded in the current 
		 * WebView. 
		 * @param view		WebView that is initiating the callback
		 * @param url		URL to be loaded
		 * @return		true if WebView should not load the URL; otherwise, false
		 */
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url != null && !url.equals("")) {

				Uri uri = Uri.parse(url);
				return handleUrl(view, uri);

			} else {
				// Empty URL: always return true to cancel it.
				lastUrl = url;
				return true;
			}
		}

		/**
		 * Gives the host application a chance to take control when a URL is about to be loaded in the current 
		 * WebView. 
		 * Used on devices running API 24 and above.
		 * @param view		WebView that is initiating the callback
		 * @param request	Information about the load request..
		 * @return		true if WebView should not load the URL; otherwise, false
		 */
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// On API 24 and above the request's Uri is passed straight on, without the null or
			// empty check of the String overload.
			Uri uri = request.getUrl();
			return handleUrl(view, uri);
		}

		/**
		 * Handles the specified url, launching an external app or letting the WebView load it.
		 * @param view		WebView that is initiating the callback
		 * @param uri	URL to be loaded
		 * @return		true if WebView should not load the URL; otherwise, false
		 */
		private boolean handleUrl(WebView view, Uri uri) {

			// Check if url triggers the phone or email intent
			boolean handled = true;
			String scheme = uri.getScheme();

			String urlString = uri.toString();
			// The branch order sets precedence: a URI that isInternalUri accepts never reaches
			// the tel, mailto, geo, market or youtube branches.
			if (UrlChecks.isInternalUri(uri)) {
				// Open the app screen the link names and cancel the load
				boolean launched = IntentLauncher.openInternalUri(Custompage608840.this, uri);
				// The load stays cancelled even when no app launched; handled remains true.
				if (!launched) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlChecks.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
				}

				lastUrl = uri.toString();
				handled = true;

			} else if ("tel".equals(scheme)) {
				// launchIntent's result is ignored and handled stays true, so the WebView never
				// loads these schemes itself, even when no app can take them.
				int flags = IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.REMOVE_WHITE_SPACE | IntentBuilder.DECODE;
				launchIntent(Intent.ACTION_DIAL, IntentBuilder.addFlags(uri, flags), R.string.dialer_not_available);

			} else if ("mailto".equals(scheme)) {
				int flags = IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.DECODE;
				launchIntent(Intent.ACTION_VIEW, IntentBuilder.addFlags(uri, flags), R.string.no_email_clients_configured);

			} else if ("geo".equals(scheme)) {
				int flags = IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.DECODE;
				launchIntent(Intent.ACTION_VIEW, IntentBuilder.addFlags(uri, flags), R.string.no_app_found_to_open_map_location);
			} else if ("market".equals(scheme)) {
				int flags = IntentBuilder.MARKET_FLAGS | IntentBuilder.ENCODE | IntentBuilder.REMOVE_WHITE_SPACE | IntentBuilder.DECODE;
				launchIntent(Intent.ACTION_VIEW, IntentBuilder.addFlags(uri, flags), R.string.no_app_found_to_open_market_link);

			} else if ("vnd.youtube".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW, IntentBuilder.normalizeUri(uri), R.string.no_app_found_to_open_url);

			// If opening externally is enabled, launch the URL in an external app
			} else if (openExternally) {
				// This stays null until normalize succeeds. The catch below uses it to choose
				// which URL the toast shows.
				Uri urlToLaunch = null;
				try {
					// URLs that belong in the WebView are loaded there
					if (!UrlChecks.shouldLoadInWebView(uri)) {
						urlToLaunch = IntentBuilder.normalizeUri(uri);
						urlString = urlToLaunch.toString();
						try {
							IntentLauncher.openUrl(view.getContext(), urlString);
						} catch (ActivityNotFoundException e) {
							// No app found to open the URL
							Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
						}

						lastUrl = urlString;
						handled = true;
					} else {
						lastUrl = urlString;
						handled = false;
					}

				} catch (Exception e) {
					// In all three branches handled is still true, so any exception cancels the
					// load.
					if (UrlChecks.shouldLoadInWebView(uri)) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlChecks.formatDisplayUrl(UrlChecks.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
						lastUrl = urlString;

					} else if (urlToLaunch != null) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlChecks.getDisplayUrl(urlToLaunch)), Toast.LENGTH_SHORT).show();
						lastUrl = urlString;

					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlChecks.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
						lastUrl = urlString;

					}
				}
			} else {
				// Reached only when openExternally is false.
				if ("file:///android_asset/webkit/".equals(urlString)) {
					// Let the WebView load this page
					handled = false;

				} else if ("about:blank".equalsIgnoreCase(urlString)) {
					// An about:blank load is always cancelled. It is replaced by handling lastUrl
					// again when that URL has an intent-launching scheme, or by loading lastUrl in
					// the WebView otherwise.
					boolean loadLastUrl = false;

					Uri lastUri = Uri.parse(lastUrl);

					// If lastUrl is an "mivorio" or intent-launching url, handle it again
					if (lastUri != null) {
						String lastUrlScheme = lastUri.getScheme();

						if ("mivorio".equals(lastUrlScheme) || "tel".equals(lastUrlScheme) 
								|| "mailto".equals(lastUrlScheme) || "geo".equals(lastUrlScheme)
								|| "market".equals(lastUrlScheme) || "vnd.youtube".equals(lastUrlScheme)) {
							loadLastUrl = true;
						} 
					}

					// Handle the last url again, or load it in the WebView
					if (loadLastUrl) {
						// The result is discarded. lastUri has one of the listed schemes here, so
						// it is not about:blank and the recursion stops after one level.
						handleUrl(view, lastUri);
					} else {
						view.loadUrl(lastUrl);
					}

					// Cancel the about:blank load
					handled = true;
				} else {
					lastUrl = urlString;
					handled = false;
				}
			}

			return handled;
		}
		
		/**
		 * Launches the intent specified by the uri.
		 * @param action	launch action
		 * @param uri		intent data
		 * @param errorMessage	error message, or 0 to display no error
		 * @return		true on successful launch
		 */
		private boolean launchIntent(String action, Uri uri, int errorMessage) {
			// Recorded before the launch, so lastUrl changes even when no app can take the intent.
			lastUrl = uri.toString();
			
			boolean handled = false;
			
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				handled = true;
			} catch (Exception e) {
				// 0 means fail without showing any message.
				if (errorMessage != 0) {
					Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
				}
			}
			
			return handled;
		}

		@Override
		public final void onPageFinished(WebView view, String url) {
			loading = false;
			
			if (refreshItem != null)
				refreshItem.setActionView(null);		

			// Cookies are flushed after every finished page, not only on pause.
			CookieSyncManager.getInstance().sync();
		}

		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Set before the menu may exist, so onCreateOptionsMenu can start the animation later.
			loading = true;
			startRefreshAnimation();
		}

		@Override
		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}
	}

	/**
	 * Handles chrome events.
	 */
	private final class ChromeClient extends WebChromeClient {
		@Override
		public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
		         long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
		    // Grants twice the page's estimate. For example, an estimate of 5 MB gives a 10 MB
		    // quota.
		    quotaUpdater.updateQuota(estimatedSize * 2);
		}

		/**
		 * Handles WebView geolocation permission, asking the user with Android's runtime permission UI.
		 */
		@Override
		public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			// Grant geolocation permission only if geolocation is enabled
			if (geolocationEnabled) {
				boolean hasFine = ContextCompat.checkSelfPermission(Custompage608840.this,
						Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
				boolean hasCoarse = ContextCompat.checkSelfPermission(Custompage608840.this,
						Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
				// Both permissions must already be held. With only one granted, the runtime
				// request is made for both.
				if (hasFine && hasCoarse) {
					callback.invoke(origin, true, false);
				} else {
					// Store the pending callback and request runtime permissions
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;

					// Check if we should show rationale
					boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(
							Custompage608840.this, Manifest.permission.ACCESS_FINE_LOCATION)
							|| ActivityCompat.shouldShowRequestPermissionRationale(
							Custompage608840.this, Manifest.permission.ACCESS_COARSE_LOCATION);
					// The rationale is shown if either permission asks for it.
					if (!showRationale) {
						// No rationale needed — just request permissions directly
						ActivityCompat.requestPermissions(Custompage608840.this, locationPermissions, GPS_REQUEST_CODE);
					} else {
						// Show rationale dialog
						String message = getString(R.string.location_permission_request);

						DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Custompage608840.this, locationPermissions, GPS_REQUEST_CODE);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										// Denied through the stored callback without retaining, so
										// the page can ask again later.
										pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
										break;
								}
							}
						};

						DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Dismissing the dialog counts as a refusal.
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}
						};

						android.support.v7.app.AlertDialog.Builder alertBuilder =
								new android.support.v7.app.AlertDialog.Builder(Custompage608840.this);
						alertBuilder.setMessage(message)
								.setPositiveButton(android.R.string.ok, onClickListener)
								.setNegativeButton(android.R.string.cancel, onClickListener)
								.setOnCancelListener(onCancelListener)
								.create()
								.show();
					}
				}
			} else {
				// With geolocation disabled, every origin is refused without any prompt.
				callback.invoke(origin, false, false);
			}
		}
	}
}
