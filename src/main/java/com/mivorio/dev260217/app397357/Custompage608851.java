/*
 * Hosts a WebView that shows either a page from the app's assets, restored history, or a default
 * URL from resources. PageWebViewClient sorts each navigation by scheme: it sends it to another
 * app through an Intent, shows a toast on failure, or returns false so the WebView loads it.
 * PageChromeClient grants storage quota and runs the geolocation runtime-permission flow. That
 * flow parks its callback in pendingGeoCallback and pendingGeoOrigin until a dialog button or
 * onRequestPermissionsResult answers it. The pageLoading flag and refreshMenuItem let page
 * callbacks and menu creation, in either order, show a progress spinner in place of the refresh
 * item.
 */
package com.mivorio.dev260217.app397357;

import android.Manifest;
import android.annotation.TargetApi;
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
import java.lang.reflect.Method;

public class Custompage608851 extends MivorioActivity
{
	/** Theme ID # */
	int themeResId = -1;
	
	
	/**
	 * Fine and coarse location are always requested together under request code 1, which
	 * onRequestPermissionsResult matches to finish a pending geolocation prompt.
	 */
	private static String[] locationPermissions = new String[]{
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.ACCESS_COARSE_LOCATION
	};

    private int restoredIndex = -1;
	
	/**
	 * Static, so one checker is shared by every instance of this activity; only isParentReachable
	 * uses it.
	 */
	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return "" + getString( R.string.Custompage608851_activity_title );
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
		// The parent class names come from a string array resource rather than from code.
		return Custompage608851.this.getResources().getStringArray( R.array.activity_000_classes );
	}

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }

	private final class PageWebViewClient extends WebViewClient 
	{
    /**
     * Remembers the most recent URL this client handled or let load, so an about:blank navigation
     * can replay it.
     */
    String lastUrl = "";
    
    /**
     * Sets lastUrl before trying, so it records the attempt even if it fails. Any exception from
     * startActivity shows the fallbackId toast unless fallbackId is 0, and the method returns
     * false. The callers in handleUrl ignore the return value.
     */
    private boolean launchIntent( String action, Uri uri, int fallbackId )
    {
      boolean opened = false;
      lastUrl = uri.toString();
      
      try
      {
        Intent i = new Intent( action, uri );
        startActivity( i );
        opened = true;
      } catch( Exception e ) {
        if( fallbackId != 0 )
          Toast.makeText( getApplicationContext(), fallbackId, Toast.LENGTH_SHORT ).show();
      }
      
      return opened;
    }
    
    /**
     * Returns true when the app consumed the navigation and false to let the WebView load it.
     * Internal URIs are tested first, then the fixed schemes. When allowExternalLinks is true,
     * that branch takes every remaining URI, so the asset-webkit and about:blank branches below
     * run only when it is false.
     */
    private boolean handleUrl( WebView view, Uri uri )
    {
      boolean handled = true;
      String scheme = uri.getScheme();
      Uri urlParsed = null;
      String urlParsedString = null;
      String urlString = uri.toString();
      
      if( UrlChecks.isInternalUri( uri ) )
      {
        if( !IntentLauncher.openInternalUri( Custompage608851.this, uri ) ) {
          Toast.makeText( getApplicationContext(),
              getString( R.string.failed_to_open_url, UrlChecks.getDisplayUrl( uri ) ),
              Toast.LENGTH_SHORT ).show();
        }
        
        // Updated whether or not the internal open succeeded.
        lastUrl = uri.toString();
      } else if( "tel".equals( scheme ) ) {
        // ACTION_DIAL opens the dialer with the number filled in, without placing the call. The
        // flag constants are combined with bitwise OR.
        launchIntent( Intent.ACTION_DIAL,
            IntentBuilder.addFlags( uri,
                IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.REMOVE_WHITE_SPACE | IntentBuilder.DECODE ),
                R.string.dialer_not_available );
      } else if( "mailto".equals( scheme ) ) {
        launchIntent( Intent.ACTION_VIEW,
            IntentBuilder.addFlags( uri,
                IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.DECODE ),
                R.string.no_email_clients_configured );
      } else if( "geo".equals( scheme ) ) {
        launchIntent( Intent.ACTION_VIEW,
            IntentBuilder.addFlags( uri,
                IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.DECODE ),
                R.string.no_app_found_to_open_map_location );
      } else if( "market".equals( scheme ) ) {
        // Market links use MARKET_FLAGS where the other schemes use BASE_FLAGS.
        launchIntent( Intent.ACTION_VIEW,
            IntentBuilder.addFlags( uri,
                IntentBuilder.MARKET_FLAGS | IntentBuilder.ENCODE | IntentBuilder.REMOVE_WHITE_SPACE | IntentBuilder.DECODE ),
                R.string.no_app_found_to_open_market_link );
      } else if( "vnd.youtube".equals( scheme ) ) {
        // YouTube URIs are only normalized, with no flag processing.
        launchIntent( Intent.ACTION_VIEW,
            IntentBuilder.normalizeUri( uri ),
            R.string.no_app_found_to_open_url );
      } else if( allowExternalLinks ) {
        // Any exception thrown in this block reaches the catch below. There, urlParsed tells how
        // far processing got: if it is non-null, normalization had already succeeded, so its
        // display form is used in the toast.
        try {
          if( !UrlChecks.shouldLoadInWebView( uri ) )
          {
            urlParsed = IntentBuilder.normalizeUri( uri );
            urlParsedString = urlParsed.toString();
            try {
            	// ActivityNotFoundException is caught here so the no-app toast appears and lastUrl
            	// is still updated. Other exceptions escape to the outer catch.
            	IntentLauncher.openUrl( view.getContext(), urlParsedString );
            } catch( android.content.ActivityNotFoundException anfe ) {
            	Toast.makeText( getApplicationContext(), R.string.no_app_found_to_open_url,
            			Toast.LENGTH_SHORT ).show();
            }
            lastUrl = urlParsedString;
          } else {
            lastUrl = urlString;
            // Returning false makes the WebView load the original, un-normalized URI itself.
            handled = false;
          }
        }
        catch( Exception e )
        {
          // The message is chosen by re-running the same check: if the URI belonged in the
          // WebView, the formatted display form of the original is shown. Otherwise the toast
          // shows the normalized URI if it exists, or else the raw one.
          if( UrlChecks.shouldLoadInWebView( uri ) )
          {
            Toast.makeText( getApplicationContext(),
                getString( R.string.failed_to_open_url, UrlChecks.formatDisplayUrl( UrlChecks.getDisplayUrl( uri ) ) ),
                Toast.LENGTH_SHORT ).show();
            
            lastUrl = urlString;
          } else
          if( urlParsed != null )
          {
            Toast.makeText( getApplicationContext(),
                getString( R.string.failed_to_open_url, UrlChecks.getDisplayUrl( urlParsed ) ), Toast.LENGTH_SHORT ).show();
            
            lastUrl = urlParsedString;
          } else {
            Toast.makeText( getApplicationContext(),
                getString( R.string.failed_to_open_url, UrlChecks.getDisplayUrl( uri ) ), Toast.LENGTH_SHORT ).show();
            
            lastUrl = urlString;
          }
        }
      } else if( "file:///android_asset/webkit/".equals( urlString ) ) {
        /*
         * Let the WebView load this URL itself.
         */
        handled = false;
      } else if( "about:blank".equalsIgnoreCase( urlString ) ) {
        
        // Replays the previous URL and keeps handled true. For example, if lastUrl is "tel:123",
        // its scheme "tel" is in the list, so handleUrl dispatches the dial again. An http URL
        // would instead be reloaded in the WebView. The "mivorio" scheme is also in the list.
        Uri lastParsed = Uri.parse( lastUrl );
        String scheme2 = lastParsed != null ? lastParsed.getScheme() : null;
        
        boolean handlePrevious =
            "mivorio".equals( scheme2 ) ||
            "tel".equals( scheme2 ) ||
            "mailto".equals( scheme2 ) ||
            "geo".equals( scheme2 ) ||
            "market".equals( scheme2 ) ||
            "vnd.youtube".equals( scheme2 );
        
        if( handlePrevious )
          handleUrl( view, lastParsed );
        else
          view.loadUrl( lastUrl );
        
      } else {
        /*
         * Load the URL in the WebView.
         */
        lastUrl = urlString;
        handled = false;
      }
      
      return handled;
    }
    
		@Override
		@SuppressWarnings("deprecation")
		public boolean shouldOverrideUrlLoading( WebView view, String url )
		{
			/*
			 * Handle a single navigation request; an empty URL is
			 * treated as handled.
			 */
			
			boolean handled = false;
			Uri uri = null;
			
			// A null or empty URL is reported as handled, so the WebView loads nothing; lastUrl
			// takes that value.
			if( url != null && !url.equals( "" ) )
			{
			  uri = Uri.parse( url );
			  handled = handleUrl( view, uri );
			} else {
			  lastUrl = url;
			  handled = true;
			}

			return handled;
		}
		
    /**
     * API 24 and later call this overload with a request object, while older platforms call the
     * String overload. Both end in handleUrl.
     */
    @TargetApi( 24 )
    @Override
    public boolean shouldOverrideUrlLoading( WebView view, WebResourceRequest request )
    {
      /*
       * Handle a single navigation request.
       */
      
      return handleUrl( view, request.getUrl() );
    }
		
		@Override
		public void onLoadResource(WebView view, String url) 
		{
		}
		
		@Override
		public void onPageFinished(WebView view, String url) 
		{
			// Clears the loading flag and removes the spinner. The cookie sync pushes the page's
			// cookies to persistent storage.
			pageLoading = false;
			if( refreshMenuItem != null )
				refreshMenuItem.setActionView( null );
			CookieSyncManager.getInstance().sync();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) 
		{
			// The flag is kept so that a menu created after the page started still shows the
			// spinner.
			pageLoading = true;
			showRefreshIcon();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
		{
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) 
		{
			return super.shouldInterceptRequest( view, url );
		}
	}
	
  private final class PageChromeClient extends WebChromeClient
  {
    @Override
    public void onExceededDatabaseQuota( String url_, String databaseIdentifier,
        long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater updater )
    {
      // Grants twice the estimated size; for example, an estimate of 5 MB gets a 10 MB quota.
      updater.updateQuota( estimatedSize * 2 );
    }

    @Override
    public void onGeolocationPermissionsShowPrompt( final String origin, GeolocationPermissions.Callback callback )
    {
      if( !geolocationEnabled )
      {
        // The third argument false means the answer is not retained, so the page may prompt again
        // later.
        callback.invoke( origin, false, false );
        return;
      }
      
      if( android.support.v4.content.ContextCompat.checkSelfPermission( Custompage608851.this,
    		  Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED &&
          android.support.v4.content.ContextCompat.checkSelfPermission( Custompage608851.this,
        		  Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED )
      {
        // We already have the requested permissions
        callback.invoke( origin, true, false );
      } else {
        // Stored on the activity because the answer arrives later, from the dialog listeners or
        // from onRequestPermissionsResult.
        pendingGeoCallback = callback;
        pendingGeoOrigin = origin;
        
        // The explanatory dialog appears only when the platform says a rationale should be shown;
        // otherwise permissions are requested directly. OK requests them, while Cancel or
        // dismissing the dialog denies the origin.
        if( ActivityCompat.shouldShowRequestPermissionRationale( Custompage608851.this, Manifest.permission.ACCESS_FINE_LOCATION ) ||
            ActivityCompat.shouldShowRequestPermissionRationale( Custompage608851.this, Manifest.permission.ACCESS_COARSE_LOCATION ) )
        {
          String message = getString( R.string.location_permission_request );
          
          DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener()
          {
            @Override
            public void onClick( DialogInterface dialog, int which )
            {
              switch( which )
              {
                case DialogInterface.BUTTON_POSITIVE:
                  ActivityCompat.requestPermissions( Custompage608851.this,
                      locationPermissions, 1 );
                  break;
                  
                case DialogInterface.BUTTON_NEGATIVE:
                  pendingGeoCallback.invoke( pendingGeoOrigin, false, false );
                  break;
              }
            }
          };
          
          DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
          {
            @Override
            public void onCancel( DialogInterface dialog )
            {
              pendingGeoCallback.invoke( pendingGeoOrigin, false, false );
            }
          };
          
          new android.support.v7.app.AlertDialog.Builder( Custompage608851.this )
              .setMessage( message )
              .setPositiveButton( android.R.string.ok, dialogListener )
              .setNegativeButton( android.R.string.cancel, dialogListener )
              .setOnCancelListener( cancelListener )
              .create()
              .show();  
        } else {
          ActivityCompat.requestPermissions( Custompage608851.this,
              locationPermissions, 1 );
        }
      }
    }
  }
	
  @Override
  public void onRequestPermissionsResult( int requestCode, String permissions[],
      int[] grantResults )
  {
    switch( requestCode )
    {
      case 1:
        // The callback is completed only if a prompt is pending. Access is granted only when
        // grantResults is non-empty and every entry is granted. For example, [GRANTED, DENIED]
        // gives false, and an empty array, from an interrupted request, also gives false. Clearing
        // the fields afterwards sends any later code-1 result to super.
        if( pendingGeoCallback != null && pendingGeoOrigin != null )
        {
          boolean granted = grantResults.length > 0;
          
          if( grantResults.length > 0 )
          {
            for( int i : grantResults )
            {
              if( i != PackageManager.PERMISSION_GRANTED )
              {
                granted = false;
                break;
              }
            }
          }
          
          pendingGeoCallback.invoke( pendingGeoOrigin, granted, false );
          pendingGeoCallback = null;
          pendingGeoOrigin = null;
          break;
        }
        // Without a pending request, fall through to the default handling
        
      default:
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );
        break;
    }
    
  }
  
	/*
	 * Action bar and menu support
	 */

	
  @Override
  protected boolean isDetailActivity()
	{
		return false;
	}
	
	/**
	 * Replaces the refresh item with the progress layout; it does nothing before
	 * onCreateOptionsMenu has set refreshMenuItem.
	 */
	protected final void showRefreshIcon()
	{
		if( refreshMenuItem != null )
			refreshMenuItem.setActionView( R.layout.refresh_progress );
	}
	
	/**
	 * Stays null until the options menu is created.
	 */
	MenuItem refreshMenuItem;
	
	
  /**
   * Decides whether unmatched schemes go through the UrlChecks branch of handleUrl.
   */
  private boolean allowExternalLinks = true;
  private boolean pageLoading = false;
  /**
   * Read both in onCreate, to turn on WebView geolocation, and by PageChromeClient, to deny
   * prompts outright.
   */
  private boolean geolocationEnabled = false;
  /**
   * A single switch that drives the five zoom and viewport settings in onCreate.
   */
  private boolean zoomEnabled = true;
  private GeolocationPermissions.Callback pendingGeoCallback = null;
  private String pendingGeoOrigin = null;
 
	/*
	 * Controls and data
	 */
  
  WebView webView;
	
	/*
	 * UI and control logic
	 */
  

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		// -1 marks the theme as not yet chosen, so ThemeResolver is asked only once.
		if( themeResId == -1 )
			themeResId = ThemeResolver.resolve( this );
		
    setToolbarTitle( R.string.Custompage608851_activity_title );
	  // CookieSyncManager.getInstance throws IllegalStateException if no instance was created, so
	  // this must run before the page callbacks and onResume use it.
	  CookieSyncManager.createInstance( this );
    webView = (WebView)findViewById( R.id.webView1 );

    // Without this chrome client, the quota and geolocation callbacks above would not be invoked.
    webView.setWebChromeClient( new PageChromeClient() );
    
    if( geolocationEnabled )
      webView.getSettings().setGeolocationEnabled( true );

    webView.setWebViewClient( new PageWebViewClient() );
    webView.getSettings().setJavaScriptEnabled( true );
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically( true );
    webView.getSettings().setLightTouchEnabled( true );
    
    webView.getSettings().setDatabaseEnabled( true );
    // Keeps the WebView databases under the app's own data directory.
    webView.getSettings().setDatabasePath( "/data/data/" + getPackageName() + "/databases/" );
    webView.getSettings().setDomStorageEnabled( true );
    
    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
    {
      // Mixed-content mode and the third-party cookie setting exist only from API 21, hence the
      // version check.
      webView.getSettings().setMixedContentMode(
          android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE );
      CookieManager.getInstance().setAcceptThirdPartyCookies( webView, true );
    }
    
    if( Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1 )
      webView.getSettings().setPluginState( WebSettings.PluginState.ON );
    
    webView.getSettings().setBuiltInZoomControls( zoomEnabled );
    // Built-in pinch zoom follows zoomEnabled, while the on-screen zoom buttons are always hidden.
    webView.getSettings().setDisplayZoomControls( false );
    webView.getSettings().setSupportZoom( zoomEnabled );
    webView.getSettings().setLoadWithOverviewMode( zoomEnabled );
    webView.getSettings().setUseWideViewPort( zoomEnabled);
    
    webView.setDownloadListener( new DownloadListener()
    {
      @Override
      public void onDownloadStart( String url, String userAgent,
          String contentDisposition, String mimetype, long contentLength )
      {
        // A download is handed to any app that can view its MIME type. If none exists, the URL
        // goes to IntentLauncher.openUrl instead.
        Intent i = new Intent( Intent.ACTION_VIEW );
        i.setDataAndType( Uri.parse( url ), mimetype );
        
        try {
          startActivity( i );
        } catch( android.content.ActivityNotFoundException anfe ) {
          IntentLauncher.openUrl( webView.getContext(), url );
        }
      }
    });

    String urlToLoad = "";
    Intent i = getIntent();
    
    if( i != null )
    {
      // The extra is a path inside this page's asset folder. Order of choice: a fresh start with a
      // non-empty extra loads that asset. Any saved state restores history, even when an extra is
      // present. Otherwise the default URL from resources is loaded.
      urlToLoad = i.getStringExtra( "com.mivorio.dev260217.app397357.NAVIGATION_PAGE" );
    }
    
    if( savedInstanceState == null && urlToLoad != null && !urlToLoad.equals( "" ) )
    {
      urlToLoad = "file:///android_asset/" + "Custompage608851" + urlToLoad;
      webView.loadUrl( urlToLoad );
    } else if( savedInstanceState != null )
      webView.restoreState( savedInstanceState );
    else
      webView.loadUrl( getString( R.string.Custompage608851_webview_content ) );
    
    
    
		// Ads are placed into the contentAdLayout container of the inflated layout.
		AdLoader.load( this, (LinearLayout)findViewById( R.id.contentAdLayout ), AdConfig.Placement.CONTENT );
		
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
	  boolean handled = true;
	  
		// Back first walks the WebView's history and reports the key as handled; only when there
		// is no history left does the activity handle it.
		if( keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack() )
      webView.goBack();
		else
      handled = super.onKeyDown( keyCode, event );
		
		return handled;
	}
	
  /*
   * UI and lifecycle (interaction)
   */
	
	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		getMenuInflater().inflate( R.menu.webview_options_menu, menu );
		// The item is kept so the page callbacks can swap its action view. If a load started
		// before the menu existed, the spinner appears at once.
		refreshMenuItem = menu.findItem( R.id.refresh );
		if( pageLoading )
			showRefreshIcon();
	  return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		boolean handled = true;
		
		switch( item.getItemId() )
		{
			case R.id.refresh:
        // The menu can exist before or after webView is assigned, hence the null check.
        if( webView != null )
          webView.reload();
        break;
        
			default:
				handled = super.onOptionsItemSelected( item );
		}

		return handled;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
  @Override
  protected void onPause()
  {
    super.onPause();
    // WebView.onPause is looked up by name, and any failure is ignored. Cookie syncing then stops
    // until onResume starts it again.
    invokeWebViewMethod( "onPause" );
    CookieSyncManager.getInstance().stopSync();
  }

	@Override
	protected void onResume()
	{
		super.onResume();
		invokeWebViewMethod( "onResume" );
    CookieSyncManager.getInstance().startSync();
	}

	@Override
	public void onSaveInstanceState( Bundle outState )
	{
		// This stores the WebView history that onCreate restores, with or without a navigation
		// extra.
		super.onSaveInstanceState( outState );
		// The saved history is what onCreate passes to restoreState when the activity is
		// recreated.
		webView.saveState( outState );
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
	
	private void invokeWebViewMethod( String methodName )
	{
		/*
		 * Invoke a no-argument WebView method by name via reflection,
		 * ignoring any failure.
		 */
		if( webView != null )
		{
			Class<WebView> c = WebView.class;
			Method m = null;
			
			try {
				// getMethod finds only public no-argument methods, inherited ones included. A
				// missing method or a failed call is silently skipped.
				m = c.getMethod( methodName );
				m.invoke( webView );
			} catch( NoSuchMethodException e ) {
			} catch( IllegalAccessException e ) {
			} catch( InvocationTargetException e ) {
			}
		}
	}
	
  @Override
  protected boolean isParentReachable()
  {
	  // Passes this activity and the string "material" to the shared checker.
	  return parentChecker.isReachable( Custompage608851.this, "material" );
  }

  @Override
  protected boolean isToolbarEnabled()
  {
    return true;
  }  



@Override
protected void setContentView()
{
  // The layout must contain webView1 and contentAdLayout, since onCreate looks both up.
  setContentView( R.layout.webview_main );
}
}
