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

public class Custompage608872 extends MivorioActivity {
	WebView webView;

	//=========================================================================
	// Basic activity event handlers.

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A value of -1 means the theme has not been resolved yet.
		if (themeResId == -1)
			themeResId = ThemeResolver.resolve(this);

		setToolbarTitle(R.string.Custompage608872_activity_title);

		// The sync manager must exist before onResume, onPause and onPageFinished use it.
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
		webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// Mixed-content mode and third-party cookie settings need API 21.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		// All zoom-related settings follow zoomEnabled. The on-screen controls stay hidden, so
		// zooming is by gesture only.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		// Downloads are passed to another app with the reported MIME type. If none accepts it, the
		// URL is opened without a type.
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimeType,
										long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimeType);
				try {
					startActivity(i);
				}
				catch (ActivityNotFoundException e) {
					IntentLauncher.openUrl(
							Custompage608872.this.webView.getContext(), url);
				}
			}
		});

		String htmlPathFromIntent = "";
		Intent intent = getIntent();
		if (intent != null) {
			htmlPathFromIntent = intent.getStringExtra("com.mivorio.dev260217.app397357.NAVIGATION_PAGE");
		}

		if (savedInstanceState == null && htmlPathFromIntent != null && !htmlPathFromIntent.equals("")
				&& staysInPageFolder(htmlPathFromIntent)) {
			// No separator is inserted, so the extra must begin with "/" to resolve inside the
			// Custompage608872 asset folder.
			String pageToLoad = "file:///android_asset/Custompage608872" + htmlPathFromIntent;
			webView.loadUrl(pageToLoad);
		} else {
			// Saved WebView state is restored before any navigation page that was passed; a valid
			// page from the intent is used only on a fresh start.
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				webView.loadUrl(getString(R.string.Custompage608872_webview_content));
			}
		}

		LinearLayout adHolder = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.load(this, adHolder,
				AdConfig.Placement.CONTENT);
	}


	/**
	 * Only the part before any '?' or '#' is checked, and it is percent-decoded first, so "%2E%2E"
	 * counts as "..". For example, "/a/page.html?x=../b" passes, while "/%2e%2e/b" decodes to
	 * "/../b" and is rejected.
	 */
	private static boolean staysInPageFolder(String relativePath) {
		String path = relativePath;
		int end = path.length();
		int query = path.indexOf('?');
		int fragment = path.indexOf('#');
		if (query >= 0) end = Math.min(end, query);
		if (fragment >= 0) end = Math.min(end, fragment);
		String decoded = Uri.decode(path.substring(0, end));
		// Both slash and backslash act as separators, so a ".." segment is caught either way.
		for (String segment : decoded.split("[/\\\\]")) {
			if (segment.equals("..")) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		refreshItem = menu.findItem(R.id.refresh);
		// A page may have started loading before the menu existed, so the refresh item is updated
		// here.
		if (pageLoading) {
			updateRefreshMenu();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onPause() {
		super.onPause();
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
	}

	/**
	 * The WebView lifecycle call goes through reflection, and any failure is ignored. Nothing
	 * happens before webView is set.
	 */
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				Method m = WebView.class.getMethod(methodName);
				m.invoke(webView);
			} catch (NoSuchMethodException ex) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}

		}
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// This saves the WebView history so that onCreate can restore it.
		super.onSaveInstanceState(outState);
		webView.saveState(outState);
	}

	//=========================================================================
	// Fields.

	int themeResId = -1;
	MenuItem refreshItem;
	private int pendingIndex = -1;
	private boolean openExternally = true;
	private boolean pageLoading = false;
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	private static String[] LOCATION_PERMISSIONS = {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION};
	private GeolocationPermissions.Callback pendingLocationCallback = null;
	private String pendingLocationOrigin = null;

	protected final void updateRefreshMenu() {
		if (refreshItem != null)
			refreshItem.setActionView(R.layout.refresh_progress);
	}

	//=========================================================================
	// Options menu handling

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.refresh:
				if (webView != null)
					webView.reload();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	//=========================================================================
	// Hardware back key handling

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back walks the WebView history first; the activity handles it only when no history
		// remains.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
		{
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	//=========================================================================
	// Parent navigation

	private static ParentChecker parentChecker = new ParentChecker();

	@Override
	protected boolean isParentReachable() {
		String theme = "material";
		return parentChecker.isReachable(this, theme);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage608872_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Custom Page";
	}

	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	private final class CustomWebViewClient extends WebViewClient {
		String lastUrl = "";

		/**
		 * A true return keeps the WebView from loading the URL; false lets the WebView load it.
		 * lastUrl records the last URL so that about:blank can replay it.
		 */
		private boolean handleUrl(WebView view, Uri u) {
			Uri givenUri = null;
			String givenUrl = null;
			boolean handled = true;
			final String scheme = u.getScheme();
			final String url = u.toString();

			if (UrlChecks.isInternalUri(u)) {
				if (!IntentLauncher.openInternalUri(
						Custompage608872.this, u)) {
					String err = getString(R.string.failed_to_open_url,
							UrlChecks.getDisplayUrl(u));
					Toast.makeText(getApplicationContext(), err, Toast.LENGTH_SHORT).show();
				}
				lastUrl = u.toString();
			} else if ("tel".equals(scheme)) {
				startIntentForUrl(Intent.ACTION_DIAL,
						IntentBuilder.addFlags(u, IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.REMOVE_WHITE_SPACE | IntentBuilder.DECODE),
						R.string.dialer_not_available);
			} else if ("mailto".equals(scheme)) {
				startIntentForUrl(Intent.ACTION_VIEW,
						IntentBuilder.addFlags(u, IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.DECODE),
						R.string.no_email_clients_configured);
			} else if ("geo".equals(scheme)) {
				startIntentForUrl(Intent.ACTION_VIEW,
						IntentBuilder.addFlags(u, IntentBuilder.BASE_FLAGS | IntentBuilder.ENCODE | IntentBuilder.DECODE),
						R.string.no_app_found_to_open_map_location);
			} else if ("market".equals(scheme)) {
				startIntentForUrl(Intent.ACTION_VIEW,
						IntentBuilder.addFlags(u, IntentBuilder.MARKET_FLAGS | IntentBuilder.ENCODE | IntentBuilder.REMOVE_WHITE_SPACE | IntentBuilder.DECODE),
						R.string.no_app_found_to_open_market_link);
			} else if ("vnd.youtube".equals(scheme)) {
				startIntentForUrl(Intent.ACTION_VIEW,
						IntentBuilder.normalizeUri(u),
						R.string.no_app_found_to_open_url);
			} else if (openExternally) {
				try {
					if (!UrlChecks.shouldLoadInWebView(u)) {
						givenUri = IntentBuilder.normalizeUri(u);
						givenUrl = givenUri.toString();
						try {
							IntentLauncher.openUrl(view.getContext(), givenUrl);
						}
						catch (ActivityNotFoundException e) {
							Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
						}
						lastUrl = givenUrl;
					} else {
						// Internal URLs stay in the WebView.
						lastUrl = url;
						handled = false;
					}
				} catch (Exception x) {
					if (UrlChecks.shouldLoadInWebView(u)) {
						String err = getString(R.string.failed_to_open_url,
								UrlChecks.formatDisplayUrl(UrlChecks.getDisplayUrl(u)));
						Toast.makeText(getApplicationContext(), err, Toast.LENGTH_SHORT).show();
						lastUrl = url;
					} else if (givenUri != null) {
						String err = getString(R.string.failed_to_open_url,
								UrlChecks.getDisplayUrl(givenUri));
						Toast.makeText(getApplicationContext(), err, Toast.LENGTH_SHORT).show();
						lastUrl = givenUrl;
					} else {
						String err = getString(R.string.failed_to_open_url,
								UrlChecks.getDisplayUrl(u));
						Toast.makeText(getApplicationContext(), err, Toast.LENGTH_SHORT).show();
						lastUrl = url;
					}
				}
			} else if ("file:///android_asset/webkit/".equals(url)) {
				handled = false;
			} else if ("about:blank".equalsIgnoreCase(url)) {
				// If the last URL had a scheme this client hands to other apps, it is dispatched
				// again. Otherwise the WebView reloads it.
				Uri lastUri = Uri.parse(lastUrl);
				boolean handleAgain = lastUri != null &&
						(("mivorio".equals(lastUri.getScheme())
								|| "tel".equals(lastUri.getScheme())
								|| "mailto".equals(lastUri.getScheme())
								|| "geo".equals(lastUri.getScheme())
								|| "market".equals(lastUri.getScheme())
								|| "vnd.youtube".equals(lastUri.getScheme())));
				if (handleAgain) {
					handleUrl(view, lastUri);
				} else {
					view.loadUrl(lastUrl);
				}
			} else {
				lastUrl = url;
				handled = false;
			}
			return handled;
		}

		private boolean startIntentForUrl(String action, Uri uri, int errorMessageId) {
			boolean handled = false;
			// lastUrl is updated before launching, so a failed launch is still remembered for the
			// about:blank replay.
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				handled = true;
			}
			catch (Exception x) {
				// An id of zero suppresses the toast.
				if (errorMessageId != 0) {
					Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
				}
			}
			return handled;
		}

		/**
		 * This overload is used from API 24; the String overload below serves older releases.
		 */
		@TargetApi(24)
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return handleUrl(view, request.getUrl());
		}

		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean handled = true;
			// A null or empty URL is recorded and reported as handled, so the WebView never tries
			// to load it.
			if (url == null || url.equals("")) {
				lastUrl = url;
			} else {
				Uri u = Uri.parse(url);
				handled = handleUrl(view, u);
			}
			return handled;
		}

		public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		public final void onPageFinished(WebView view, String url) {
			pageLoading = false;
			if (refreshItem != null)
				refreshItem.setActionView(null);
			// Cookies are flushed to storage once each page finishes.
			CookieSyncManager.getInstance().sync();
		}

		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The flag is set before updating the menu so that a menu created later can pick up
			// the loading state.
			pageLoading = true;
			updateRefreshMenu();
		}

		public final void onLoadResource(WebView view, String url) {
		}

		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}
	}

	private final class CustomChromeClient extends WebChromeClient {
		@Override
		public final void onExceededDatabaseQuota(
				String url, String databaseIdentifier, long currentQuota,
				long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// The new quota is twice the estimated size, e.g. a 5 MB estimate gives a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				// Access is granted at once only when both fine and coarse location are already
				// granted.
				if (android.support.v4.content.ContextCompat.checkSelfPermission(
						Custompage608872.this, Manifest.permission.ACCESS_FINE_LOCATION) ==
						PackageManager.PERMISSION_GRANTED &&
						android.support.v4.content.ContextCompat.checkSelfPermission(
								Custompage608872.this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
								PackageManager.PERMISSION_GRANTED) {
					// The last argument is false, so the decision is not retained and the page
					// asks again next time.
					callback.invoke(origin, true, false);
				} else {
					// The callback and origin are kept until onRequestPermissionsResult or the
					// dialog answers.
					pendingLocationCallback = callback;
					pendingLocationOrigin = origin;
					// A rationale dialog is shown if either permission needs one. Declining or
					// cancelling the dialog denies the page's request.
					if (ActivityCompat.shouldShowRequestPermissionRationale(
							Custompage608872.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
							ActivityCompat.shouldShowRequestPermissionRationale(
									Custompage608872.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						String prompt = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										// Request code 1 must match the case in
										// onRequestPermissionsResult.
										ActivityCompat.requestPermissions(Custompage608872.this,
												LOCATION_PERMISSIONS, 1);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
										break;
								}
							}
						};
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
							}
						};
						new android.support.v7.app.AlertDialog.Builder(Custompage608872.this)
								.setMessage(prompt)
								.setPositiveButton(android.R.string.ok, buttonListener)
								.setNegativeButton(android.R.string.cancel, buttonListener)
								.setOnCancelListener(cancelListener)
								.create().show();
					} else {
						ActivityCompat.requestPermissions(Custompage608872.this,
								LOCATION_PERMISSIONS, 1);
					}
				}
			} else {
				callback.invoke(origin, false, false);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] results) {
		switch (requestCode) {
			case 1:
				if (pendingLocationCallback != null && pendingLocationOrigin != null) {
					// An empty result array, as from an interrupted request, counts as a denial,
					// and so does any single permission that is refused.
					boolean allGranted = results.length > 0;
					for (int result : results) {
						if (result != PackageManager.PERMISSION_GRANTED) {
							allGranted = false;
							break;
						}
					}
					pendingLocationCallback.invoke(pendingLocationOrigin, allGranted, false);
					// Clearing the pending state sends any later code-1 result with nothing
					// pending to the default handling.
					pendingLocationCallback = null;
					pendingLocationOrigin = null;
					break;
				}
				// No pending location request: fall through to the default handling.
			default:
				super.onRequestPermissionsResult(requestCode, permissions, results);
		}
	}
}
