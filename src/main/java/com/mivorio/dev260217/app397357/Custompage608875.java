/*
 * Hosts one page in a WebView that is filled from saved state, from a bundled asset named by a
 * navigation extra, or from a default string resource. Every link the page follows goes through
 * CustomWebViewClient.handleUrl. That method sends internal, tel, mailto, geo, market and
 * vnd.youtube URIs to other activities, and it either lets the WebView load any other URL or
 * passes it to an outside app. Page geolocation requests become runtime permission requests: the
 * prompt stores the WebView callback and origin in fields, and either the rationale dialog or
 * onRequestPermissionsResult answers the page and clears them. The pageLoading flag is set on page
 * start and cleared on finish, and it drives the spinner on the refresh menu item, which may be
 * created before or during a load.
 */
package com.mivorio.dev260217.app397357;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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

public class Custompage608875 extends MivorioActivity {
	/**
	 * -1 means not yet resolved; onCreate resolves it only while it still holds -1.
	 */
	int themeResId = -1;

    WebView webView;
    private int pendingCount = -1;
    
    /**
     * When true, every URL that is not internal and has none of the listed schemes is either
     * loaded in the WebView or opened outside it. When false, such URLs reach the asset,
     * about:blank and default branches of handleUrl instead.
     */
    private boolean handleExternalUrls = true;
    
    /**
     * Stays null until onCreateOptionsMenu runs, so every use of it checks for null first.
     */
    MenuItem refreshItem;
    
	/** page loading flag */
    private boolean pageLoading = false;

    /** callback to call when the user makes their decision on request for geolocation */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    
    /** origin of the URL for which the user is making their decision on request for geolocation */
    private String pendingGeoOrigin = null;
    
    /** location permissions */
    private static String[] LOCATION_PERMISSIONS = {
    	Manifest.permission.ACCESS_FINE_LOCATION,
    	Manifest.permission.ACCESS_COARSE_LOCATION
    };
    
    /** geolocation flag */
    private boolean geolocationEnabled = false;
    
    /** zoom flag */
    private boolean zoomEnabled = true;
    
    /** parent checker */
    private static ParentChecker parentChecker = new ParentChecker();
    
    @Override
	protected String getActivityTypeForAnalytics() {
		return "Custom Page";
	}
    
    @Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage608875_activity_title);
	}
    
    @Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
    
    /** Web Chrome Client */
    private final class CustomChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier,
				long currentQuota, long estimatedSize, long totalUsedQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the size the page estimates, for example a 5 MB estimate gets a 10 MB
			// quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		/** called when the webpage requests a geolocation */
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// With geolocationEnabled false the page is refused at once, and no system permission
			// is asked for.
			if (geolocationEnabled) {
				// The page is granted directly only when both fine and coarse location are already
				// held; if either one is missing, the request path runs.
				if (ContextCompat.checkSelfPermission(Custompage608875.this, Manifest.permission.ACCESS_FINE_LOCATION)
							!= PackageManager.PERMISSION_GRANTED ||
	        		 ContextCompat.checkSelfPermission(Custompage608875.this, Manifest.permission.ACCESS_COARSE_LOCATION)
	        		 		!= PackageManager.PERMISSION_GRANTED) {
					
					// register callback
					pendingGeoCallback = callback;
					// These are kept so the asynchronous answer, from the dialog or from
					// onRequestPermissionsResult, can reply to the page. A second prompt that
					// arrives before the answer replaces them.
					pendingGeoOrigin = origin;
					
			        // The rationale dialog is shown only when the system asks for one for either
			        // permission; otherwise the request goes straight to the system.
			        if (!ActivityCompat.shouldShowRequestPermissionRationale(Custompage608875.this,
			                Manifest.permission.ACCESS_FINE_LOCATION) &&
				        !ActivityCompat.shouldShowRequestPermissionRationale(Custompage608875.this,
				                Manifest.permission.ACCESS_COARSE_LOCATION)) {
			            // Request code 1 is the one onRequestPermissionsResult matches to answer
			            // the pending geolocation callback.
			            ActivityCompat.requestPermissions(Custompage608875.this, LOCATION_PERMISSIONS, 1);
			        } else {
			            // Display a dialog with rationale.
			        	String prompt = getString(R.string.location_permission_request);
			        	DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Custompage608875.this, LOCATION_PERMISSIONS, 1);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										// Refusal is passed with retain false, so the WebView will
										// prompt again on the page's next request.
										pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
										break;
								}
							}
			        	};
			            new android.support.v7.app.AlertDialog.Builder(Custompage608875.this)
			               .setMessage(prompt)
			               .setPositiveButton(android.R.string.ok, l)
			               .setNegativeButton(android.R.string.cancel, l)
			               .setOnCancelListener(new DialogInterface.OnCancelListener() {
			            	   @Override
							public void onCancel(DialogInterface dialog) {
			            		   // Dismissing the dialog without pressing a button also counts
			            		   // as a refusal.
			            		   pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
			            	   }
			               })
			               .create()
			               .show();
			        }
				} else {
					// Both permissions are held, so access is granted at once, without retaining
					// the decision.
					callback.invoke(origin, true, false);
				}
			} else {
				// always refuse
				callback.invoke(origin, false, false);
			}
		}
    }

    /** Web view client with support for intent urls */
    private final class CustomWebViewClient extends WebViewClient {
		/**
		 * The URL this client last handled or allowed; the about:blank branch of handleUrl
		 * navigates back to it. It starts empty.
		 */
		String lastUrl = "";
		
		@TargetApi(24) @Override
	    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// On API 24 and above the request overload is called; both overloads end in handleUrl,
			// so their routing is the same.
			return handleUrl(view, request.getUrl());
		}
    	
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Null or empty URLs are swallowed, and lastUrl records them as they are.
			if (url == null || url.equals("")) {
				// nothing to load, keep on current page
				lastUrl = url;
				return true;
			}
			else {
				Uri urlUri = Uri.parse(url);
				return handleUrl(view, urlUri);
			}
		}

		/**
		 * lastUrl is recorded before the launch, so a failed launch is still remembered. Any
		 * exception from startActivity shows errMessage unless it is 0, and the method then
		 * returns false. The callers in handleUrl ignore the result.
		 */
		private boolean launchIntent(String action, Uri uri, int errMessage) {
			boolean success = false;
			lastUrl = uri.toString();
    		try {
    			Intent intent = new Intent(action, uri);
    			startActivity(intent);
    			success = true;
    		} catch (Exception e) {
    			if (errMessage != 0) {
    				Toast.makeText(getApplicationContext(), errMessage, Toast.LENGTH_SHORT).show();
    			}
    		}
    		return success;
		}
		
		/**
		 * Handle URI; return false to let the webview load it, true
		 * if handled another way.
		 */
		private boolean handleUrl(WebView view, Uri urlUri) {
			// True tells the WebView not to load the URL itself; only branches that set false let
			// it load.
			boolean result = true;
	    	
	    	String scheme = urlUri.getScheme();
	    	String url = urlUri.toString();
	    	
    		// App links are checked before the scheme tests, so they win even if their scheme
    		// also matches one below.
    		if (UrlChecks.isInternalUri(urlUri)) {
	    		// On failure a toast names the URI; lastUrl is updated either way.
	    		if (!IntentLauncher.openInternalUri(Custompage608875.this, urlUri)) {
		        	Toast.makeText(getApplicationContext(),
		        			getString(R.string.failed_to_open_url, UrlChecks.getDisplayUrl(urlUri)),
		        			Toast.LENGTH_SHORT).show();
	    		}
		        lastUrl = urlUri.toString();
	        } else if ("tel".equals(scheme)) {
	        	// ACTION_DIAL opens the dialer with the number filled in, without placing the
	        	// call.
	        	launchIntent(Intent.ACTION_DIAL,
	        			IntentBuilder.addFlags(urlUri, IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.REMOVE_WHITE_SPACE | IntentBuilder.DECODE),
	        			R.string.dialer_not_available);
	        } else if ("mailto".equals(scheme)) {
	        	launchIntent(Intent.ACTION_VIEW,
	        			IntentBuilder.addFlags(urlUri, IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.DECODE),
	        			R.string.no_email_clients_configured);
	        } else if ("geo".equals(scheme)) {
	        	launchIntent(Intent.ACTION_VIEW,
	        			IntentBuilder.addFlags(urlUri, IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.DECODE),
	        			R.string.no_app_found_to_open_map_location);
	        } else if ("market".equals(scheme)) {
	        	// Market links take MARKET_FLAGS instead of BASE_FLAGS, plus the same encode,
	        	// whitespace and decode flags as tel.
	        	launchIntent(Intent.ACTION_VIEW,
	        			IntentBuilder.addFlags(urlUri, IntentBuilder.MARKET_FLAGS | IntentBuilder.ENCODE | IntentBuilder.REMOVE_WHITE_SPACE | IntentBuilder.DECODE),
	        			R.string.no_app_found_to_open_market_link);
			} else if ("vnd.youtube".equals(scheme)) {
	        	// YouTube links are only normalized, and no IntentBuilder flags are added.
	        	launchIntent(Intent.ACTION_VIEW,
	        			IntentBuilder.normalizeUri(urlUri),
	        			R.string.no_app_found_to_open_url);
	        } else if (handleExternalUrls) {
    			Uri intentUrl = null;
	    		try {
					// URLs that UrlChecks accepts for in-view loading return false, so the WebView
					// loads them itself.
					if (UrlChecks.shouldLoadInWebView(urlUri)) {
						lastUrl = url;
		    			result = false;
					} else {
						// Any other URL is normalized and opened outside. A missing handler app
						// shows a toast, and the normalized URL is still recorded as lastUrl.
						intentUrl = IntentBuilder.normalizeUri(urlUri);
						url = intentUrl.toString();
						try {
			        		IntentLauncher.openUrl(view.getContext(), url);
		        		} catch (android.content.ActivityNotFoundException e) {
		        			Toast.makeText(getApplicationContext(),
		        					R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
		        		}
		        		lastUrl = url;
					}
				} catch (Exception e) {
			        // The URL shown in the failure toast is chosen here: a formatted display URL
			        // if the original could load in view, else the normalized URI if normalization
			        // got that far, else the original. Every path records url as lastUrl.
			        if (UrlChecks.shouldLoadInWebView(urlUri)) {
			        	Toast.makeText(getApplicationContext(),
			        			getString(R.string.failed_to_open_url,
			        					UrlChecks.formatDisplayUrl(UrlChecks.getDisplayUrl(urlUri))),
			        			Toast.LENGTH_SHORT).show();
	        			lastUrl = url;
			        } else {
			        	if (intentUrl!=null) {
				        	Toast.makeText(getApplicationContext(),
				        			getString(R.string.failed_to_open_url, UrlChecks.getDisplayUrl(intentUrl)),
				        			Toast.LENGTH_SHORT).show();
		        			lastUrl = url;
			        	} else {
				        	Toast.makeText(getApplicationContext(),
				        			getString(R.string.failed_to_open_url, UrlChecks.getDisplayUrl(urlUri)),
				        			Toast.LENGTH_SHORT).show();
		        			lastUrl = url;
			        	}
			        }
				}
			} else if ("file:///android_asset/webkit/".equals(url)) {
				// Reached only when handleExternalUrls is false, because the branch above takes
				// every other URL; the asset base is then loaded as it is.
				result = false;
			} else if ("about:blank".equalsIgnoreCase(url)) {
				// keep going to last visited url
				Uri lastVisited = Uri.parse(lastUrl);
				// about:blank is never loaded here; the client goes back to lastUrl instead. If
				// that URL had one of the special schemes (or mivorio), it is routed through
				// handleUrl again so its intent is relaunched. For example, a lastUrl of tel:123
				// opens the dialer again, while an http URL is reloaded in the view.
				boolean mivorioUrl = false;
				if (lastVisited != null) {
					String lastScheme = lastVisited.getScheme();
					mivorioUrl = "mivorio".equals(lastScheme) || "tel".equals(lastScheme)
							|| "mailto".equals(lastScheme) || "geo".equals(lastScheme)
							|| "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme);
				}
				if (mivorioUrl) {
					handleUrl(view, lastVisited);
				} else {
	        		view.loadUrl(lastUrl);
				}
			} else {
				// Only reachable when handleExternalUrls is false: the WebView loads the URL, and
				// lastUrl follows it.
				result = false;
				lastUrl = url;
			}
	        return result;
		}
		
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
	        return super.shouldInterceptRequest(view, url);
		}
		
		@Override
		public void onLoadResource (WebView view, String url) {
		}
				
		@Override
		public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
			// The flag lets onCreateOptionsMenu show the spinner if the menu is built partway
			// through a load.
			pageLoading = true;
			updateRefreshItem();
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// Clearing the action view puts the plain refresh icon back, and the sync writes the
			// cookies to storage.
			pageLoading = false;
			if (refreshItem != null)
	            refreshItem.setActionView(null);
			// This relies on CookieSyncManager.createInstance in onCreate having run first.
			CookieSyncManager.getInstance().sync();
		}
		
		@Override
		public void onReceivedError (WebView view, int errorCode, String description,
				String failingUrl) {
		}
    }
    
    /**
     * Swaps the refresh icon for the progress layout; it is only called while a page is loading.
     */
    protected final void updateRefreshItem() {
    	if (refreshItem != null) {
            refreshItem.setActionView(R.layout.refresh_progress);
        }
    }
    
    /**
     * Call a no-argument WebView method by name, ignoring failures.
     */
    private void callWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                // getMethod finds only public no-argument methods. Lookup and access failures are
                // swallowed, so when the method is missing nothing happens.
                Method m = WebView.class.getMethod(methodName);
                m.invoke(webView);
            } catch (NoSuchMethodException nsme) {
            } catch (IllegalAccessException ilae) {
            } catch (InvocationTargetException ite) {
            }
        }
    }
    
    @SuppressWarnings("deprecation")
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
 		Intent intent;
 		
 		// The theme is resolved once per instance, at the first onCreate.
 		if (themeResId==-1) {
 			themeResId = ThemeResolver.resolve(this);
 		}
             
    	setToolbarTitle(R.string.Custompage608875_activity_title);

    	// Must come before the getInstance calls in onPageFinished, onResume and onPause.
    	CookieSyncManager.createInstance(this);
    	
    	webView = (WebView) findViewById(R.id.webView1);
    	
    	webView.setWebChromeClient(new CustomChromeClient());
    	
    	if (geolocationEnabled) {
    		webView.getSettings().setGeolocationEnabled(true);
    	}
		
        webView.setWebViewClient(new CustomWebViewClient());
	    webView.getSettings().setJavaScriptEnabled(true);
	    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);

		webView.getSettings().setDatabaseEnabled(true);
		// Web SQL databases are kept under the app's private data directory.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		
		webView.getSettings().setDomStorageEnabled(true);

	    // From Lollipop on, mixed content runs in compatibility mode and third-party cookies are
	    // accepted for this WebView.
	    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
	    	webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
	        CookieManager cookieManager = CookieManager.getInstance();
	        cookieManager.setAcceptThirdPartyCookies(webView, true);
	    }
		
    	// Plugins are switched on only above API 7.
    	if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) {
    		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
    	}
	    
	    // One flag drives pinch zoom, overview mode and wide viewport together; the on-screen zoom
	    // buttons stay hidden.
	    webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
	    webView.getSettings().setSupportZoom(zoomEnabled);
	    
	    webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
	    webView.getSettings().setUseWideViewPort(zoomEnabled);
	    
	    webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {

				// A download is first offered to an app that views its MIME type; if no such app
				// exists, IntentLauncher opens the URL instead.
				Intent intent = new Intent(Intent.ACTION_VIEW);    
	            intent.setDataAndType(Uri.parse(url), mimetype);
	            
	            try {
	                startActivity(intent);
	            } catch (ActivityNotFoundException e) {
			        IntentLauncher.openUrl(webView.getContext(), url);
	            }
			}
       });
		
	    String url = "";
	    
        intent = getIntent();
        if (intent != null) {
        	// Precedence is saved state, then navigation extra, then the default page content.
        	url = intent.getStringExtra("com.mivorio.dev260217.app397357.NAVIGATION_PAGE");
        }
        // A saved state overrides the extra, because the extra is used only when
        // savedInstanceState is null.
        if (savedInstanceState == null && url != null && !url.equals("")) {
            url = "file:///android_asset/Custompage608875" + url;
        	webView.loadUrl(url);
        } else if (savedInstanceState != null) {
        	webView.restoreState(savedInstanceState);
        } else {
        	// With no saved state and no usable extra, the page source comes from a string
        	// resource.
        	webView.loadUrl(getString(R.string.Custompage608875_webview_content));
        }
        
        // show content ad 
        AdLoader.load(Custompage608875.this,
				(LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }
    
    /*- #block(Activity Overrides) -------------------------------------------*/
    
	@Override
    protected void onStart() {
		super.onStart();
	}

    @Override
    protected void onStop() {
    	super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pause and resume are forwarded to the WebView, and cookie syncing runs only while the
        // activity is in the foreground.
        callWebViewMethod("onResume");

    	CookieSyncManager.getInstance().startSync();
    }

    @Override
    protected void onPause() {
        super.onPause();
        callWebViewMethod("onPause");

    	CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    /** Save the web view state */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	// The WebView history saved here is what onCreate restores, before any navigation extra.
    	super.onSaveInstanceState(outState);
    	// Saves the WebView's back/forward list into the bundle that onCreate passes to
    	// restoreState.
    	webView.saveState(outState);
    }

    /*- #end-block */
    
    /*- #block(Override key for sub-activities) -----------------------------*/
    
    /** Go back in the web view's history */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first; only on the first page does the activity handle
        // it.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
        	webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /*- #end-block */
    
	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}
    

	/*- #block(Options menu) ------------------------------------------------*/

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// If the menu is built while a page is loading, the spinner is applied at once instead of
		// waiting for the next onPageStarted.
		refreshItem = menu.findItem(R.id.refresh);
		if (pageLoading) {
			updateRefreshItem();
		}
		return super.onCreateOptionsMenu(menu);
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        
        switch (item.getItemId()) {
            // Refresh reloads the current page, which fires onPageStarted and so shows the
            // spinner.
            case R.id.refresh:
            	if (webView != null) {
            		webView.reload();
            	}
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    }
    
    /*- # block(Permissions) ------------------------------------------------*/
    
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
    	 switch (requestCode) {
    	 	case 1:
    	 		if (pendingGeoCallback != null && pendingGeoOrigin != null) {
		            // An empty result array is treated as a refusal. Any denied entry also
		            // refuses, so grants of [GRANTED, DENIED] give false.
		            boolean allGranted = grantResults.length > 0;
		            for (int i : grantResults) {
		                if (i != PackageManager.PERMISSION_GRANTED) {
		               		allGranted = false;
		               		break;
		                }
		            }
		            pendingGeoCallback.invoke(pendingGeoOrigin, allGranted, false);
	            	// Both fields are cleared so a later result cannot answer the same request
	            	// twice. With no pending callback, case 1 falls through to the superclass.
	            	pendingGeoCallback = null;
	            	pendingGeoOrigin = null;
	            	break;
    	 		}
    	 		
    	 	default:
    	 		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    	 }
    }
    
    /*--# block(Parent checks) --------------------------------*/
    
    @Override
	protected boolean isParentReachable() {
		// Reachability is decided by the shared static ParentChecker, which receives the string
		// "material".
		return parentChecker.isReachable(this, "material");
	}
	
    @Override
	public String [] getParentClassNamesArray() {
		// The parent class names come from an array resource, not from code.
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/*- #end-block */
	
}
