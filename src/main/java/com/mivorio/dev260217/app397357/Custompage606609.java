/*
 * Shows a web page inside a toolbar activity and decides, link by link, whether the WebView loads
 * it or another app opens it. onCreate sets up the view with ChromeClient, which handles storage
 * quota and location prompts, and with WebClient, which tracks page loading and routes links. It
 * then loads an asset page named by an intent extra, the saved state, or a URL from a string
 * resource. WebClient keeps the last handled URL in lastUrl so that an about:blank navigation can
 * replay it. A location prompt that needs a runtime permission parks the WebView callback in
 * pendingGeoCallback and pendingGeoOrigin until onRequestPermissionsResult answers it.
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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

public class Custompage606609 extends MivorioActivity {

	/**
	 * Shared by every instance; isParentReachable delegates to it.
	 */
	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

	WebView webView;
	MenuItem refreshItem;
	/**
	 * -1 means the theme is not yet resolved; onCreate fills it from ThemeResolver only while it
	 * is still -1.
	 */
	int themeResId = -1;

	private int navigationIndex = -1;
    /**
     * While true, handleUrl's generic branch sends links that should not load in the view to other
     * apps; when false, links reach the about:blank and plain-load branches instead.
     */
    private boolean externalLinks = true;
    /**
     * Set true in onPageStarted and false in onPageFinished; onCreateOptionsMenu reads it to show
     * the spinner when a page started before the menu existed.
     */
    private boolean loading = false;
    /**
     * While false, onCreate leaves WebView geolocation off and ChromeClient denies each location
     * prompt at once.
     */
    private boolean geolocationEnabled = false;
    /**
     * One switch drives built-in zoom, zoom support, overview mode and wide viewport together in
     * onCreate.
     */
    private boolean zoomEnabled = true;

    /**
     * onRequestPermissionsResult matches this code; results with any other code go to the
     * superclass.
     */
    private static final int GEOLOCATION_PERMISSION_REQUEST_CODE = 1;
    /**
     * Fine and coarse location are requested together, and the grant is reported only when every
     * returned result is granted.
     */
    private static String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Set before any dialog or permission request. Only onRequestPermissionsResult clears them;
     * the dialog's deny paths answer through them but leave them set.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

	private final class ChromeClient extends WebChromeClient {

		/**
		 * Only estimatedSize matters here: an estimate of 1 MB yields a 2 MB quota, whatever the
		 * current and total usage.
		 */
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
				long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// increase space to twice the estimated size
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				if (ContextCompat.checkSelfPermission(Custompage606609.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(Custompage606609.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					// Both permissions are already held. The third argument false means the grant
					// is not retained, so the WebView asks again on the next prompt.
					callback.invoke(origin, true, false);
				}else{
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;
					// The rationale check is true when the user denied before without blocking
					// further requests; an explanatory dialog then comes before the system
					// request.
					if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage606609.this,
							Manifest.permission.ACCESS_FINE_LOCATION) ||
	                    ActivityCompat.shouldShowRequestPermissionRationale(Custompage606609.this,
	                        Manifest.permission.ACCESS_COARSE_LOCATION)) {
						String message = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which){
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(
												Custompage606609.this, locationPermissions, GEOLOCATION_PERMISSION_REQUEST_CODE);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										// Declining in the dialog denies the origin at once and
										// does not request the permission.
										pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
										break;
								}
							}
						};
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}
						};
	 					new android.support.v7.app.AlertDialog.Builder(Custompage606609.this)
	 							.setMessage(message)
								.setPositiveButton(android.R.string.ok, listener)
								.setNegativeButton(android.R.string.cancel, listener)
								.setOnCancelListener(cancelListener)
								.create()
								.show();
					}else {
						// No rationale is needed, so the system request goes out directly and its
						// answer arrives in onRequestPermissionsResult.
						ActivityCompat.requestPermissions(Custompage606609.this,
							locationPermissions, GEOLOCATION_PERMISSION_REQUEST_CODE);
					}
				}
			}else {
				// Location is disabled for this page, so every origin is denied.
				callback.invoke(origin, false, false);
			}
		}

	}

	private final class WebClient extends WebViewClient {

	    /**
	     * Starts empty and is updated by most handleUrl branches and by launchIntent. The
	     * about:blank branch reloads or re-routes this value.
	     */
	    String lastUrl = "";

		@Override
	    public void onLoadResource(WebView view, String url) {
	    }

	    @Override
	    public void onPageFinished(WebView view, String url) {
	        // Removing the action view restores the refresh icon that updateRefreshItem replaced
	        // with a progress layout.
	        loading = false;
			if (refreshItem != null) {
				refreshItem.setActionView(null);
			}
			// Writes cookies from memory to storage after each finished page.
			CookieSyncManager.getInstance().sync(); 
	    }

	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	        loading = true;
			updateRefreshItem();
	    }

	    @Override
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	    }

		@Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed by returning true, so the WebView loads nothing.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }
            Uri uri = Uri.parse(url);
            return handleUrl(view, uri);
		}

		/**
		 * The API 24 and later variant passes the request's Uri to the same handleUrl, so routing
		 * matches the string variant.
		 */
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return handleUrl(view, request.getUrl());
		}

		/**
		 * Returns false to let the WebView load the URI itself and true when handled here. The
		 * internal and special schemes are tested before externalLinks, so they never load in the
		 * view whatever that flag says.
		 */
		private boolean handleUrl(WebView view, Uri uri){
			boolean result = true;

			String scheme = uri.getScheme();
			String url = uri.toString();
			if (UrlChecks.isInternalUri(uri)) {
				// Mivorio activity link.
				if (!IntentLauncher.openInternalUri(Custompage606609.this, uri)) {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.failed_to_open_url, 
									UrlChecks.getDisplayUrl(uri)), Toast.LENGTH_SHORT
									).show();
				}
                // Recorded even when opening failed, so a later about:blank retries this link.
                lastUrl = uri.toString();
			}else if ("tel".equals(scheme)){
				// Makes web links to phone numbers work
				launchIntent(
						Intent.ACTION_DIAL,
						IntentBuilder.addFlags(uri, IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.REMOVE_WHITE_SPACE | IntentBuilder.DECODE),
						R.string.dialer_not_available);
			}else if ("mailto".equals(scheme)) {
				// Handles mailto: links
				launchIntent(
					Intent.ACTION_VIEW,
					IntentBuilder.addFlags(uri, IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.DECODE),
					R.string.no_email_clients_configured);
			}else if ("geo".equals(scheme)) {
				// Handles maps link
				launchIntent(
					Intent.ACTION_VIEW,
					IntentBuilder.addFlags(uri, IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.DECODE),
					R.string.no_app_found_to_open_map_location);
			}else if ("market".equals(scheme)) {
				// Handles market link
				launchIntent(
					Intent.ACTION_VIEW,
					IntentBuilder.addFlags(uri, IntentBuilder.MARKET_FLAGS | IntentBuilder.ENCODE | IntentBuilder.REMOVE_WHITE_SPACE | IntentBuilder.DECODE),
					R.string.no_app_found_to_open_market_link);
			}else if ("vnd.youtube".equals(scheme)) {
				// Handles youtube link
				launchIntent(
					Intent.ACTION_VIEW,
					IntentBuilder.normalizeUri(uri),
					R.string.no_app_found_to_open_url);
			}else if (externalLinks) {
				// Open all other links outside the web view unless they are internal
                Uri newUri = null;
                String newUrl = null;
                try {
                    // Links that the checks say belong in the view return false right away,
                    // loading them in place.
                    if (UrlChecks.shouldLoadInWebView(uri)){
                        lastUrl = url;
                        return false;
                    }
                    // Any other link is normalized and handed to openUrl. When no app accepts it,
                    // a toast appears but newUrl is still recorded.
                    newUri = IntentBuilder.normalizeUri(uri);
                    newUrl = newUri.toString();
                    try {
                        IntentLauncher.openUrl(view.getContext(), newUrl);
                    }catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = newUrl;
				}catch (Exception e) {
                    // The catch chooses the toast URL by how far the try got: the original URL,
                    // formatted, when it belongs in the view; the normalized URL when normalizing
                    // succeeded; otherwise the original.
                    if (UrlChecks.shouldLoadInWebView(uri)) {
                        Toast.makeText(
                                getApplicationContext(),
                                getString(R.string.failed_to_open_url,
                                            UrlChecks.formatDisplayUrl(UrlChecks.getDisplayUrl(uri))), Toast.LENGTH_SHORT
                        ).show();
                        lastUrl = url;
                    }else if (newUri != null) {
                        Toast.makeText(
                                getApplicationContext(),
                                getString(R.string.failed_to_open_url,
                                        UrlChecks.getDisplayUrl(newUri)), Toast.LENGTH_SHORT
                        ).show();
                        lastUrl = newUrl;
                    }else {
                        Toast.makeText(
                                getApplicationContext(),
                                getString(R.string.failed_to_open_url,
                                        UrlChecks.getDisplayUrl(uri)), Toast.LENGTH_SHORT
                        ).show();
                        lastUrl = url;
                    }
				}
			}else if ("file:///android_asset/webkit/".equals(url)) {	
				// This exact asset URL is left for the WebView to load.
				result = false;
			}else if ("about:blank".equalsIgnoreCase(url)) {
				// Load the previous url to avoid getting a blank page.
				Uri lastUri = Uri.parse(lastUrl);
				// For example, a lastUrl of "tel:123" goes back through handleUrl and opens the
				// dialer, while an http URL is reloaded with loadUrl. In both cases result stays
				// true, so the blank page itself is never loaded.
				boolean isInternalScheme = false;
				if (lastUri != null) {
					String lastScheme = lastUri.getScheme();
					isInternalScheme = "mivorio".equals(lastScheme);
					isInternalScheme |= "tel".equals(lastScheme);
					isInternalScheme |= "mailto".equals(lastScheme);
					isInternalScheme |= "geo".equals(lastScheme);
					isInternalScheme |= "market".equals(lastScheme);
					isInternalScheme |= "vnd.youtube".equals(lastScheme);
				}
				if (isInternalScheme) {
					// Special links have to go through the default link handler
					handleUrl(view, lastUri);
				}else {
					view.loadUrl(lastUrl);
				}
			}else {
                // Reached only when externalLinks is false; the WebView loads the link in place.
                lastUrl = url;
                result = false;
            }
			return result;
		}

		/**
		 * Stores the URI as lastUrl before trying, so about:blank can replay it. Any exception
		 * from startActivity is caught, and an errorMsgId of 0 suppresses the toast.
		 */
		private boolean launchIntent(String action, Uri uri, int errorMsgId) {
			boolean result = false;
			lastUrl = uri.toString();
			Context context = getApplicationContext();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				result = true;
			}catch (Exception e) {
				if (errorMsgId != 0) {
					Toast.makeText(context, errorMsgId, Toast.LENGTH_SHORT).show();
				}
			}
			return result;
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (themeResId == -1) {
			themeResId = ThemeResolver.resolve(this);
		}

		setToolbarTitle(R.string.Custompage606609_activity_title);

		// The instance must exist before onPageFinished, onPause and onResume call
		// CookieSyncManager.getInstance().
		CookieSyncManager.createInstance(this);

		// R.id.webView1 comes from the webview_main layout that setContentView() supplies.
		webView = (WebView)findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient());
		if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
		webView.setWebViewClient(new WebClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// The database path sits under the app's private data directory, built from the package
		// name.
		webView.getSettings().setDatabasePath("/data/data/" +
                getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
		// From Lollipop on, mixed HTTP and HTTPS content loads in compatibility mode, and
		// third-party cookies are accepted for this view.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// The on-screen zoom buttons stay hidden while pinch zoom follows zoomEnabled.
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		// A download first tries a VIEW intent with the file's URL and MIME type; if no app
		// handles that, the URL goes to openUrl instead.
		webView.setDownloadListener(new DownloadListener() {			
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
	             Intent i = new Intent(Intent.ACTION_VIEW); 
	             i.setDataAndType(Uri.parse(url), mimetype); 
	             try {
	            	 startActivity(i);
	             }catch (ActivityNotFoundException e) {
	            	 IntentLauncher.openUrl(webView.getContext(), url);
	             }
			}
		});

		// getStringExtra returns null when the extra is absent, so the check below covers both
		// null and empty.
		String navigationPage = "";
		Intent intent = getIntent();
		if (intent != null) {
			navigationPage =
				intent.getStringExtra("com.mivorio.dev260217.app397357.NAVIGATION_PAGE");
		}
		String webViewContent = null;
		if (savedInstanceState == null && navigationPage != null && !navigationPage.equals("")) {
			webViewContent = "file:///android_asset/Custompage606609"+navigationPage;
            webView.loadUrl(webViewContent);
        }else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			webViewContent = getString(R.string.Custompage606609_webview_content);
			webView.loadUrl(webViewContent);
		}

		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		// The ad goes into contentAdLayout with the content placement.
		AdLoader.load(this, contentAdLayout, AdConfig.Placement.CONTENT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		// WebClient reads this item. If a page started before the menu existed, onPageStarted
		// found it null, so the spinner is applied here.
		refreshItem = menu.findItem(R.id.refresh);
		if (loading) {
			updateRefreshItem();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
	    switch (item.getItemId()) {
	        // Refresh reloads the current page; every other item goes to the superclass.
	        case R.id.refresh:
	            if (webView != null) {
	                webView.reload();
	            }
	            break;
	        default:
				result = super.onOptionsItemSelected(item);
	            break;
	    }
	    return result;
	}

	// Called when the system is about to start resuming a previous activity.
	@Override
	protected void onPause() {
		super.onPause();
		// The call goes through reflection, so any failure to find or run the method is ignored
		// silently. Cookie syncing pauses until onResume.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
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
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		boolean innerHandled = false;
		switch (requestCode) {
    		case GEOLOCATION_PERMISSION_REQUEST_CODE:
			{			
				if (pendingGeoCallback != null && pendingGeoOrigin != null) {
					// If request is cancelled, the result arrays are empty.
					boolean permissionGranted = grantResults.length > 0;
					for (int result : grantResults) {
					    if (result != PackageManager.PERMISSION_GRANTED) {
					    	permissionGranted = false;
					    	break;
					    }
					}

				    if (permissionGranted) {
						pendingGeoCallback.invoke(pendingGeoOrigin, true, false);
				    }else {
						pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
				    }
				
					// Clearing lets a later result with no pending prompt fall through to the
					// superclass.
					pendingGeoCallback = null;
					pendingGeoOrigin = null;
					innerHandled = true;
				}
				break;
	        }
        }
		if (!innerHandled) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The WebView's history is saved into the same bundle that onCreate passes to
		// restoreState.
		webView.saveState(outState);
	}

	// Called when resuming after a previous activity
	@Override
	protected void onResume() {
		super.onResume();
        // Mirrors onPause: the WebView resumes through reflection and cookie syncing restarts.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync(); 
	}

	/**
	 * Swaps the refresh icon for the refresh_progress layout; onPageFinished clears it.
	 */
	protected final void updateRefreshItem() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.refresh_progress);
		}
	}

	// Calls a no-argument WebView method by name, ignoring failures
	private void invokeWebViewMethod(String name) {
        // Nothing happens while webView is still null.
        if (webView != null) {
            try {
                WebView.class.getMethod(name)
                        .invoke(webView);
            }catch (NoSuchMethodException e) {
            }catch (IllegalAccessException e) {
            }catch (InvocationTargetException e) {
            }
        }
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		// Analytics reports the same title string that the toolbar shows.
		return getString(R.string.Custompage606609_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Custom Page";
	}

	@Override
	public String[] getParentClassNamesArray() {
		// The parent class names come from a string-array resource.
		return getResources().
				getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		// Passes this activity and the fixed string "material" to the shared checker.
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
