/*
 * An Android screen that shows one web page in a WebView and decides, link by link, whether the
 * WebView loads a URL or another app opens it. onCreate configures the view and chooses what to
 * show first: a bundled asset named by an intent extra, the saved WebView state, or a URL from
 * resources. PageWebViewClient routes each navigation through handleUrl and remembers the last URL
 * it saw. Its page start and finish callbacks share the loading flag and refreshItem with the
 * options menu to show a progress spinner. PageChromeClient and onRequestPermissionsResult share
 * the pending geolocation callback and origin while a runtime permission request is outstanding.
 */
package com.mivorio.dev260217.app397357;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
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

public class Custompage608886 extends MivorioActivity
{
	/**
	 * -1 means no theme has been resolved yet; onCreate resolves it once through ThemeResolver.
	 */
	int themeResId = -1;
	private int unusedIndex = -1;
	WebView webView;
	private boolean handleExternalLinks = true;
	private boolean loading = false;
	private boolean geolocationEnabled = false;
	MenuItem refreshItem;
	private boolean zoomEnabled = true;

	private static String[] locationPermissions = {
			android.Manifest.permission.ACCESS_FINE_LOCATION,
			android.Manifest.permission.ACCESS_COARSE_LOCATION
		};

	/**
	 * The callback and origin are held between the WebView's geolocation prompt and the
	 * asynchronous permission result, which completes the callback and clears both.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;
	
	/**
	 * Looks up a public no-argument WebView method by name and calls it on the current view. Any
	 * lookup, access or invocation failure is swallowed, so a missing method is a no-op. A null
	 * webView is skipped.
	 */
	private void invokeWebViewMethod(String methodName)
	{
		if(null != webView)
		{
			try
	        {
	            Method method = WebView.class.getMethod(methodName);
	            method.invoke(webView);
	        }
	        catch (NoSuchMethodException e) {}
	        catch (IllegalAccessException e) {}
	        catch (InvocationTargetException e) {}
		}
	}

	
	/**
	 * Swaps the refresh button's icon for the refresh_progress layout; onPageFinished puts the
	 * icon back by clearing the action view.
	 */
	protected final void updateRefreshItem()
	{
		if (this.refreshItem != null)
		{
			this.refreshItem.setActionView(R.layout.refresh_progress);
		}
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Custompage608886_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Custom Page";
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		Resources res = getResources();
		return res.getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	private static ParentChecker parentChecker = new ParentChecker();
	@Override
	protected boolean isParentReachable()
	{
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (themeResId == -1)
			themeResId = ThemeResolver.resolve(this);

		setToolbarTitle(R.string.Custompage608886_activity_title);
		WebSettings webSettings;

		// The cookie sync manager must exist before onPause, onResume and onPageFinished call
		// CookieSyncManager.getInstance().
		CookieSyncManager.createInstance(this);

		webView = (WebView)this.findViewById(R.id.webView1);
		webView.setWebChromeClient(new PageChromeClient());

		if(this.geolocationEnabled)
		{
			webSettings = webView.getSettings();
			webSettings.setGeolocationEnabled(true);
		}

		webView.setWebViewClient(new PageWebViewClient());

		webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLightTouchEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");

		webSettings.setDomStorageEnabled(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptThirdPartyCookies(webView, true);
		}

		// Plugin support is switched on only above API level 7.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
		{
			webSettings.setPluginState(WebSettings.PluginState.ON);
		}

		// A single zoomEnabled flag drives built-in zoom, zoom support, overview mode and wide
		// viewport together. Display controls stay off, so pinch zoom works without the on-screen
		// buttons.
		webSettings.setBuiltInZoomControls(this.zoomEnabled);
		webSettings.setDisplayZoomControls(false);
		webSettings.setSupportZoom(this.zoomEnabled);
		webSettings.setLoadWithOverviewMode(this.zoomEnabled);
		webSettings.setUseWideViewPort(this.zoomEnabled);

		// Downloads are handed to whatever app can view the URL with its MIME type. If no app
		// matches, IntentLauncher opens the plain URL instead.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);

				try
				{
					startActivity(i);
				}
				catch (ActivityNotFoundException ex)
				{
					IntentLauncher.openUrl(webView.getContext(), url);
				}
			}
		});

		String pagePath = "";
		Intent intent = this.getIntent();
		if(intent != null)
		{
			pagePath = intent.getStringExtra("com.mivorio.dev260217.app397357.NAVIGATION_PAGE");
		}

		if(savedInstanceState == null && pagePath != null && !pagePath.equals(""))
		{
			String url = "file:///android_asset/Custompage608886" + pagePath;
			webView.loadUrl(url);
		}
		else if(savedInstanceState != null)
		{
			webView.restoreState(savedInstanceState);
		}
		else
		{
			webView.loadUrl(getString(R.string.Custompage608886_webview_content));
		}
		
		// Load ads into the content layout.
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.load(this, contentLayout, AdConfig.Placement.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// The item is kept so page callbacks can swap its icon. If a page is already loading when
		// the menu is built, the spinner is shown at once.
		this.refreshItem = menu.findItem(R.id.refresh);
		if(this.loading)
		{
			this.updateRefreshItem();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean success = false;
		// Back walks the WebView's own history first; the activity handles Back only once the
		// history is exhausted.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
		{
			webView.goBack();
			success = true;
		}
		else
		{
            success = super.onKeyDown(keyCode, event);
		}
		return success;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		boolean success = false;
		switch (item.getItemId())
		{
			case R.id.refresh:
				if(null != webView)
				{
					webView.reload();
				}
				success = true;
				break;

			default:
				success = super.onOptionsItemSelected(item);
		}
		return success;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Pausing the WebView through reflection stops its page activity while the screen is
		// hidden. Stopping cookie sync pairs with startSync in onResume.
		this.invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults)
	{
		switch(requestCode)
		{
			// Request code 1 is the one used by PageChromeClient's location requests. When no
			// geolocation prompt is pending, this case falls through to the superclass.
			case 1:
			{
				if(this.pendingGeoCallback != null && this.pendingGeoOrigin != null)
				{
					boolean allowLocationAccess = false;
					// Access is allowed only if at least one result arrived and every result is
					// granted. An empty array means denial, as does a mix such as {GRANTED,
					// DENIED}.
					if(grantResults.length > 0)
					{
						allowLocationAccess = true;
						for(int i : grantResults)
						{
							if(i != PackageManager.PERMISSION_GRANTED)
							{
								allowLocationAccess = false;
								break;
							}
						}
					}
					// The third argument false asks the WebView not to remember the decision. Both
					// pending values are cleared so a later result cannot reuse this callback.
					this.pendingGeoCallback.invoke(this.pendingGeoOrigin, allowLocationAccess, false);
					this.pendingGeoCallback = null;
					this.pendingGeoOrigin = null;
					return;
				}
			}

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		this.invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saves back/forward history so onCreate's restoreState branch can rebuild the page after
		// recreation.
		webView.saveState(outState);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void setContentView()
	{
		this.setContentView(R.layout.webview_main);
	}

	/**
	 * Answers the page's geolocation prompts against both the geolocationEnabled flag and the
	 * app's runtime location permissions. It also grants database quota growth.
	 */
	private final class PageChromeClient extends WebChromeClient
	{
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
		{
			if(Custompage608886.this.geolocationEnabled)
			{
				// Both fine and coarse location must already be granted to answer immediately.
				// Otherwise the callback is parked and answered later, either by
				// onRequestPermissionsResult or by the rationale dialog.
				if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage608886.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
						== PackageManager.PERMISSION_GRANTED &&
						android.support.v4.content.ContextCompat.checkSelfPermission(Custompage608886.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
								== PackageManager.PERMISSION_GRANTED) {
					callback.invoke(origin, true, false);
				} else {
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;

					// When Android advises explaining the request, the rationale dialog is shown
					// first. OK starts the permission request, while Cancel or dismissing the
					// dialog denies the page.
					if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage608886.this, android.Manifest.permission.ACCESS_FINE_LOCATION) ||
							ActivityCompat.shouldShowRequestPermissionRationale(Custompage608886.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
						String rationale = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener handler =
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
											case DialogInterface.BUTTON_POSITIVE:
												ActivityCompat.requestPermissions(Custompage608886.this, locationPermissions, 1);
												break;

											case DialogInterface.BUTTON_NEGATIVE:
												Custompage608886.this.pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
												break;
										}
									}
								};
						DialogInterface.OnCancelListener cancelHandler =
								new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										Custompage608886.this.pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
									}
								};
						(new android.support.v7.app.AlertDialog.Builder(Custompage608886.this))
								.setMessage(rationale)
								.setPositiveButton(android.R.string.ok, handler)
								.setNegativeButton(android.R.string.cancel, handler)
								.setOnCancelListener(cancelHandler)
								.create()
								.show();
					} else {
						ActivityCompat.requestPermissions(Custompage608886.this, locationPermissions, 1);
					}
				}
			}
			else
			{
				callback.invoke(origin, false, false);
			}
		}

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier,
		        long currentQuota, long estimatedSize,
		        long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
		{
		  // Doubles the page's estimate rather than granting it exactly; for example, an estimate
		  // of 5 MB yields a 10 MB quota.
		  quotaUpdater.updateQuota(estimatedSize * 2);
		}
	}

	private final class PageWebViewClient extends WebViewClient
	{
		/**
		 * Holds the most recent URL handled or launched, so an about:blank navigation can replay
		 * or reload it.
		 */
		String lastUrl = "";

		@Override
		public void onLoadResource(WebView view, String url)
		{

		}

		/**
		 * Records the URI as lastUrl before trying, so the attempt is remembered even if it fails.
		 * Any exception from startActivity becomes a short toast, unless errorMessage is 0.
		 */
		private boolean launchIntent(String action, Uri uri, int errorMessage)
		{
			boolean success = false;
			this.lastUrl = uri.toString();

			try
			{
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				success = true;
			}
			catch (Exception ex)
			{
				if(errorMessage != 0)
				{
					Toast.makeText(getApplicationContext(),
						errorMessage, Toast.LENGTH_SHORT).show();
				}
			}
			return success;
		}

		/**
		 * Returns true when the WebView must not load the URL itself and false to let it load.
		 * Internal URIs are tested before any scheme check, so they never reach the scheme
		 * branches below.
		 */
		private boolean handleUrl(WebView view, Uri data)
		{
			boolean success = true;
			String scheme = data.getScheme();
			String urlAsProvided = data.toString();

			if(UrlChecks.isInternalUri(data))
			{
				if(!IntentLauncher.openInternalUri(Custompage608886.this, data))
				{
					Toast.makeText(getApplicationContext(),
							getString(R.string.failed_to_open_url, UrlChecks.getDisplayUrl(data)), Toast.LENGTH_SHORT).show();
				}
				this.lastUrl = data.toString();
			}
			else if("tel".equals(scheme))
			{
				// The tel and market branches also remove inner white space, which the mailto and
				// geo branches leave in.
				int flags = IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.REMOVE_WHITE_SPACE | IntentBuilder.DECODE;
				Uri u = IntentBuilder.addFlags(data, flags);
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call.
				this.launchIntent(android.content.Intent.ACTION_DIAL, u, R.string.dialer_not_available);
			}
			else if("mailto".equals(scheme))
			{
				int flags = IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.DECODE;
				Uri u = IntentBuilder.addFlags(data, flags);
				this.launchIntent(
					Intent.ACTION_VIEW,
					u,
					R.string.no_email_clients_configured);
			}
			else if("geo".equals(scheme))
			{
				int flags = IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.DECODE;
				Uri u = IntentBuilder.addFlags(data, flags);
				this.launchIntent(
					Intent.ACTION_VIEW,
					u,
					R.string.no_app_found_to_open_map_location);
			}
			else if("market".equals(scheme))
			{
				int flags = IntentBuilder.MARKET_FLAGS | IntentBuilder.ENCODE | IntentBuilder.REMOVE_WHITE_SPACE | IntentBuilder.DECODE;
				Uri u = IntentBuilder.addFlags(data, flags);
				this.launchIntent(
					Intent.ACTION_VIEW,
					u,
					R.string.no_app_found_to_open_market_link);
			}
			else if("vnd.youtube".equals(scheme))
			{
				Uri u = IntentBuilder.normalizeUri(data);
				this.launchIntent(
					Intent.ACTION_VIEW,
					u,
					R.string.no_app_found_to_open_url);
			}
			else if(handleExternalLinks)
			{
				Uri actualUrl = null;
				try
				{
					// success is the inverse of shouldLoadInWebView: URLs meant for the WebView
					// return false so it loads them itself, and any other URL is normalized and
					// opened by another app.
					success = !UrlChecks.shouldLoadInWebView(data);
					if(success)
					{
						actualUrl = IntentBuilder.normalizeUri(data);
						urlAsProvided = actualUrl.toString();
						try
						{
							IntentLauncher.openUrl(view.getContext(), urlAsProvided);
						}
						catch(ActivityNotFoundException ex2)
						{
							Toast.makeText(getApplicationContext(),
								R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
						}
						this.lastUrl = urlAsProvided;
					}
					else
					{
						this.lastUrl = urlAsProvided;
					}
				}
				catch(Exception ex)
				{
					if(UrlChecks.shouldLoadInWebView(data))
					{
						Toast.makeText(getApplicationContext(),
								getString(R.string.failed_to_open_url, UrlChecks.formatDisplayUrl(UrlChecks.getDisplayUrl(data))), Toast.LENGTH_SHORT).show();
						this.lastUrl = urlAsProvided;
					}
					else if(null != actualUrl)
					{
						Toast.makeText(getApplicationContext(),
								getString(R.string.failed_to_open_url, UrlChecks.getDisplayUrl(actualUrl)), Toast.LENGTH_SHORT).show();
						this.lastUrl = urlAsProvided;
					}
					else
					{
						Toast.makeText(getApplicationContext(),
								getString(R.string.failed_to_open_url, UrlChecks.getDisplayUrl(data)), Toast.LENGTH_SHORT).show();
						this.lastUrl = urlAsProvided;
					}
				}
			}
			else if("file:///android_asset/webkit/".equals(urlAsProvided))
			{
				success = false;
			}
			else if("about:blank".equalsIgnoreCase(urlAsProvided))
			{
				// Handle the previous URL again if it used a special scheme, otherwise reload it.
				Uri lastUrlUri = Uri.parse(this.lastUrl);
				boolean lastUrlIsProprietaryScheme = false;
				if(null != lastUrlUri)
				{
					String lastScheme = lastUrlUri.getScheme();
					lastUrlIsProprietaryScheme = "mivorio".equals(lastScheme) ||
						"tel".equals(lastScheme) ||
						"mailto".equals(lastScheme) ||
						"geo".equals(lastScheme) ||
						"market".equals(lastScheme) ||
						"vnd.youtube".equals(lastScheme);
				}

				if(lastUrlIsProprietaryScheme)
				{
					this.handleUrl(view, lastUrlUri);
				}
				else
				{
					view.loadUrl(this.lastUrl);
				}
			}
			else
			{
				this.lastUrl = urlAsProvided;
				success = false;
			}

			return success;
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			Custompage608886 parent = Custompage608886.this;
			// Clears the loading flag so a menu built later shows the plain refresh icon. sync
			// then flushes cookies gathered during the load.
			parent.loading = false;
			if (parent.refreshItem != null)
				parent.refreshItem.setActionView(null);
			CookieSyncManager.getInstance().sync();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			Custompage608886.this.loading = true;
			Custompage608886.this.updateRefreshItem();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl)
		{

		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
			return super.shouldInterceptRequest(view, url);
		}

		/**
		 * On API level 24 and above the request-based overload is called, and it shares handleUrl
		 * with the string overload below.
		 */
		@TargetApi(24)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
		{
			return this.handleUrl(view, request.getUrl());
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			boolean success = true;
			Uri data = null;
			// A null or empty URL returns true, which blocks the load, and is still stored as
			// lastUrl.
			if((url != null) && !url.equals(""))
			{
				data = Uri.parse(url);
				success = this.handleUrl(view, data);
			}
			else
			{
				this.lastUrl = url;
			}

			return success;
		}
	}
}
