/*
 * Hosts one web page screen in a WebView. onCreate sets the view up and loads one of three things:
 * a bundled asset sub-page named by the launching intent, the page from a string resource, or the
 * state saved before recreation. The inner WebClient sends every navigation through handleUrl.
 * That method either lets the WebView load the URL or hands app-internal URIs and tel, mailto,
 * geo, market and vnd.youtube links to other activities, and it records the last routed URL.
 * ChromeClient answers page geolocation prompts, keeping the callback in activity fields until
 * onRequestPermissionsResult delivers the user's answer.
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

public class Custompage608854 extends MivorioActivity {
	/**
	 * Assigned in onCreate; onKeyDown and onSaveInstanceState use it without a null check, so they
	 * rely on onCreate having run first.
	 */
	WebView webView;
	MenuItem refreshItem;
	/**
	 * -1 marks the theme as not yet resolved; onCreate resolves it only while it still holds that
	 * value.
	 */
	int themeResId = -1;
	private int pendingMenuId = -1;
	/**
	 * While true, the external branch of handleUrl catches every URL not matched by an earlier
	 * branch. The asset, about:blank and default branches after it are reached only when this is
	 * false.
	 */
	private boolean handleExternalUrls = true;
	/**
	 * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it to start
	 * the spinner on a menu built mid-load.
	 */
	private boolean loading = false;
	/**
	 * Nothing in this class sets it to true, so onCreate leaves geolocation off and ChromeClient
	 * denies each prompt at once.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Drives five zoom and viewport settings together in onCreate.
	 */
	private boolean zoomEnabled = true;
	/**
	 * Set together with pendingGeoOrigin when a prompt needs a system permission request, and
	 * cleared once onRequestPermissionsResult answers it.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;
	/**
	 * Both location permissions are requested together under request code 1, the code
	 * onRequestPermissionsResult matches.
	 */
	private static String[] locationPermissions = new String[] {
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.ACCESS_COARSE_LOCATION
	};
	
	/**
	 * Looks up a public no-argument WebView method by name through reflection and calls it. It
	 * does nothing when webView is null, and it swallows a missing method or a failing call, so
	 * callers get no signal either way.
	 */
	private void invokeWebViewMethod(String methodName) {
		if (webView == null) { return; }
		try {
			Method m = WebView.class.getMethod(methodName);
			m.invoke(webView);
		}
		catch (NoSuchMethodException e) { }
		catch (IllegalAccessException e) { }
		catch (InvocationTargetException e) { }
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Custompage608854_activity_title);
	}
	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Custom Page";
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back first walks the WebView's history; only when no earlier page remains does the key
	    // reach the superclass.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
	    	webView.goBack();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// Cached so the page callbacks in WebClient can swap this item's action view between
		// spinner and icon.
		refreshItem = menu.findItem(R.id.refresh);
		// If onPageStarted ran before the menu existed, its animateRefresh call found refreshItem
		// null, so the spinner is started here instead.
		if (loading) { animateRefresh(); }
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.refresh:
				if (webView != null) { webView.reload(); }
				handled = true;
				break;
		}
		// Any item other than refresh is passed on to the superclass.
		if (!handled) { handled = super.onOptionsItemSelected(item); }
		return handled;
	}

	/**
	 * Replaces the refresh icon with the progress layout; onPageFinished restores it by clearing
	 * the action view. Before the menu is built this is a no-op.
	 */
	protected final void animateRefresh() {
		if (refreshItem == null) { return; }
		refreshItem.setActionView(R.layout.refresh_progress);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Resolve theme once
		if (themeResId == -1) {
			themeResId = ThemeResolver.resolve(this);
		}

		setToolbarTitle(R.string.Custompage608854_activity_title);

		// createInstance must precede the CookieSyncManager.getInstance calls in onPause, onResume
		// and onPageFinished, which throw IllegalStateException otherwise.
		CookieSyncManager.createInstance(this);

		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient());
	    if (geolocationEnabled) {
	        // Enable geolocation for WebView JavaScript API
	        webView.getSettings().setGeolocationEnabled(true);
	    }
		webView.setWebViewClient(new WebClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// For a package named a.b this yields /data/data/a.b/databases/.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// Mixed content mode and third-party cookie acceptance exist only from Lollipop onward, so
		// older devices skip both.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// Pinch zoom follows zoomEnabled, but the on-screen zoom buttons stay hidden.
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		// A download is offered to any app that can view the URL with its MIME type; if none
		// exists, IntentLauncher.openUrl is tried with the bare URL.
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
		
		// If a particular sub-page is being requested, load that (rather than the default one).
		String requestedContentPage = "";
		Intent intent = getIntent();
		if (intent != null) {
			// getStringExtra returns null when the extra is absent, which the check below allows
			// for.
			requestedContentPage = intent.getStringExtra("com.mivorio.dev260217.app397357.NAVIGATION_PAGE");
		}
		// Saved state wins over a requested sub-page, which is only loaded when there is no saved
		// state.
		if (savedInstanceState == null && requestedContentPage != null && !requestedContentPage.equals("") && isAssetSubPage(requestedContentPage)) {
			// No default file required
            String assetFile = "file:///android_asset/Custompage608854" + requestedContentPage;
			webView.loadUrl(assetFile);
		}
		else if (savedInstanceState == null){
			// Start with default file
        	webView.loadUrl(getString(R.string.Custompage608854_webview_content));
		}
		else {
		// Restore saved state.
			webView.restoreState(savedInstanceState);
		}

		// Fills the contentAdLayout container with the CONTENT ad placement.
		AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}
	
	/**
	 * Decodes percent escapes and turns backslashes into slashes before splitting, then rejects
	 * any ".." segment. For example "%2E%2E/x" decodes to "../x" and returns false, while
	 * "/a/b.html" splits into "", "a", "b.html" and returns true.
	 */
	private static boolean isAssetSubPage(String page) {
		String decoded = Uri.decode(page).replace('\\', '/');
		for (String segment : decoded.split("/")) {
			if (segment.equals("..")) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Pauses the WebView and stops cookie syncing while the activity is in the background;
		// onResume reverses both steps.
		invokeWebViewMethod("onPause");
		
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		invokeWebViewMethod("onResume");
		
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		//Save the state of this activity in a bundle so that if it needs
		//to be recreated this saved state can be used to restore the
		//activity.
		super.onSaveInstanceState(outState);
		// Stores the back/forward history in the same bundle that onCreate passes to restoreState
		// on recreation.
		webView.saveState(outState);
	}
	
	/**
	 * Handles the page's geolocation prompts and database quota requests.
	 */
	private final class ChromeClient extends WebChromeClient {
		
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			if (!geolocationEnabled) {
				callback.invoke(origin, false, false);
				return;
			}
			
			// Check whether the app already has location permissions
			if (ContextCompat.checkSelfPermission(Custompage608854.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(Custompage608854.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				// The final false asks the WebView not to keep the decision, so the origin is
				// checked again on its next request.
				callback.invoke(origin, true, false);
			}
			else {
				// Need to request permissions - save the origin and callback
				pendingGeoCallback = callback;
				pendingGeoOrigin = origin;
				
				// Check if we should show rationale
				if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage608854.this, Manifest.permission.ACCESS_FINE_LOCATION)
						|| ActivityCompat.shouldShowRequestPermissionRationale(Custompage608854.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
					// Show dialog explaining why we need location
					String message = getString(R.string.location_permission_request);
					DialogInterface.OnClickListener grantListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// OK and Cancel share this listener, which tells them apart by the
							// button id.
							switch (which) {
		                    case DialogInterface.BUTTON_POSITIVE:
		                        // Grant - request permissions
		        				ActivityCompat.requestPermissions(Custompage608854.this, locationPermissions, 1);
		                        break;

		                    case DialogInterface.BUTTON_NEGATIVE:
		                        // Deny - invoke callback with false
		                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
		                        break;
		                    }
						}
					};
					// Dismissing the dialog with back or an outside tap counts as a denial.
					DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
	                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
						}
					};
					android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage608854.this)
				        .setMessage(message)
				        .setPositiveButton(android.R.string.ok, grantListener)
						.setNegativeButton(android.R.string.cancel, grantListener)
				        .setOnCancelListener(cancelListener);
					
					builder.create().show();
				}
				else {
					// Request permissions directly
					ActivityCompat.requestPermissions(Custompage608854.this, locationPermissions, 1);
				}
			}
		}
		
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // request double the estimated size
            long newQuota = estimatedSize * 2;
            // The current and total quotas are ignored; an estimated need of 5 MB, for example, is
            // granted 10 MB.
            quotaUpdater.updateQuota(newQuota);
        }
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 1 is the location request made by ChromeClient.
		switch (requestCode) {
		case 1: // Location permissions
			if (pendingGeoCallback != null && pendingGeoOrigin != null) {
				boolean allGranted = false;
				// An empty result array, given when the request was interrupted, counts as a
				// denial.
				if (grantResults.length > 0) {
					allGranted = true;
					for (int result : grantResults) {
						if (result != PackageManager.PERMISSION_GRANTED) {
							allGranted = false;
							break;
						}
					}
				}
				pendingGeoCallback.invoke(pendingGeoOrigin, allGranted, false);
				// Cleared after answering, so a later result with code 1 and nothing pending falls
				// through to the superclass.
				pendingGeoCallback = null;
				pendingGeoOrigin = null;
				break;
			}
			// no pending request: fall through to the default handling
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}

	/**
	 * Static, so one checker serves every instance of this activity.
	 */
	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    protected boolean isParentReachable() {
    	return parentChecker.isReachable(this, "material");
    }

    protected boolean isToolbarEnabled() {
    	return true;
    }

	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		// The parent class names come from a string array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

    /**
     * Routes each navigation through handleUrl and mirrors page loading onto the refresh item.
     */
    private final class WebClient extends WebViewClient {
    	/**
    	 * The last URL routed by handleUrl or launchIntent; the about:blank branch replays it.
    	 */
    	String lastUrl = "";
		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			loading = false;
			if (refreshItem != null) {
				refreshItem.setActionView(null);
			}
			// Flushes cookies set by the finished page to storage.
			CookieSyncManager.getInstance().sync();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			loading = true;
			animateRefresh();
		}
		
		@Override
		public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
		    return super.shouldInterceptRequest(view, url);
		}

		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// From API 24 the request form is used; both overloads funnel into handleUrl, where a
			// true result stops the WebView from loading the URL itself.
			return handleUrl(view, request.getUrl());
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is consumed without loading, and lastUrl takes that value.
			if (url == null || url.equals("")) {
			    this.lastUrl = url;
                return true;
            }
			return handleUrl(view, Uri.parse(url));
		}
		/**
		 * Returns true when the URL is taken over or dropped, and false to let the WebView load
		 * it. The branch order matters: internal URIs are checked first, then the named schemes,
		 * then the handleExternalUrls catch-all.
		 */
		private boolean handleUrl(WebView view, Uri uri) {
			boolean handled = true;
            String scheme = uri.getScheme();
			String urlString = uri.toString();
			if (UrlChecks.isInternalUri(uri)){
				boolean opened = IntentLauncher.openInternalUri(Custompage608854.this, uri);
				if (!opened) {
				    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlChecks.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
				}
                this.lastUrl = uri.toString();
			}
			else if ("tel".equals(scheme)) {
				// Phone numbers also get whitespace removed, as market links do; mailto and geo
				// keep theirs.
				int flags = IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.REMOVE_WHITE_SPACE | IntentBuilder.DECODE;
				Uri telUri = IntentBuilder.addFlags(uri, flags);
				launchIntent(Intent.ACTION_DIAL, telUri, R.string.dialer_not_available);
			}
			else if ("mailto".equals(scheme)) {
				int flags = IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.DECODE;
				Uri mailUri = IntentBuilder.addFlags(uri, flags);
				launchIntent(Intent.ACTION_VIEW, mailUri, R.string.no_email_clients_configured);
			}
			else if ("geo".equals(scheme)) {
				int flags = IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.DECODE;
				Uri geoUri = IntentBuilder.addFlags(uri, flags);
				launchIntent(Intent.ACTION_VIEW, geoUri, R.string.no_app_found_to_open_map_location);
			}
			else if ("market".equals(scheme)) {
				int flags = IntentBuilder.MARKET_FLAGS | IntentBuilder.ENCODE | IntentBuilder.REMOVE_WHITE_SPACE | IntentBuilder.DECODE;
				Uri marketUri = IntentBuilder.addFlags(uri, flags);
				launchIntent(Intent.ACTION_VIEW, marketUri, R.string.no_app_found_to_open_market_link);
			}
			else if ("vnd.youtube".equals(scheme)) {
				// YouTube links are only normalized, with no encoding flags added.
				Uri youTubeUri = IntentBuilder.normalizeUri(uri);
				launchIntent(Intent.ACTION_VIEW, youTubeUri, R.string.no_app_found_to_open_url);
			}
			else if (handleExternalUrls) {
				Uri externalUri = null;
				String newUrl = null;
				try {
					// URLs the WebView loads itself stay inside it; all other URLs are handed to an
					// outside app.
					if (UrlChecks.shouldLoadInWebView(uri)) {
						newUrl = urlString;
						// Returning false lets the WebView load the URL in place.
						handled = false;
					}
					else {
						externalUri = IntentBuilder.normalizeUri(uri);
						newUrl = externalUri.toString();
						try {
							IntentLauncher.openUrl(view.getContext(), newUrl);
						}
						catch (ActivityNotFoundException e) {
	                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
						}
					}
					// Recorded after either outcome, including after the no-app toast.
					this.lastUrl = newUrl;
				}
				catch (Exception e) {
					// The failure toast names the most specific URL reached: the original for
					// in-WebView URLs, the normalized one once it exists, otherwise the original.
					if (UrlChecks.shouldLoadInWebView(uri)) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlChecks.formatDisplayUrl(UrlChecks.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
						this.lastUrl = urlString;
					}
					else if (externalUri != null) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlChecks.getDisplayUrl(externalUri)), Toast.LENGTH_SHORT).show();
						this.lastUrl = newUrl;
					}
					else {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlChecks.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
						this.lastUrl = urlString;
					}
				}
			}
			else if ("file:///android_asset/webkit/".equals(urlString)) {
				// let it load
				handled = false;
			}
			else if ("about:blank".equalsIgnoreCase(urlString)) {
            // about:blank replays the last routed URL. An app scheme such as tel:123 is routed
            // again through handleUrl, which opens the dialer; anything else is loaded back into
            // the WebView. Either way the blank page itself is consumed.
            uri = Uri.parse(this.lastUrl);
            boolean canHandle = false;
            if (uri != null) {
            	scheme = uri.getScheme();
            	canHandle = "mivorio".equals(scheme)
    					|| "tel".equals(scheme)
    					|| "mailto".equals(scheme)
    					|| "geo".equals(scheme)
    					|| "market".equals(scheme)
    					|| "vnd.youtube".equals(scheme);
			}
				if (canHandle) {
					handleUrl(view, uri);
				}
				else {
							view.loadUrl(this.lastUrl);
						}
			}
			else {
				// Any other URL loads in the WebView and becomes the new lastUrl.
				handled = false;
				this.lastUrl = urlString;
			}
            return handled;
		}
		/**
		 * Records the URI before the launch attempt, so lastUrl is updated even when no activity
		 * can handle it. It returns true only if startActivity succeeded, and an errorMsgId of 0
		 * suppresses the failure toast.
		 */
		private boolean launchIntent(String intentAction, Uri intentUri, int errorMsgId) {
			boolean retValue = false;
			this.lastUrl = intentUri.toString();
            try {
                Intent intent = new Intent(intentAction, intentUri);
                startActivity(intent);
                retValue = true;
            }
            catch (Exception e) {
                if (errorMsgId != 0) {
                    Toast.makeText(getApplicationContext(), errorMsgId, Toast.LENGTH_SHORT).show();
                }
            }
            return retValue;
		}
	}
	
}
