/*
 * An activity that shows web content in a WebView, starting from a navigation page named in the
 * launching intent, a saved WebView state, or a start URL held in a string resource. PageClient
 * keeps the page being loaded in currentUrl and the last URL it handled in lastUrl. It sends tel,
 * sms, mailto, geo, market and vnd.youtube links to other apps through intents, and it replaces a
 * failed page load with a blank page and a retry dialog. ChromeClient links page geolocation
 * prompts to runtime location permissions, keeping the pending callback and origin in fields until
 * onRequestPermissionsResult answers them. The loading flag and refreshMenuItem tie page progress
 * to the refresh item's action view, whether the menu is built before or after loading starts. The
 * lifecycle methods pass pause and resume on to the WebView and stop or start cookie syncing, and
 * resumed decides whether a dialog may be shown.
 */
package com.mivorio.dev22397.app142264;

import android.Manifest;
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
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;

public class Website238921 extends MivorioActivity {

	/**
	 * Assigned in onCreate and set back to null once the renderer process is gone, so later
	 * callers check it for null first.
	 */
	WebView webView;
	/**
	 * Null until onCreateOptionsMenu runs; its expanded action view marks a page load in progress
	 * and is collapsed in onPageFinished.
	 */
	MenuItem refreshMenuItem;
	/**
	 * The last page whose load started, other than about:blank. Retry and refresh reload it, so
	 * after an error it still names the page that failed.
	 */
	private String currentUrl;
	/**
	 * True only between onResume and onPause; the retry dialog is shown only while it holds.
	 */
	private boolean resumed;

	int titleId = -1;
	private int defaultIndex = -1;
	/**
	 * When true, URIs that are not web URIs go to an external viewer and the sms/smsto branch is
	 * skipped; when false, sms links open through startActivityForUri.
	 */
	private boolean openExternally = false;
	private boolean loading = false;
	/**
	 * Enables WebView geolocation in onCreate; when false, every page prompt is answered with a
	 * denial.
	 */
	private boolean geolocationEnabled = true;
	/**
	 * Drives built-in zoom, zoom support, overview mode and wide viewport together in onCreate.
	 */
	private boolean zoomEnabled = true;

	private static final int LOCATION_PERMISSION_REQUEST_ID = 1;
	/**
	 * Fine and coarse location are requested together under LOCATION_PERMISSION_REQUEST_ID.
	 */
	private static String[] locationPermissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
	/**
	 * Holds a pending geolocation prompt while a permission request is outstanding;
	 * onRequestPermissionsResult answers it and then clears both fields.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;

	/**
	 * Calls a public no-argument WebView method by name through reflection; if the method is
	 * absent or the call throws, nothing happens. When webView is null, as after a renderer crash,
	 * it does nothing.
	 */
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				WebView.class.getMethod(methodName).invoke(webView);
			} catch (NoSuchMethodException err) {
				// ignore
			} catch (IllegalAccessException err) {
				// ignore
			} catch (InvocationTargetException err) {
				// ignore
			}
		}
	}

	final class PageClient extends WebViewClient {

		/**
		 * The last URL that was allowed, redirected or handed to an intent; an about:blank
		 * navigation replays it.
		 */
		String lastUrl = "";

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Clears the loading state and collapses the refresh action view, then flushes cookies
			// so they persist.
			loading = false;
			if (refreshMenuItem != null) {
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
			}
			CookieSyncManager.getInstance().sync();
			if (url.equals("about:blank")) {
				// Prevents the browser back button from showing the empty page
				view.clearHistory();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// about:blank is not recorded, so when an error swaps the page for a blank one,
			// currentUrl still names the failed page for retry and refresh.
			if (!url.equals("about:blank")) {
				currentUrl = url;
			}
			// The flag is set before updateRefreshItem; if the menu does not exist yet,
			// onCreateOptionsMenu reads this flag and expands the item later.
			loading = true;
			updateRefreshItem();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			showRetryDialog(view, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			error.getErrorCode();
			// This overload also fires for subresources; showRetryDialog ignores any URL that
			// differs from currentUrl.
			showRetryDialog(view, request.getUrl().toString());
		}

		private void showRetryDialog(final WebView view, String url) {
			// Only a failure of the page itself triggers this; loading about:blank replaces the
			// browser error page, and onPageStarted leaves currentUrl unchanged.
			if (currentUrl != null && currentUrl.equals(url)) {
				view.loadUrl("about:blank");

				// Avoids showing a dialog on an activity that is not in the foreground or is
				// closing.
				if (resumed && !isFinishing()) {
					android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website238921.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (currentUrl != null) {
								// currentUrl still holds the page that failed, so Retry loads it
								// again rather than the blank page.
								view.loadUrl(currentUrl);
							}
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}
		}

		/**
		 * Detaches and destroys the crashed WebView and nulls the field; returning true reports
		 * the crash as handled, so the app keeps running without a page view.
		 */
		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			if (webView != null) {
				if (webView.getParent() instanceof ViewGroup) {
					((ViewGroup) webView.getParent()).removeView(webView);
				}
				webView.destroy();
				webView = null;
			}
			return true;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {
			// The API 24+ overload goes straight to handleUrlLoad with the request's Uri.
			return handleUrlLoad(view, request.getUrl());
		}

		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, String url) {
			// A null or empty URL is recorded and cancelled, because returning true stops the
			// WebView from loading it.
			if (url == null || url.equals("")) {
				lastUrl = url;
				return true;
			}
			Uri uri = Uri.parse(url);
			return handleUrlLoad(view, uri);
		}

		/**
		 * Returns true when the load is consumed (sent to another app, replaced or dropped) and
		 * false to let the WebView load it. Branch order matters: app URIs first, then the fixed
		 * schemes, then external mode, the asset page and about:blank. For example, "tel:123"
		 * becomes an ACTION_DIAL intent and returns true even when no dialer exists, in which case
		 * a toast is shown.
		 */
		private boolean handleUrlLoad(final WebView view, Uri uri) {
			final String scheme = uri.getScheme();
			final String url = uri.toString();
			if (UriUtils.isAppUri(uri)) {
				if (!IntentLauncher.openAppUri(Website238921.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			}
			else if ("tel".equals(scheme)) {
				startIntentWithFallback(
						Intent.ACTION_DIAL,
						IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432),
						R.string.dialer_not_available);
				return true;
			}
			else if (!openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				startActivityForUri(IntentFactory.prepareUri(uri, 5432), scheme);
				return true;
			}
			else if ("mailto".equals(scheme)) {
				startIntentWithFallback(
						Intent.ACTION_VIEW,
						IntentFactory.prepareUri(uri, 5418),
						R.string.no_email_clients_configured);
				return true;
			}
			else if ("geo".equals(scheme)) {
				startIntentWithFallback(
						Intent.ACTION_VIEW,
						IntentFactory.prepareUri(uri, 5418),
						R.string.no_app_found_to_open_map_location);
				return true;
			}
			else if ("market".equals(scheme)) {
				startIntentWithFallback(
						Intent.ACTION_VIEW,
						IntentFactory.prepareUri(uri, 5432),
						R.string.no_app_found_to_open_market_link);
				return true;
			}
			else if ("vnd.youtube".equals(scheme)) {
				startIntentWithFallback(
						Intent.ACTION_VIEW,
						IntentFactory.prepareUri(uri, 5383),
						R.string.no_app_found_to_open_url);
				return true;
			}
			else if (openExternally) {
				String tozUrl = null;
				Uri tozUri = null;
				try {
					// If the scheme is already something we recognize, just
					// return false and let the WebView handle it
					if (UriUtils.isWebUri(uri)) {
						lastUrl = url;
						return false;
					}

					// Otherwise, launch a viewer for the URL
					tozUri = IntentFactory.toExternalUri(uri);
					tozUrl = tozUri.toString();
					try {
						IntentLauncher.openUrl(view.getContext(), tozUrl);
					}
					catch (ActivityNotFoundException err) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = tozUrl;
					return true;
				}
				catch (Exception err) {
					if (UriUtils.isWebUri(uri)) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
					}
					else {
						if (tozUri != null) {
							Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(tozUri)), Toast.LENGTH_SHORT).show();

							lastUrl = tozUrl;
							return true;
						}
						else {
							Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
						}
					}
					lastUrl = url;
					return true;
				}
			}
			else if ("file:///android_asset/webkit/".equals(url)) {
				return false;
			}
			else if ("about:blank".equalsIgnoreCase(url)) {
				Uri lastUri = Uri.parse(lastUrl);
				boolean lastLoadedMivorioUri = false;
				if (lastUri != null) {
					String lastScheme = lastUri.getScheme();
					if ("mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme)
									|| "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme)
									|| "sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
						lastLoadedMivorioUri = true;
					}
				}
				if (lastLoadedMivorioUri) {
					handleUrlLoad(view, lastUri);
				}
				else {
					view.loadUrl(lastUrl);
				}
				return true;
			}

			// Any other URL is recorded and left to the WebView.
			lastUrl = url;
			return false;
		}

		/**
		 * lastUrl is set before the launch attempt, so a failed launch still counts as the last
		 * URL; a toast is shown only when fallbackResId is non-zero.
		 */
		private boolean startIntentWithFallback(String action, Uri uri, int fallbackResId) {
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			}
			catch (Exception e) {
				if (fallbackResId != 0) {
					Toast.makeText(getApplicationContext(), fallbackResId, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}

		/**
		 * Builds the intent through IntentLauncher using the scheme name; any failure shows the
		 * generic no-app toast.
		 */
		private boolean startActivityForUri(Uri uri, String schemeName) {
			lastUrl = uri.toString();
			try {
				Intent intent = IntentLauncher.createIntent(uri, schemeName);
				startActivity(intent);
				return true;
			}
			catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
	}

	final class ChromeClient extends WebChromeClient {

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier,
		    long currentQuota, long estimatedQuota, long totalUsedQuota,
		    WebStorage.QuotaUpdater quotaUpdater) {
	    	// Grants twice the estimated size; for example, an estimate of 5 MB gives a 10 MB
	    	// quota.
	    	quotaUpdater.updateQuota(estimatedQuota * 2);
		}
		
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// Flow: when geolocation is disabled, deny; when both permissions are already granted,
			// allow without retaining the choice; otherwise park the callback and ask, first
			// through a rationale dialog if Android suggests one. The answer arrives in
			// onRequestPermissionsResult.
			if (geolocationEnabled) {
				int fineLocationCheck = ContextCompat.checkSelfPermission(Website238921.this, Manifest.permission.ACCESS_FINE_LOCATION);
				int coarseLocationCheck = ContextCompat.checkSelfPermission(Website238921.this, Manifest.permission.ACCESS_COARSE_LOCATION);
				if (fineLocationCheck != PackageManager.PERMISSION_GRANTED || coarseLocationCheck != PackageManager.PERMISSION_GRANTED) {
					geoCallback = callback;
					geoOrigin = origin;
					if (ActivityCompat.shouldShowRequestPermissionRationale(Website238921.this, Manifest.permission.ACCESS_FINE_LOCATION)
									|| ActivityCompat.shouldShowRequestPermissionRationale(Website238921.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						String prompt = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(Website238921.this, locationPermissions, LOCATION_PERMISSION_REQUEST_ID);
									break;
								case DialogInterface.BUTTON_NEGATIVE:
									// Declining or cancelling the rationale dialog denies the
									// origin that was parked.
									geoCallback.invoke(geoOrigin, false, false);
									break;
								}
							}
						};
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								geoCallback.invoke(geoOrigin, false, false);
							}
						};
						new android.support.v7.app.AlertDialog.Builder(Website238921.this)
										.setMessage(prompt)
										.setPositiveButton(android.R.string.ok, clickListener)
										.setNegativeButton(android.R.string.cancel, clickListener)
										.setOnCancelListener(cancelListener)
										.create().show(); 
					}
					else {
						// No explanation needed, we can request the permissions
						ActivityCompat.requestPermissions(Website238921.this, locationPermissions, LOCATION_PERMISSION_REQUEST_ID);
					}
				}
				else {
					callback.invoke(origin, true, false);
				}
			}
			else {
				callback.invoke(origin, false, false);
			}
		}

	};

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * Expanding the refresh item's action view shows loading in progress; it does nothing until
	 * the menu exists.
	 */
	protected final void updateRefreshItem() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * The clients and settings are applied before any URL is loaded, so the first page already
	 * goes through PageClient and ChromeClient.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -1 marks the title id as not yet set, so it is only looked up once.
		if (titleId == -1) {
			titleId = ThemeHelper.getTitleId(this);
		}
		setToolbarTitle(R.string.Website238921_activity_title);
		
		// Creates the sync manager instance that onPageFinished, onResume and onPause later fetch
		// with getInstance.
		CookieSyncManager.createInstance(this);

		webView = findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new PageClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// The database path is built from the package name, under the app's data directory.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);

		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// On Lollipop and above, mixed content follows compatibility mode and third-party
			// cookies are accepted for this WebView.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// Pinch zoom follows zoomEnabled, while the on-screen zoom buttons stay hidden.
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// A download is passed to a viewer app by URL and MIME type; if none can handle it, the
		// URL is opened through IntentLauncher instead.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(intent);
				}
				catch (ActivityNotFoundException e) {
					IntentLauncher.openUrl(webView.getContext(), url);
				}
			}
		});

		// Load the navigation page if one was passed, else restore saved state or load the default content
		String targetPage = "";
		Intent newInstance = getIntent();
		if (newInstance != null) {
			// Null when the extra is absent, which the check below handles.
			targetPage = newInstance.getStringExtra("com.mivorio.dev22397.app142264.NAVIGATION_PAGE");
		}
		if (targetPage != null && !targetPage.equals("")) {
			targetPage = "file:///android_asset/Website238921" + targetPage;
			webView.loadUrl(targetPage);
		}
		else {
			if (savedInstanceState != null) {
				// Restore target page.
				webView.restoreState(savedInstanceState);
			} else {
				// The string resource is used directly as the start URL.
				String startPage = getString(R.string.Website238921_webview_content);
				webView.loadUrl(startPage);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);

		// If a page started loading before the menu existed, its refresh item is expanded now.
		refreshMenuItem = menu.findItem(R.id.refresh);
		if (loading) {
			updateRefreshItem();
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first steps back through WebView history; onPageFinished clears history on
		// about:blank, so back never lands on the blank page.
		if (((keyCode == KeyEvent.KEYCODE_BACK)) && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// currentUrl is preferred over reload, so after an error replaced the page with
		// about:blank, refresh loads the failed page rather than the blank one.
		if (id == R.id.refresh) {
			if (webView != null) {
				if (currentUrl != null) {
					webView.loadUrl(currentUrl);
				}
				else {
					webView.reload();
				}
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Pauses the WebView and cookie syncing together; resumed then blocks the retry dialog.
		invokeWebViewMethod("onPause");

		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
					String permissions[], int[] grantResults) {
		switch (requestCode) {
			case LOCATION_PERMISSION_REQUEST_ID: {
				// Answers only when a prompt is parked. Every result must be granted, and an empty
				// result array (an interrupted request) counts as denied.
				if (geoCallback != null && geoOrigin != null) {
					boolean granted = false;
					if (grantResults.length > 0) {
						granted = true;
						for (int grant : grantResults) {
							if (grant != PackageManager.PERMISSION_GRANTED) {
								granted = false;
								break;
							}
						}
					}
					geoCallback.invoke(geoOrigin, granted, false);
					// Cleared so a later result cannot answer the same prompt twice.
					geoCallback = null;
					geoOrigin = null;
				}
				else {
					super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				}
				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Mirrors onPause: resumes the WebView and cookie syncing, then allows dialogs again.
		invokeWebViewMethod("onResume");

		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Save target page.
		if (webView != null) {
			// onCreate restores this state when the intent carries no navigation page.
			webView.saveState(savedInstanceState);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	@Override
	public String[] getParentClassNamesArray() {
		Resources resources = getResources();
		// Parent activity class names come from a string array resource.
		return resources.getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		// Checked through the shared static ParentChecker with the "material" argument.
		return parentHelper.isReachable(this, "material");
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Website";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Website238921_activity_title);
	}

	private static MivorioActivity.ParentChecker parentHelper = new MivorioActivity.ParentChecker();
}
