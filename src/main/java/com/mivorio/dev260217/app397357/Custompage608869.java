/*
 * Shows bundled or configured web content in a WebView inside a toolbar activity, and sends links
 * with special schemes to other apps. onCreate sets up the WebView and its two client objects,
 * then loads either the saved state, an asset page named by an intent extra, or the default
 * content string. PageWebViewClient decides for each navigation whether the WebView loads it or an
 * external intent is started, and it drives the refresh spinner through the shared pageLoading
 * flag. PageChromeClient answers geolocation prompts, storing the pending callback in activity
 * fields. onRequestPermissionsResult completes that callback later.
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
import java.lang.reflect.Method;

/**
 * The lifecycle methods (onPause, onResume, onSaveInstanceState) mirror themselves onto the
 * WebView and the cookie sync manager, so WebView state follows the activity.
 */
public class Custompage608869 extends MivorioActivity {
	WebView webView;
	MenuItem refreshItem;
	/**
	 * -1 means the theme is not yet resolved, and onCreate resolves it only while the field still
	 * holds that value.
	 */
	int themeResId = -1;
	private int lastRequestCode = -1;
	/**
	 * Selects which branch of handleUrl applies to ordinary links: open them in the WebView or in
	 * another app, or (when false) keep every link in the WebView with special handling for
	 * about:blank.
	 */
	private boolean externalLinksAllowed = true;
	/**
	 * Written by PageWebViewClient when a page starts and finishes, and read in
	 * onCreateOptionsMenu so that a menu built in the middle of a load still shows the spinner.
	 */
	private boolean pageLoading = false;
	/**
	 * Controls both the WebView geolocation setting in onCreate and whether
	 * onGeolocationPermissionsShowPrompt asks for permission or denies at once.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * One switch drives four WebView settings together: built-in zoom, zoom support, overview mode
	 * and wide viewport.
	 */
	private boolean zoomEnabled = true;
	
	/**
	 * Static, so every instance of this activity shares one checker.
	 */
	private static ParentChecker parentChecker = new ParentChecker();	
	
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}	
	
	/**
	 * Returns false if any path segment, or any backslash-separated piece of a segment, equals
	 * ".." once tabs, newlines and carriage returns are removed and the text is trimmed. For
	 * example, a segment "a\..\b" splits into "a", "..", "b" and is rejected.
	 */
	private static boolean isInsideAssetFolder(String assetUrl) {
		for (String segment : Uri.parse(assetUrl).getPathSegments()) {
			// The regex "\\\\" matches one literal backslash, so a segment is also split on
			// backslashes, not only on the slashes Uri already split on.
			for (String part : segment.split("\\\\")) {
				if ("..".equals(part.replaceAll("[\\t\\n\\r]", "").trim())) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Looks up a public no-argument WebView method by name through reflection and calls it.
	 * Lookup, access and invocation failures are swallowed, so the lifecycle callbacks go on
	 * whether or not the method exists.
	 */
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				Method m = WebView.class.getMethod(methodName);
				m.invoke(webView);
			} catch (NoSuchMethodException e) {
				// No such method, skip
			} catch (IllegalAccessException e) {
				// Wrong privileges to invoke, skip
			} catch (InvocationTargetException e) {
				// Can be safely ignored
			}
		}
	}
	
	/**
	 * Replaces the refresh menu item with a progress layout. It does nothing until
	 * onCreateOptionsMenu has set refreshItem.
	 */
	protected final void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.refresh_progress);
		}
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage608869_activity_title);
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
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -1 marks the theme as not yet resolved, so it is resolved at most once per instance.
		if (themeResId == -1) {
			themeResId = ThemeResolver.resolve(this);
		}
		
		setToolbarTitle(R.string.Custompage608869_activity_title);
		
		// The sync manager instance is created here because onPause, onResume and onPageFinished
		// all call getInstance on it.
		CookieSyncManager.createInstance(this);		
		
		webView = (WebView)findViewById(R.id.webView1);
			
        webView.setWebChromeClient(new PageChromeClient());
        		
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new PageWebViewClient());

        // enable Javascript
        webView.getSettings().setJavaScriptEnabled(true);
        
        // Special case for websites that use window.open()
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);        
        


        // Set touchscreen on
        webView.getSettings().setLightTouchEnabled(true);

        // Enable database, stored in the app's "databases" sub directory
        webView.getSettings().setDatabaseEnabled(true);
        // The database path is built from the package name under /data/data, next to the app's
        // other private folders.
        String databasePath = "/data/data/" + this.getPackageName()+ "/databases/";
        webView.getSettings().setDatabasePath(databasePath);

        // Enable DOM Storage
        webView.getSettings().setDomStorageEnabled(true);
        
        // Mixed-content mode and third-party cookies exist only from Lollipop on, so older devices
        // skip both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);//try for android 5+
            CookieManager.getInstance ().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false); 

        webView.getSettings().setSupportZoom(zoomEnabled);
        
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort (zoomEnabled);
        
        // Downloads are not saved by the WebView. The URL and MIME type are handed to a viewing
        // app instead.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype,
                    long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                	startActivity(intent);
                } catch (ActivityNotFoundException err) {
                	// If no activity accepts the typed VIEW intent, the bare URL is opened through
                	// IntentLauncher.
                	IntentLauncher.openUrl(webView.getContext(), url);
                }
            }
        });	
		
		// Stays empty when there is no intent, which sends the code below to the default content.
		String pageUrl = "";
		
		Intent intent = getIntent();
		if (intent != null) {
			pageUrl = intent.getStringExtra("com.mivorio.dev260217.app397357.NAVIGATION_PAGE");
		}
		
		// Saved WebView state is restored if present. Otherwise an empty extra counts as absent and
		// the default content loads.
		if (savedInstanceState != null || pageUrl == null || pageUrl.equals("")) {
			if (savedInstanceState != null) {
				// restore loaded pages etc. from saved instance
                webView.restoreState(savedInstanceState);
			} else {
				pageUrl = getString(R.string.Custompage608869_webview_content); 
				webView.loadUrl(pageUrl);
			}
		} else {
			pageUrl = "file:///android_asset/Custompage608869" + pageUrl;
			// An extra like "/../x.html" yields a ".." segment, so the default content string is
			// loaded instead of the built path.
			if (!isInsideAssetFolder(pageUrl)) {
				pageUrl = getString(R.string.Custompage608869_webview_content);
			}
			webView.loadUrl(pageUrl);
		}
		
		// The ad is loaded into the content layout after the page, in every branch of the load
		// logic.
		LinearLayout adLayout = (LinearLayout)Custompage608869.this.findViewById(R.id.contentAdLayout);
		AdLoader.load(Custompage608869.this, adLayout, AdConfig.Placement.CONTENT);
	}
		
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();

		inflater.inflate(R.menu.webview_options_menu, menu);

		refreshItem = menu.findItem(R.id.refresh);
		// The page may have started loading before the menu existed. In that case
		// showRefreshProgress had no item to change, so the spinner is applied here.
		if (this.pageLoading) {
			this.showRefreshProgress();
		}

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	// ---------------------------------------------------------------------------------------------
	// Build in back button navigation
	// ---------------------------------------------------------------------------------------------

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
	    // Back first walks the WebView history. Only when there is no earlier page does the
	    // activity's own back handling run.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
	        webView.goBack();
	        return true;
	    }
	    
	    return super.onKeyDown(keyCode, event);
	}
		
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.refresh:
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
		
		// Pause the WebView along with the activity
		invokeWebViewMethod("onPause");
		// Stops cookie syncing while paused. onResume starts it again.
		CookieSyncManager.getInstance().stopSync();		 
	}
	 
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    switch (requestCode) {
	        case PERMISSION_LOCATION_REQUEST_CODE:
	            if (pendingGeoCallback != null && pendingGeoOrigin != null) {
	            	// An empty grantResults array (an interrupted request) counts as denied.
	            	// Otherwise every entry must be PERMISSION_GRANTED.
	            	boolean granted = (grantResults.length > 0);
	            	
	            	for (int result : grantResults) {
	            		if (result != PackageManager.PERMISSION_GRANTED) {
	            			granted = false;
	            			break;
	            		}
	            	}
	            	// The last argument false means WebView does not remember the decision, so a
	            	// later prompt asks again. The pending pair is then cleared so a second result
	            	// cannot reuse it.
	            	pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
	            	pendingGeoCallback = null;
	            	pendingGeoOrigin = null;
	            	break;
	            }
	            // no pending request: handled like any other request code
	            
	        default:
	        	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	            break;
	    }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		invokeWebViewMethod("onResume");
		// Restarted here to match the stopSync in onPause.
		CookieSyncManager.getInstance().startSync();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		 // Save the state of the webview component
        super.onSaveInstanceState(outState);
        // Saves the WebView history into the bundle that onCreate passes to restoreState.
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
		
			setContentView(R.layout.webview_main);
		
	}

	
	/**
	 * lastUrl holds the last URL this client handled or launched. The about:blank branch of
	 * handleUrl uses it to recover.
	 */
	private final class PageWebViewClient extends WebViewClient {
		
		String lastUrl = "";
		
		@Override
		public void onLoadResource(WebView view, String url) {
			 
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Clears the loading flag and restores the plain refresh icon. It then flushes cookies
			// so the finished page's cookies are stored.
			pageLoading = false;
			if (refreshItem != null) {
				refreshItem.setActionView(null);
			}
			CookieSyncManager.getInstance().sync();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Sets the flag before showing progress so a menu created later still knows a load is
			// running.
			pageLoading = true;
			showRefreshProgress();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// not used
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}
		
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// Used from API 24 on. The string overload below serves older versions, and both end
			// in handleUrl.
			return handleUrl(view, request.getUrl());
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result;
			// A null or empty URL is consumed (true) without navigation, and lastUrl is set to it.
			if (url == null || url.equals("")) {
				lastUrl = url;
				result = true;
			} else {
				result = handleUrl(view, Uri.parse(url));
			}
			
			return result;
		}		

		/**
		 * Returns true when the app handled the URL itself and false when the WebView should load
		 * it. result starts as true and is set to false only in the branches that let the WebView
		 * navigate.
		 */
		private boolean handleUrl(WebView view, Uri url) {
			boolean result = true;
			
			String urlScheme = url.getScheme();
			 
			String urlAsString = url.toString();
			
			
			// Checks run in a fixed order: internal URIs, then tel, mailto, geo, market and
			// vnd.youtube schemes, then every other URL.
			if (UrlChecks.isInternalUri(url)) {
				// Internal links are opened by the app itself, not within the web view
				if (!IntentLauncher.openInternalUri(Custompage608869.this, url)) {
					Toast.makeText(Custompage608869.this.getApplicationContext(), getString(R.string.failed_to_open_url, UrlChecks.getDisplayUrl(url)), Toast.LENGTH_SHORT).show();
				}
				
				lastUrl = url.toString();
			} else if ("tel".equals(urlScheme)) {
				// Do not load tel pages within web view, pass them to phone application
				launchIntent(Intent.ACTION_DIAL, IntentBuilder.addFlags(url, IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.REMOVE_WHITE_SPACE | IntentBuilder.DECODE), R.string.dialer_not_available);
			} else if ("mailto".equals(urlScheme)) {
				// Do not load mailto pages within web view, pass them to email application
				launchIntent(Intent.ACTION_VIEW, IntentBuilder.addFlags(url, IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.DECODE), R.string.no_email_clients_configured);
			} else if ("geo".equals(urlScheme)) {
				// Do not load geo pages within web view, pass them to map application
				launchIntent(Intent.ACTION_VIEW, IntentBuilder.addFlags(url, IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.DECODE), R.string.no_app_found_to_open_map_location);
			}  else if ("market".equals(urlScheme)) {
				// Do not load market pages within web view, pass them to market application
				launchIntent(Intent.ACTION_VIEW, IntentBuilder.addFlags(url, IntentBuilder.MARKET_FLAGS | IntentBuilder.ENCODE | IntentBuilder.REMOVE_WHITE_SPACE | IntentBuilder.DECODE), R.string.no_app_found_to_open_market_link);				
			} else if ("vnd.youtube".equals(urlScheme)) {
				// Do not load YouTube pages within web view, pass them to YouTube application
				launchIntent(Intent.ACTION_VIEW, IntentBuilder.normalizeUri(url), R.string.no_app_found_to_open_url);
			} else {		
				// Here a link either stays in the WebView (result false) or is normalized and
				// opened externally. An external failure shows a toast and still consumes the URL.
				if (externalLinksAllowed) {
					Uri launchUri = null;
					try {
						// Links that belong in the web view are loaded there, others go to an external application
						if (UrlChecks.shouldLoadInWebView(url)) {
							lastUrl = urlAsString;
							result = false;
						} else {
							// launchUri is assigned before the open attempt, so the catch below
							// can tell whether normalization got far enough to report the
							// normalized form.
							launchUri = IntentBuilder.normalizeUri(url);
							try {
								IntentLauncher.openUrl(view.getContext(), launchUri.toString());
								
							} catch (android.content.ActivityNotFoundException err) {
								// Handle failure case.
								Toast.makeText(Custompage608869.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
							}
						
							// Records the normalized URI, not the original, as the last handled
							// URL.
							lastUrl = launchUri.toString();
						}
					} catch (Exception err) {
						// Report the failure with the most specific url available
						if (UrlChecks.shouldLoadInWebView(url)) {
							Toast.makeText(Custompage608869.this.getApplicationContext(), getString(R.string.failed_to_open_url, UrlChecks.formatDisplayUrl(UrlChecks.getDisplayUrl(url))), Toast.LENGTH_SHORT).show();
							lastUrl = urlAsString;
						} else if (launchUri != null) {
							Toast.makeText(Custompage608869.this.getApplicationContext(), getString(R.string.failed_to_open_url, UrlChecks.getDisplayUrl(launchUri)), Toast.LENGTH_SHORT).show();
							lastUrl =  launchUri.toString();
						} else {
							Toast.makeText(Custompage608869.this.getApplicationContext(), getString(R.string.failed_to_open_url, UrlChecks.getDisplayUrl(url)), Toast.LENGTH_SHORT).show();
							lastUrl = urlAsString;
						}
					}
				} else {
					// This exact asset URL is always allowed to load in the WebView.
					if ("file:///android_asset/webkit/".equals(urlAsString)) {
						result = false;
						
					} else if ("about:blank".equalsIgnoreCase(urlAsString)) {
						// try to recover
						Uri lastLoadedUri = Uri.parse(lastUrl);
						
						// scheme stays null when parsing gives nothing. The equals checks below
						// are written constant-first, so null falls to the loadUrl branch.
						String scheme = null;
						if (lastLoadedUri != null) {
							scheme = lastLoadedUri.getScheme();
						}
						
						// If the last URL had one of the app-handled schemes, it is run through
						// handleUrl again to relaunch it. Any other URL is reloaded into the view.
						// In both cases about:blank itself is consumed.
						if ("mivorio".equals(scheme) || "tel".equals(scheme) || "mailto".equals(scheme) || "geo".equals(scheme) || "market".equals(scheme) || "vnd.youtube".equals(scheme)) {
							handleUrl(view, lastLoadedUri);
						} else {
							view.loadUrl(lastUrl);
						}
					} else {
						// Any other URL loads in the WebView and becomes the recovery target for a
						// later about:blank.
						result = false;
						lastUrl = urlAsString;
					}
				}
			}
			return result;
		}
		
		/**
		 * Records the URL before the attempt, so lastUrl is updated even when no app can handle
		 * it. Returns true only when startActivity returned without throwing.
		 */
		private boolean launchIntent(String action, Uri url, int errorMessageId) {
			boolean launchResult = false;
			
			lastUrl = url.toString();
			try {
				Intent intent = new Intent(action, url);
				startActivity(intent);
				launchResult = true;
			} catch (Exception err) {
				// Handle failure case
				if (errorMessageId != 0) {
					// An errorMessageId of 0 means fail silently. Every caller in this class
					// passes a real string resource.
					Toast.makeText(Custompage608869.this.getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
				}
			}
			return launchResult;
		}
	}

	/**
	 * Only two chrome callbacks are changed: the database quota and geolocation prompts.
	 */
	private final class PageChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                        long currentQuota, long estimatedSize,
                        long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
                // Grants twice the estimated size. For example, an estimatedSize of 5,000,000
                // bytes yields a quota of 10,000,000 bytes.
                quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // With geolocation off, every origin is denied at once without asking the user.
            if (geolocationEnabled) {
            	boolean permissionGranted = 
            			android.support.v4.content.ContextCompat.checkSelfPermission(Custompage608869.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
            			android.support.v4.content.ContextCompat.checkSelfPermission(Custompage608869.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            			
            	if (permissionGranted) {
            		// Both fine and coarse location must already be granted for the origin to be
            		// allowed without a request.
            		callback.invoke(origin, true, false);
            	} else {
            		// The callback and origin are stored so that onRequestPermissionsResult or the
            		// dialog listeners can answer the WebView later.
            		pendingGeoCallback = callback;
            		pendingGeoOrigin = origin;

                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(Custompage608869.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                    					    ActivityCompat.shouldShowRequestPermissionRationale(Custompage608869.this, Manifest.permission.ACCESS_COARSE_LOCATION);
            		
                    // The rationale dialog appears only when the system says an explanation is due
                    // for either permission. Otherwise the request goes straight out.
                    if (!showRationale) {
                        // No explanation needed, ask right away
                        ActivityCompat.requestPermissions(Custompage608869.this, locationPermissions, PERMISSION_LOCATION_REQUEST_CODE);
                    } else {
                        String message = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE: {
                                        // Declining in the dialog denies the origin right away.
                                        // The pending fields are left set, and the next prompt
                                        // overwrites them.
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                    }
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        ActivityCompat.requestPermissions(Custompage608869.this, locationPermissions, PERMISSION_LOCATION_REQUEST_CODE);
                                        break;
                                    }
                                }
                            }
                        };
                        // Dismissing the dialog without a button is treated like the negative
                        // button.
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };

                        // OK and Cancel share one listener, which switches on the button that was
                        // pressed.
                        new android.support.v7.app.AlertDialog.Builder(Custompage608869.this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
                    }
            	}
            	
            } else {
            	callback.invoke(origin, false, false);
            }
        }

    }

	/**
	 * Both requestPermissions calls use this code, and onRequestPermissionsResult matches on it to
	 * find the geolocation request.
	 */
	private static final int PERMISSION_LOCATION_REQUEST_CODE = 1;
	/**
	 * Fine and coarse location are requested together, so the result arrays hold up to two
	 * entries.
	 */
	private static String[] locationPermissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Set in onGeolocationPermissionsShowPrompt and cleared once onRequestPermissionsResult has
     * answered it. The result handler ignores the request when either field is null.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;
}
