/*
 * Hosts a WebView screen that shows bundled asset pages, a navigation page named in the launching
 * intent, or restored state, and routes link clicks by URL scheme. onCreate configures the WebView
 * and installs two inner clients: GeoChromeClient answers geolocation prompts and storage quota
 * requests, and UrlWebViewClient decides for each URL whether the WebView loads it or another
 * activity is started. A geolocation prompt that needs runtime permission parks its callback and
 * origin in shared fields, which onRequestPermissionsResult later answers and clears. Page start
 * and finish callbacks toggle a loading flag that the options menu reads to show progress on the
 * refresh item.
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

public class Custompage608881 extends MivorioActivity
{

	/**
	 * Assigned in onCreate; onKeyDown and onSaveInstanceState use it without a null check, so they
	 * rely on onCreate having run.
	 */
	WebView webView;
	/**
	 * Stays null until the options menu is inflated, so every place that changes its action view
	 * checks it first.
	 */
	MenuItem refreshItem;
	/**
     * Resolved in onCreate while still -1.
     */
	int themeResId = -1;
	private int pendingRequestCode = -1;

	/**
	 * When true, handleUrl sends URLs with unhandled schemes through the external-link branch;
	 * when false, those URLs fall through to the webkit, about:blank and pass-through checks.
	 */
	private boolean externalLinksEnabled = true;
	/**
	 * True between onPageStarted and onPageFinished; onCreateOptionsMenu reads it so that a menu
	 * built during a load still shows progress.
	 */
	private boolean pageLoading = false;

	/**
	 * Read in onCreate to turn on the WebView setting and again in each geolocation prompt; while
	 * it is false, every prompt is denied.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Applied in onCreate to built-in zoom, zoom support, overview mode and wide viewport
	 * together.
	 */
	private boolean zoomEnabled = true;
	/**
	 * Set together with pendingGeoOrigin when a prompt must wait for the permission dialog, and
	 * cleared by onRequestPermissionsResult once it answers.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;
	/**
	 * Fine and coarse location are always requested together under request code 1, which is the
	 * code onRequestPermissionsResult matches.
	 */
	private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

	/**
	 * Helper to invoke WebView instance methods such as onPause and onResume
	 * via reflection. Failures are ignored.
	 */
	private void invokeWebViewMethod(String name)
	{
		// Returns quietly if called before onCreate has found the WebView.
		if (webView == null)
			return;

		try
		{
			// getMethod finds only a public no-argument method, so a missing or failing method is
			// caught and the call is skipped.
			java.lang.reflect.Method m = WebView.class.getMethod(name);
			m.invoke(webView);
		}
		catch (NoSuchMethodException e)
		{
			// Ignore
		}
		catch (IllegalAccessException e)
		{
			// Ignore
		}
		catch (InvocationTargetException e)
		{
			// Ignore
		}
	}

	/**
	 * Shows the loading state on the refresh item.
	 */
	protected final void updateRefreshItem()
	{
		if (refreshItem != null)
		{
			// Replaces the icon with a progress layout; onPageFinished clears the action view to
			// bring the icon back.
			refreshItem.setActionView(R.layout.refresh_progress);
		}
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Custompage608881_activity_title);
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
	protected	boolean 	isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected	boolean 	isDetailActivity()
	{
		return false;
	}

	@Override
	protected boolean 	isParentReachable()
	{
		return parentChecker.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (themeResId == -1)
			themeResId = ThemeResolver.resolve(this);

		setToolbarTitle(R.string.Custompage608881_activity_title);

		// The sync manager must exist here before onResume, onPause and onPageFinished call
		// getInstance on it.
		CookieSyncManager.createInstance(this);

		webView = (WebView)findViewById(R.id.webView1);
		
		webView.setWebChromeClient(new GeoChromeClient());
		
		if (geolocationEnabled) 
		    webView.getSettings().setGeolocationEnabled(true);				
		
		webView.setWebViewClient(new UrlWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);

		// Mixed content mode and third-party cookie acceptance are set only from Lollipop onward.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);

		// Zoom gestures without on-screen zoom controls
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);	
		webView.getSettings().setDisplayZoomControls(false);
		
		// Allow mobile sites to zoom
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		
		// Hands a download to an activity that views the URL with its MIME type; if no such
		// activity exists, the URL goes to IntentLauncher instead.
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
				catch (ActivityNotFoundException e)
				{
		            IntentLauncher.openUrl(webView.getContext(), url);
		        }
		    }
		});
		
		// getStringExtra returns null when the extra is absent, and the check below covers both
		// null and empty.
		String navigationPage = "";
		Intent intent = getIntent();
		
		if (intent != null)
			navigationPage = intent.getStringExtra("com.mivorio.dev260217.app397357.NAVIGATION_PAGE");
		
		// Saved state takes precedence over a navigation page from the intent. The page is used
		// only on a fresh start, when non-empty and free of ".." segments. Otherwise a fresh start
		// loads the default content.
		if (savedInstanceState == null && navigationPage != null && !navigationPage.equals("") && isWithinAssetFolder("file:///android_asset/Custompage608881" + navigationPage))
		{
			String url = "file:///android_asset/Custompage608881" + navigationPage;
			webView.loadUrl(url);
		}
		else if (savedInstanceState != null)
			webView.restoreState(savedInstanceState);
		else
			webView.loadUrl(getString(R.string.Custompage608881_webview_content));
		
		// Load the content ad
		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.load(this, contentAdLayout, AdConfig.Placement.CONTENT);
	}

	/**
	 * Returns false if the decoded path of the given URL steps up out of its folder.
	 */
	private static boolean isWithinAssetFolder(String url)
	{
		// getPath returns the decoded path, so an encoded segment such as %2E%2E is also seen as
		// "..".
		String path = Uri.parse(url).getPath();
		if (path == null)
			return false;

		// Splits on forward and back slashes; for example /a/../b yields a ".." segment and
		// returns false, while /a..b/c passes.
		for (String segment : path.split("[/\\\\]"))
		{
			if ("..".equals(segment))
				return false;
		}

		return true;
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.webview_main);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// Kept so the page callbacks can change the item later; if a load is already running, the
		// progress view is applied now, because onPageStarted found no item.
		refreshItem = menu.findItem(R.id.refresh);
		// Ensure that the state of the refresh icon is updated correctly
		if (pageLoading)
			updateRefreshItem();
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
        
		boolean handled = false;
		
		switch (item.getItemId())
		{
			case R.id.refresh:
				if (webView != null)
					webView.reload();

				// The refresh item counts as handled even when there is no WebView to reload.
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
        }
		
		return handled;
    }	

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;

		// Back first steps through the WebView history; the key reaches the activity only when
		// there is no earlier page.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack())
		{
			webView.goBack();
			handled = true;
		}
		else
			handled = super.onKeyDown(keyCode, event);

		return handled;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{	
		// The WebView's state is written beside the activity's, and onCreate restores it before
		// any navigation page.
		super.onSaveInstanceState(outState);
		webView.saveState(outState);			
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// The WebView is resumed after the activity and cookie syncing restarts with it; onPause
		// does the same steps in pause form.
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
	}
	
	@Override
	protected void onPause() 
	{	
		super.onPause();
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}
	
	private final class GeoChromeClient extends WebChromeClient 
	{
	    /**
	     * An estimatedSize of 5,000,000 bytes yields a quota of 10,000,000; currentQuota and
	     * totalUsedQuota play no part.
	     */
	    @Override
	    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
	            long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) 
	    {   	                
	        // If database quota was exceeded, grant twice the estimated size.
	        quotaUpdater.updateQuota(estimatedSize * 2);
	    }

	    @Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) 
		{
			// The origin is allowed at once only when both location permissions are already
			// granted; the final false stops the WebView from remembering the answer.
			if (geolocationEnabled)
			{
				if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage608881.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
					android.support.v4.content.ContextCompat.checkSelfPermission(Custompage608881.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) 
				{
					callback.invoke(origin, true, false);
				} 
				else 
				{
					// Stored before any dialog or request so that the listeners and
					// onRequestPermissionsResult can answer this prompt later; a new prompt
					// replaces one that has not been answered.
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;

					// An explanation dialog comes first: OK starts the system request, while
					// Cancel or dismissing the dialog denies the origin without asking.
					if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage608881.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
						ActivityCompat.shouldShowRequestPermissionRationale(Custompage608881.this, Manifest.permission.ACCESS_COARSE_LOCATION)) 
					{
						// permission denied previously
						String msg =  getString(R.string.location_permission_request);

						android.content.DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								switch (which) 
								{
								case DialogInterface.BUTTON_NEGATIVE:
									pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
									break;
								case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(Custompage608881.this, locationPermissions, 1);				
									break;
								}
							}
						};
						
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
						{
							@Override
							public void onCancel(DialogInterface dialog)
							{
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}
						};

						new android.support.v7.app.AlertDialog.Builder(Custompage608881.this)
							.setMessage(msg)
							.setPositiveButton(android.R.string.ok, listener)
							.setNegativeButton(android.R.string.cancel, listener)
							.setOnCancelListener(cancelListener)
							.create()
							.show();	
					}
					else
					{
						// first time asking for permission
						ActivityCompat.requestPermissions(Custompage608881.this, locationPermissions, 1);				
					}
				}	            
			}
			else
				callback.invoke(origin, false, false);
		}
	}	

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) 
	{
	    switch (requestCode) 
	    {
		    case 1: 
				// Answers only a prompt that is still waiting; with no pending callback, code 1
				// falls through to the default handling.
				if (pendingGeoCallback != null && pendingGeoOrigin != null)
				{
					boolean allow = false;

					// An empty result array leaves allow false; otherwise every result must be
					// granted, so fine granted with coarse denied still denies.
					if (grantResults.length > 0) 
				    {
				        allow = true;
				        
				        for (int result : grantResults)
				        {
				        	if (result != PackageManager.PERMISSION_GRANTED)
				        	{
				        		allow = false;
				        		break;
				        	}
				        }
				    }					

					pendingGeoCallback.invoke(pendingGeoOrigin, allow, false);
					// Cleared after answering so that a later result with code 1 cannot answer the
					// same callback again.
					pendingGeoCallback = null;
					pendingGeoOrigin = null;
					break;
				}
				// no pending request: fall through to the default handling
	                
	        default:
	        	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    }
	}	

	private final class UrlWebViewClient extends WebViewClient 
	{
		/**
		 * The last URL handled, launched or passed to the WebView; the about:blank branch replays
		 * or reloads it. It starts empty.
		 */
		String lastUrl = "";
		
		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request)
		{
			// Used on API 24 and later; both overloads share handleUrl.
			return 		handleUrl(webView, request.getUrl());
		}
		
		@Override
		public final boolean shouldOverrideUrlLoading(WebView webView, String url)
		{
			// Returning true keeps the WebView from loading a null or empty URL.
			if (url == null || url.equals(""))
			{
				lastUrl = url;
				return true;
			}
			else
				return handleUrl(webView, Uri.parse(url));
		}
		private boolean handleUrl(WebView webView, Uri u)
		{
			// The result is true when the WebView must not load the URL. It starts true, so every
			// branch that launches something else stops the load, and only the pass-through
			// branches set it false.
			boolean shouldOverride = true;

			String 	scheme = u.getScheme();
			String 	urlString = u.toString();

			// App links open the screen they name and are never loaded in the WebView. A toast
			// reports a failed launch.
			if (UrlChecks.isInternalUri(u))
			{
				if (!IntentLauncher.openInternalUri(	Custompage608881.this, u))
				{
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlChecks.getDisplayUrl(u)), Toast.LENGTH_SHORT).show();
				}
				
				lastUrl = u.toString();
			}
			else if ("tel".equals(scheme))
			{
				// tel and market also get REMOVE_WHITE_SPACE, market uses MARKET_FLAGS in place of
				// BASE_FLAGS, and vnd.youtube is only normalized.
				launchIntent(	Intent.ACTION_DIAL, 
								IntentBuilder.addFlags(u, IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.REMOVE_WHITE_SPACE | IntentBuilder.DECODE),
								R.string.dialer_not_available);
			}
			else if ("mailto".equals(scheme))
			{
				launchIntent(	Intent.ACTION_VIEW, 
								IntentBuilder.addFlags(u, IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.DECODE),
								R.string.no_email_clients_configured);

			}
			else if ("geo".equals(scheme))
			{
				launchIntent(	Intent.ACTION_VIEW, 
								IntentBuilder.addFlags(u, IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.DECODE),
								R.string.no_app_found_to_open_map_location);

			}
			else if ("market".equals(scheme))
			{
				launchIntent(	Intent.ACTION_VIEW, 
								IntentBuilder.addFlags(u, IntentBuilder.MARKET_FLAGS | IntentBuilder.ENCODE | IntentBuilder.REMOVE_WHITE_SPACE | IntentBuilder.DECODE),
								R.string.no_app_found_to_open_market_link);
			}
			else if ("vnd.youtube".equals(scheme))
			{
				launchIntent(	Intent.ACTION_VIEW, 
								IntentBuilder.normalizeUri(u),
								R.string.no_app_found_to_open_url);
			}
			else if (externalLinksEnabled)
			{
				// Both stay null until normalizing succeeds, and the catch relies on that to
				// choose which URL to report.
				Uri 	target = 	null;
				String	targetUrl = null;

				try
				{
					// URLs the WebView loads itself are left to it
					if (!UrlChecks.shouldLoadInWebView(u))
					{
						target = IntentBuilder.normalizeUri(u);
						targetUrl = target.toString();

						try
						{
							IntentLauncher.openUrl(webView.getContext(), targetUrl);
						}
						catch (ActivityNotFoundException e)
						{
							Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
						}

				        // For an external URL, lastUrl records the normalized target, not the
				        // original.
				        lastUrl = targetUrl;
					}
					else
					{
						lastUrl = urlString;
						shouldOverride = false;
					}
				}
				catch (Exception e)
				{
					// The toast names the WebView URL, the built target if building succeeded, or
					// else the original URL.
					if (UrlChecks.shouldLoadInWebView(u))
					{
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlChecks.formatDisplayUrl(UrlChecks.getDisplayUrl(u))), Toast.LENGTH_SHORT).show();
						lastUrl = urlString;
					}
					else if (target != null)
					{
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlChecks.getDisplayUrl(target)), Toast.LENGTH_SHORT).show();
						lastUrl = targetUrl;
					}
					else
					{
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlChecks.getDisplayUrl(u)), Toast.LENGTH_SHORT).show();
						lastUrl = urlString;
					}
				}
			}
			else if ("file:///android_asset/webkit/".equals(urlString))
			{
				// Reached only with external links off; the WebView loads this asset URL itself
				// and lastUrl is left unchanged.
				shouldOverride = false;
			}
			else if ("about:blank".equalsIgnoreCase(urlString))
			{
				// With external links off, about:blank replays lastUrl. For example, after a tel
				// link lastUrl holds the tel URI, so it goes through handleUrl again and the
				// dialer opens instead of a blank page.
				Uri lastUri = Uri.parse(lastUrl);

				String	lastScheme;
				boolean handledScheme = 	( 	lastUri != null && 
										(	("mivorio".equals(lastScheme = lastUri.getScheme())) || 
											("tel".equals(lastScheme)) || 
											("mailto".equals(lastScheme)) ||
											("geo".equals(lastScheme)) ||
											("market".equals(lastScheme)) ||
											("vnd.youtube".equals(lastScheme))
										)
									);

				// Re-handle the last URL if it used one of the handled schemes, otherwise reload it
				if ( handledScheme ) 
				{
					// The return value of the inner call is ignored; this call still returns true,
					// so about:blank itself is never loaded here.
					handleUrl(webView, lastUri);
				}
				else
					webView.loadUrl(lastUrl);
			}
			else
			{
				// Any other URL with external links off is loaded by the WebView and recorded.
				shouldOverride = false;
				lastUrl = urlString;
			}

			return shouldOverride;
		}				

		private boolean launchIntent(String action, Uri uri, int errMsg)
		{
			boolean success = false;
			// Set before the launch, so about:blank replays the URI even if the launch fails. Any
			// exception produces the toast, an errMsg of zero suppresses it, and handleUrl ignores
			// the returned flag.
			lastUrl = uri.toString();

			try
			{
				Intent 	intent = new Intent(action, uri);
				startActivity(intent);

				success = true;
			}
			catch (Exception e)
			{
				if (errMsg != 0)
					Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();
			}

			return success;
		}

		@Override
		public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl)
		{
		}

		@Override
		public final void onPageStarted(WebView view, String urlString, Bitmap bitmap)
		{
			// The flag is set before the update so that a menu created later in the load also
			// shows progress.
			pageLoading = true;
			updateRefreshItem();
		}
			
		@Override
		public final void onPageFinished(WebView view, String urlString)
		{
			pageLoading = false;
			
			// Restores the refresh icon, then flushes cookies once each page finishes.
			if (refreshItem != null)
				refreshItem.setActionView(null); 

			CookieSyncManager.getInstance().sync();
		}

		@Override
		public final void onLoadResource(WebView view, String url)
		{
		}
		
		@Override
		public final WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
			WebResourceResponse r = super.shouldInterceptRequest(view, url);
			return r;
		}
	}
}
