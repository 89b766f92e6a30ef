/*
 * Shows one web page in a WebView and decides, link by link, whether the WebView loads a URL or
 * hands it to another app through an intent. PageWebViewClient routes each navigation through
 * handleUrl, records the last started page in lastUrl for the refresh item and the error dialog,
 * and swaps a failed page for about:blank. WebChromeClientImpl turns a page's location request
 * into an Android runtime permission request. It parks the WebView callback in pendingGeoCallback
 * and pendingGeoOrigin until onRequestPermissionsResult answers it under request code 1. The
 * lifecycle callbacks forward pause and resume to the WebView and start or stop cookie syncing.
 */
package com.mivorio.dev22397.app142264;

import android.Manifest;
import android.annotation.SuppressLint;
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

public class Website66888 extends MivorioActivity {
	WebView webView;

	int titleId = -1;

	private int lastRequestCode = -1;

	/**
	 * Holds the most recent URL passed to onPageStarted, skipping about:blank, so that Retry and
	 * the refresh item reload the real page rather than the error placeholder.
	 */
	private String lastUrl;

	/**
	 * When true, handleUrl keeps only web URIs inside the WebView and opens every other scheme
	 * outside it; it also makes sms and smsto links skip their own branch.
	 */
	private boolean openExternally = false;

	/**
	 * Gates both the WebView geolocation setting in onCreate and the answer given in
	 * onGeolocationPermissionsShowPrompt.
	 */
	private boolean geolocationEnabled = true;

	/**
	 * Hold the WebView's pending location request while the permission prompt or the rationale
	 * dialog is open; onRequestPermissionsResult answers and clears them.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;
	private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

	/**
	 * Calls a public no-argument WebView method by name through reflection; a missing method or a
	 * failed call is swallowed, so the call becomes a no-op, as it also does when the WebView is
	 * null.
	 */
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				WebView.class.getMethod(methodName).invoke(webView);
			}catch (NoSuchMethodException ex) {
			}catch (IllegalAccessException ex) {
			}catch (InvocationTargetException ex) {
			}
		}
	}

	/**
	 * True between onResume and onPause; showErrorDialog checks it so the error dialog is only
	 * built while the activity is in the foreground.
	 */
	private boolean isResumed;

	private static MivorioActivity.ParentChecker sharedActivityHelper = new MivorioActivity.ParentChecker();
	@Override
	protected boolean isParentReachable() {
		return sharedActivityHelper.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * Stays null until onCreateOptionsMenu runs, so every use checks for null first.
	 */
	MenuItem refreshMenuItem;

	/**
	 * Set in onPageStarted and cleared in onPageFinished; onCreateOptionsMenu reads it so a load
	 * that began before the menu existed still expands the refresh item.
	 */
	private boolean pageLoading = false;

	/**
	 * Expanding the refresh item's action view marks a load in progress; onPageFinished collapses
	 * it again.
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

final class WebChromeClientImpl extends WebChromeClient {
@Override
	public void onExceededDatabaseQuota(String url,
												   String databaseIdentifier,
												   long currentQuota,
												   long estimatedSize,
												   long totalUsedQuota,
												   WebStorage.QuotaUpdater quotaUpdater)
	{

				// Grants twice the estimated size, e.g. an estimate of 5 MB yields a 10 MB quota.
				quotaUpdater.updateQuota(estimatedSize * 2);
}

	@Override
	public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
		if (geolocationEnabled) {
			if (android.support.v4.content.ContextCompat.checkSelfPermission(Website66888.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
					android.support.v4.content.ContextCompat.checkSelfPermission(Website66888.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

				// If not, check if we should show explanation.
				pendingGeoCallback = callback;
				pendingGeoOrigin = origin;
				// When no rationale is due for either permission, the system dialog is shown
				// directly under request code 1, the same code onRequestPermissionsResult checks
				// for.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(Website66888.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
						!ActivityCompat.shouldShowRequestPermissionRationale(Website66888.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

						ActivityCompat.requestPermissions(Website66888.this,
								locationPermissions,
								1);
					}
					else {
						// One listener serves both buttons and tells them apart by the which
						// argument.
						final String message = getString(R.string.location_permission_request);

						DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										//Prompt the user once explanation has been shown
										ActivityCompat.requestPermissions(Website66888.this,
												locationPermissions,
												1);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
										break;
								}
							}
						};

						// Dismissing the dialog by cancelling it denies the request, just as the
						// negative button does.
						new android.support.v7.app.AlertDialog.Builder(Website66888.this).setMessage(message).setPositiveButton(android.R.string.ok, okListener).setNegativeButton(android.R.string.cancel, okListener).setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialogInterface) {
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}
						}).create().show();
					}
			}
			else {
				callback.invoke(origin, true, false);
			}
		}else{
			// Geolocation disabled
			callback.invoke(origin, false, false);
}
	}
}

/**
 * currentUrl records the last URL this client handled or launched, so that handleUrl can recover
 * it when about:blank is loaded.
 */
final class PageWebViewClient extends WebViewClient {
	String currentUrl = "";

	/**
	 * Records the URI first, then starts the intent built by IntentLauncher.createIntent; any
	 * exception shows a toast and yields false.
	 */
	private boolean launchUri(Uri uri, String scheme) {
		currentUrl = uri.toString();
		try {
			Intent urlIntent = IntentLauncher.createIntent(uri, scheme);
			startActivity(urlIntent);
			return true;
		} catch (Exception ex) {
			Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	/**
	 * Like launchUri, but it builds a plain intent from the given action; an error resource id of
	 * 0 suppresses the toast.
	 */
	private boolean launchIntent(String action, Uri uri, int noActivityErrorResId) {
		currentUrl = uri.toString();
		try {
			Intent intent = new Intent(action, uri);
			startActivity(intent);
			return true;
		} catch (Exception ex) {
			if (noActivityErrorResId != 0) {
				Toast.makeText(getApplicationContext(), noActivityErrorResId, Toast.LENGTH_SHORT).show();
			}
		}
		return false;
	}

	private boolean handleUrl(WebView webView, Uri uri) {
		String scheme = uri.getScheme();
		String uriString = uri.toString();
		if (UriUtils.isAppUri(uri)) {
			if (!IntentLauncher.openAppUri(Website66888.this, uri)) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)),
						Toast.LENGTH_SHORT).show();
			}
			currentUrl = uri.toString();
			return true;
		}

		if ("tel".equals(scheme)) {
			// ACTION_DIAL opens the dialer with the number filled in and leaves placing the call
			// to the user.
			launchIntent(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
			return true;
		}

		if (!openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
			launchUri(IntentFactory.prepareUri(uri, 5432), scheme);
			return true;
		}

		if ("mailto".equals(scheme)) {
			launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
			return true;
		}
		else if ("geo".equals(scheme)) {
			launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
			return true;
		}
		else if ("market".equals(scheme)) {
			launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
			return true;
		}
		else if ("vnd.youtube".equals(scheme)) {
			launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
			return true;
		}

		// In external mode web URIs still load in the WebView; any other URI is converted by
		// IntentFactory.toExternalUri and opened outside. A missing handler only shows a toast,
		// and the link still counts as consumed.
		if (openExternally) {
			String uriStringToOpen = null;
			Uri httpUri = null;
			try {
				if (UriUtils.isWebUri(uri)) {
					currentUrl = uriString;
					return false;
				}

				httpUri = IntentFactory.toExternalUri(uri);
				uriStringToOpen = httpUri.toString();
				try {
					IntentLauncher.openUrl(webView.getContext(), uriStringToOpen);
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				}
				currentUrl = uriStringToOpen;
				return true;
			} catch (Exception ex) {
				// The failure toast names the original URI for web links, the converted URI if
				// conversion succeeded, and otherwise the original URI; each branch returns true.
				if (UriUtils.isWebUri(uri)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.failed_to_open_url,
									UriUtils.formatForDisplay(UriUtils.getDisplayUrl(uri))),
							Toast.LENGTH_SHORT).show();
				}
				else if (httpUri != null) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.failed_to_open_url,
									UriUtils.getDisplayUrl(httpUri)),
							Toast.LENGTH_SHORT).show();
					currentUrl = uriStringToOpen;
					return true;
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.failed_to_open_url,
									UriUtils.getDisplayUrl(uri)),
							Toast.LENGTH_SHORT).show();
				}
				currentUrl = uriString;
				return true;
			}
		}

		// Not handled
		if ("file:///android_asset/webkit/".equals(uriString)) {
			return false;
		}

		// about:blank is loaded after a load error; re-handle or reload the previous URL instead
		if ("about:blank".equalsIgnoreCase(uriString)) {
			// Schemes the branches above launch as intents are sent through handleUrl again, and
			// any other previous URL is reloaded. With the initial empty currentUrl the parsed
			// scheme is null, so the code calls loadUrl("").
			Uri oldUri = Uri.parse(currentUrl);
			if (oldUri != null) {
				String oldUriScheme = oldUri.getScheme();
				if ("mivorio".equals(oldUriScheme) ||
						"tel".equals(oldUriScheme) ||
						"mailto".equals(oldUriScheme) ||
						"geo".equals(oldUriScheme) ||
						"market".equals(oldUriScheme) ||
						"vnd.youtube".equals(oldUriScheme) ||
						"sms".equals(oldUriScheme) ||
						"smsto".equals(oldUriScheme)) {

					handleUrl(webView, oldUri);
				}
				else {
					webView.loadUrl(currentUrl);
				}
			}
			else {
				webView.loadUrl(currentUrl);
			}
			return true;
		}

		currentUrl = uriString;
		return false;
	}

	@TargetApi(Build.VERSION_CODES.N)
	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
		Uri uri = request.getUrl();
		return handleUrl(webView, uri);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, final String url) {
		if (url != null && !url.equals("")) {
			Uri uri = Uri.parse(url);
			return handleUrl(webView, uri);
		}
		currentUrl = url;
		return true;
	}

	/**
	 * Acts only when the failing URL equals lastUrl, so errors reported for any other URL are
	 * ignored. It replaces the page with about:blank and, if the activity is resumed and not
	 * finishing, offers a dialog whose Retry reloads lastUrl.
	 */
	private void showErrorDialog(final WebView view, final String failedUrl) {
		if (lastUrl != null && lastUrl.equals(failedUrl)) {
			view.loadUrl("about:blank");

			if (isResumed && !isFinishing()) {
				final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website66888.this);
				builder.setTitle("No Internet connection");
				builder.setMessage("Please check your connection and try again.");
				builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {

					public final void onClick(DialogInterface dialog, int which) {
						if (lastUrl != null) {
							view.loadUrl(lastUrl);
						}
					}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					public final void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.N)
	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		error.getErrorCode();
		String failedUrl = request.getUrl().toString();
		showErrorDialog(view, failedUrl);
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		showErrorDialog(view, failingUrl);
	}

	@Override
	public final void onPageStarted(final WebView webView, final String url, final Bitmap favicon) {
		// Skipping about:blank keeps lastUrl pointing at the page that failed.
		if (!url.equals("about:blank")) {
			lastUrl = url;
		}
		pageLoading = true;
		updateRefreshItem();
	}

	@Override
	public final void onPageFinished(final WebView webView, final String url) {
		pageLoading = false;
		if(refreshMenuItem != null){
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		// Flushes cookies to storage after every completed load.
		CookieSyncManager.getInstance().sync();
		// Once the error placeholder finishes loading, the back-forward list is cleared, so
		// canGoBack in onKeyDown turns false and Back leaves the activity.
		if(url.equals("about:blank")){
			webView.clearHistory();
		}
	}

	@Override
	public final void onLoadResource(WebView view, String url) {
	}

	@Override
	public final WebResourceResponse shouldInterceptRequest(WebView view,
															String url) {
		return super.shouldInterceptRequest(view, url);
	}

	@Override
	public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
		// The render process is terminated - clean up to avoid crashes
		if (webView != null) {
			if (webView.getParent() instanceof ViewGroup) {
				((ViewGroup) webView.getParent()).removeView(webView);
			}
			webView.destroy();
			webView = null;
		}
		return true;
	}
}

	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through WebView history and only falls through to the activity once no
		// history is left.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * One flag drives the built-in zoom, zoom support, overview mode and wide viewport settings
	 * together in onCreate.
	 */
	private boolean zoomEnabled = true;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// -1 means the title id has not been resolved yet.
		if (titleId == -1) {
			titleId = ThemeHelper.getTitleId(this);
		}

		setToolbarTitle(R.string.Website66888_activity_title);

		// Must run before the CookieSyncManager.getInstance calls in onResume, onPause and
		// onPageFinished.
		CookieSyncManager.createInstance(this);
		webView = findViewById(R.id.webView1);
		webView.setWebChromeClient(new WebChromeClientImpl());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new PageWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);
		// From Lollipop on, mixed content uses compatibility mode and third-party cookies are
		// accepted for this WebView.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// On-screen zoom buttons stay hidden, so zoom works by gesture only.
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// A download is handed to any app that views the URL with its MIME type; if none exists,
		// the URL goes to IntentLauncher.openUrl instead.
		webView.setDownloadListener(new DownloadListener() {

			public final void onDownloadStart(String url, String userAgent,
											  String contentDisposition, String mimetype,
											  long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					IntentLauncher.openUrl(
							webView.getContext(),
							url);
				}

			}

		});

		String navigationPage = "";
		final Intent intent = getIntent();
		if (intent != null) {
			navigationPage = intent
					.getStringExtra("com.mivorio.dev22397.app142264.NAVIGATION_PAGE");
		}
		if (navigationPage != null && !navigationPage.equals("")) {
			String androidAssetUrl = "file:///android_asset/Website66888" + navigationPage;
			webView.loadUrl(androidAssetUrl);
		}
		else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		}
		else {
			webView.loadUrl(getString(R.string.Website66888_webview_content));
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Location is granted only if every result is PERMISSION_GRANTED, and an empty result
		// array counts as denied. The pending fields are cleared afterwards so a later result
		// cannot answer the same request twice. Other request codes go to the base class.
		if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
			// If request is cancelled, the result arrays are empty.
			boolean granted = true;
			if (grantResults.length > 0) {
				for (int grantResult : grantResults) {
					if (grantResult != PackageManager.PERMISSION_GRANTED) {
						granted = false;
						break;
					}
				}
			}
			else {
				granted = false;
			}
			pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
			pendingGeoCallback = null;
			pendingGeoOrigin = null;
			return;
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Forwards the pause and resume state to the WebView and restarts cookie syncing; onPause
		// reverses both.
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		isResumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (webView != null) {
			// Saved WebView state is restored in onCreate, unless a navigation extra takes
			// precedence there.
			webView.saveState(outState);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		isResumed = false;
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
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		// If a page is already loading when the menu is built, the refresh item is expanded at
		// once.
		refreshMenuItem = menu.findItem(R.id.refresh);
		if(pageLoading){
		updateRefreshItem();
	}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		switch (item.getItemId()) {
		case R.id.refresh:
			if (webView != null) {
				// Reloading lastUrl instead of calling reload() returns to the real page after an
				// error has left about:blank in the WebView.
				if (lastUrl != null) {
					webView.loadUrl(lastUrl);
				} else {
					webView.reload();
				}
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Website66888_activity_title);
	}

	/**
	 * Fixed type label paired with the title from getActivityTitleForAnalytics.
	 */
	protected String getActivityTypeForAnalytics() {
		return "Website";
	}

	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	protected boolean isDetailActivity() {
		return false;
	}

	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
	}
}
