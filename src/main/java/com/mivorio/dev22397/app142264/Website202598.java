/*
 * Hosts a WebView that shows either a bundled asset page chosen by an intent extra, a restored
 * session, or a URL from a string resource. It sends links with non-web schemes (tel, sms, mailto,
 * geo, market, vnd.youtube, app URIs) to other apps and lets ordinary pages load in place.
 * UrlClient records the last non-blank page in currentUrl, which the refresh item, the error
 * dialog and Retry all reuse. lastUrl lets a later about:blank navigation re-handle the last
 * external link. ChromeClient parks a geolocation callback in activity fields, and
 * onRequestPermissionsResult answers it under request code 1. onPause and onResume toggle the
 * WebView, cookie syncing and the resumed flag that gates dialogs.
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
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
import java.lang.reflect.Method;

public class Website202598 extends MivorioActivity {
	WebView webView;
	/**
	 * -1 means the title id has not been looked up yet; onCreate asks ThemeHelper only while it
	 * still holds -1.
	 */
	int titleId = -1;
	MenuItem refreshItem;
	private int pendingId = -1;
	/**
	 * While false, handleUrlOverride uses its dedicated sms branch and its scheme-specific else-if
	 * chain. When true, non-web links go out through IntentLauncher.openUrl instead.
	 */
	private boolean externalLinks = false;
	/**
	 * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it to show the
	 * loading state if the menu is built mid-load.
	 */
	private boolean loading = false;
	/**
	 * Gates both the WebView geolocation setting in onCreate and the prompt handling in
	 * ChromeClient; when false, every prompt is denied at once.
	 */
	private boolean geolocationEnabled = true;
	/**
	 * One switch for built-in zoom, zoom support, overview mode and wide viewport in onCreate.
	 */
	private boolean zoomEnabled = true;

	/**
	 * True only between onResume and onPause, so the connection-error dialog is never shown to an
	 * activity that is not in the foreground.
	 */
	private boolean resumed;
	/**
	 * Holds the last URL started other than about:blank, so after an error replaces the page with
	 * about:blank, Refresh and Retry still know which page to reload.
	 */
	private String currentUrl;

	final class ChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url_, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size, e.g. an estimate of 5 MB yields a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				if (android.support.v4.content.ContextCompat.checkSelfPermission(Website202598.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED 
						&& android.support.v4.content.ContextCompat.checkSelfPermission(Website202598.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					callback.invoke(origin, true, false);
				}
				else {
					// The callback and origin are kept so the dialog or onRequestPermissionsResult
					// can answer later; a second prompt before the first is answered overwrites
					// them.
					pendingCallback = callback;
					pendingOrigin = origin;

					// When no rationale is due for either permission, the system request is made
					// directly; otherwise the explanatory dialog comes first and OK triggers the
					// same request.
					if (!ActivityCompat.shouldShowRequestPermissionRationale(Website202598.this, Manifest.permission.ACCESS_FINE_LOCATION)
							&& !ActivityCompat.shouldShowRequestPermissionRationale(Website202598.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						// Request code 1 is the code onRequestPermissionsResult matches to answer
						// the pending callback.
						ActivityCompat.requestPermissions(Website202598.this, locationPermissions, 1);
					}
					else {
						String message = getString(R.string.location_permission_request);

						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								switch (which) {
									case DialogInterface.BUTTON_NEGATIVE:
										pendingCallback.invoke(pendingOrigin, false, false);
										break;
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Website202598.this, locationPermissions, 1);
										break;
								}
							}
						};

						android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website202598.this);
						builder.setMessage(message)
								.setPositiveButton(android.R.string.ok, listener)
								.setNegativeButton(android.R.string.cancel, listener)
								.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialogInterface) {
										pendingCallback.invoke(pendingOrigin, false, false);								
									}
								})
								.create()
						.show();
					}
				}
			}
			else {
				// Geolocation turned off: deny without asking the user or the system.
				callback.invoke(origin, false, false);
			}
		}
	}

	/**
	 * Both permissions are requested together; access is granted to the page only if every
	 * returned result is granted.
	 */
	private static String[] locationPermissions = new String[] {
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.ACCESS_COARSE_LOCATION
	};

	private GeolocationPermissions.Callback pendingCallback = null;
	private String pendingOrigin = null;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Other request codes, or a result with no stored callback, are left to the superclass.
		if (requestCode != 1 || pendingCallback == null || pendingOrigin == null) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);

			return;
		}

		boolean allowed = true;

		// An empty grantResults array, which Android returns when the request is interrupted,
		// counts as a denial.
		if (grantResults.length > 0) {
			for (int grantResult : grantResults) {
				if (grantResult != PackageManager.PERMISSION_GRANTED) {
					allowed = false;

					break;
				}
			}
		}
		else {
			allowed = false;
		}

		// The final false asks WebView not to remember the decision for this origin, so the next
		// prompt comes through again.
		pendingCallback.invoke(pendingOrigin, allowed, false);

		// Cleared so that a later result with code 1 and nothing pending falls through to the
		// superclass.
		pendingCallback = null;
		pendingOrigin = null;
	}

	@Override protected String getActivityTitleForAnalytics() { return getString(R.string.Website202598_activity_title); }
	@Override protected String getActivityTypeForAnalytics() { return "Website"; }

	private static MivorioActivity.ParentChecker reachabilityChecker = new MivorioActivity.ParentChecker();

	final class UrlClient extends WebViewClient {
		/**
		 * Last URL this client routed, including links sent to other apps; an about:blank
		 * navigation uses its scheme to decide between re-handling it and reloading it.
		 */
		String lastUrl = "";

		@Override
		public void onPageStarted(WebView view, String url, Bitmap bitmap) {
			// about:blank is what showConnectionError loads, so skipping it keeps currentUrl on
			// the failed page.
			if (!url.equals("about:blank")) {
				currentUrl = url;
			}

			loading = true;

			// Expands the refresh action view as a loading indicator; onPageFinished collapses it.
			updateRefreshItem();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			loading = false;

			if (refreshItem != null) {
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}

			CookieSyncManager.getInstance().sync();

			if (url.equals("about:blank")) {
				// Once the blank placeholder loads, the back stack is emptied, so canGoBack in
				// onKeyDown is false and Back falls to the activity.
				view.clearHistory();
			}
		}

		private void showConnectionError(final WebView view, String url) {
			// Only errors for the page being shown react. A failing image at another URL does not
			// match currentUrl and is ignored.
			if (currentUrl != null && currentUrl.equals(url)) {
				view.loadUrl("about:blank");

				// The blank page is loaded regardless; only the dialog waits for a resumed,
				// non-finishing activity.
				if (resumed && !isFinishing()) {
					android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website202598.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (currentUrl != null) {
								// currentUrl still holds the failed page here, because
								// onPageStarted skips about:blank.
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

					android.support.v7.app.AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			}
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// The dead WebView is detached and destroyed, and the field is nulled. Every later use
			// of webView in this class checks for null first. Returning true tells the system the
			// crash was handled, so the app process is not killed.
			if (webView != null) {
				if (webView.getParent() instanceof ViewGroup) {
					((ViewGroup) webView.getParent()).removeView(webView);
				}
				webView.destroy();
				webView = null;
			}

			return true;
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override 
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return handleUrlOverride(view, request.getUrl());
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
			// An empty or null URL is swallowed: returning true keeps the WebView from loading it.
			if (urlStr == null || urlStr.equals("")) {
				lastUrl = urlStr;

				return true;
			}

			Uri url = Uri.parse(urlStr);

			return handleUrlOverride(view, url);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			error.getErrorCode();
			String url = request.getUrl().toString();

			showConnectionError(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String url) {
			showConnectionError(view, url);
		}

		private boolean launchAction(String action, Uri uri, int errMsg) {
			// Recorded before launching, so an about:blank navigation can re-handle this link even
			// if no app accepted it.
			lastUrl = uri.toString();

			try {
				Intent intent = new Intent(action, uri);

				startActivity(intent);

				return true;
			}
			catch (Exception e) {
				// A zero message id means fail silently; either way a failed launch returns false.
				if (errMsg != 0) {
					Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();
				}

				return false;
			}
		}

		private boolean openWithIntent(Uri uri, String scheme) {
			lastUrl = uri.toString();

			try {
				Intent intent = IntentLauncher.createIntent(uri, scheme);

				startActivity(intent);

				return true;
			}
			catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();

				return false;
			}
		}

		/**
		 * Returns true when the link was dealt with outside the WebView, so it is not loaded, and
		 * false to let the WebView load it. App URIs are checked first, then fixed schemes, then
		 * the externalLinks branch or the special URLs.
		 */
		private boolean handleUrlOverride(WebView view, Uri url) {
			String scheme = url.getScheme();
			String urlStr = url.toString();

			if (UriUtils.isAppUri(url)) {
				if (!IntentLauncher.openAppUri(Website202598.this, url)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(url)), Toast.LENGTH_SHORT).show();
				}

				// Recorded even when opening failed, matching the other branches.
				lastUrl = url.toString();

				return true;
			}

			if ("tel".equals(scheme)) {
				String phoneNumber = UriUtils.toDialUri(url);

				launchAction(Intent.ACTION_DIAL, IntentFactory.prepareUri(phoneNumber, 5432), 
						R.string.dialer_not_available);

				// True whether or not a dialer opened, so the WebView never tries to load a tel:
				// URL itself.
				return true;
			}

			// With externalLinks on, sms links skip this and reach the generic external branch
			// below.
			if (!externalLinks && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				Uri smsUri = IntentFactory.prepareUri(url, 5432);

				openWithIntent(smsUri, scheme);

				return true;
			}

			if ("mailto".equals(scheme)) {
				launchAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(url, 5418), 
						R.string.no_email_clients_configured);

				return true;
			}

			if ("geo".equals(scheme)) {
				launchAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(url, 5418),
						R.string.no_app_found_to_open_map_location);

				return true;
			}

			if ("market".equals(scheme)) {
				launchAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(url, 5432), 
						R.string.no_app_found_to_open_market_link);

				return true;
			}

			if ("vnd.youtube".equals(scheme)) {
				launchAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(url, 5383), 
						R.string.no_app_found_to_open_url);

				return true;
			}

			// Non-web links are converted and handed to another app, while web links return false
			// and load in place. An exception during either path falls through to the toasts
			// below.
			if (externalLinks) {
				String newUrlStr = null;

				Uri newUrl = null;

				try {
					if (!UriUtils.isWebUri(url)) {
						newUrl = IntentFactory.toExternalUri(url);
						newUrlStr = newUrl.toString();

						try {
							IntentLauncher.openUrl(view.getContext(), newUrlStr);
						}
						catch (ActivityNotFoundException e) {
							Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
						}

						lastUrl = newUrlStr;

						return true;
					}

					lastUrl = urlStr;

					return false;
				}
				catch (Exception e) {
				}

				// Recovery after an exception: a converted URI that failed returns true with that
				// URI as lastUrl, and the other cases record the original URL and reach the final
				// return true.
				if (UriUtils.isWebUri(url)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.getDisplayUrl(url))), 
							Toast.LENGTH_SHORT).show();
				}
				else if (newUrl != null) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(newUrl)), Toast.LENGTH_SHORT).show();

					lastUrl = newUrlStr;

					return true;
				}
				else {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(url)), Toast.LENGTH_SHORT).show();
				}

				lastUrl = urlStr;
			}
			else if ("file:///android_asset/webkit/".equals(urlStr)) {
				return false;
			}
			else if ("about:blank".equalsIgnoreCase(urlStr)) {
				// For example, after tapping tel:123, lastUrl is "tel:123", so a following
				// about:blank reopens the dialer. After an http page, lastUrl is reloaded instead.
				// about:blank itself is never loaded, since the method returns true.
				Uri parsedUrl = Uri.parse(lastUrl);
				boolean reload = false;

				if (parsedUrl != null) {
					String lastUrlScheme = parsedUrl.getScheme();

					reload = "mivorio".equals(lastUrlScheme) ||
							"tel".equals(lastUrlScheme) ||
							"mailto".equals(lastUrlScheme) ||
							"geo".equals(lastUrlScheme) ||
							"market".equals(lastUrlScheme) ||
							"vnd.youtube".equals(lastUrlScheme) ||
							"sms".equals(lastUrlScheme) ||
							"smsto".equals(lastUrlScheme);
				}

				// Re-handle a link that was sent to another app, otherwise reload the last page
				if (reload) {
					handleUrlOverride(view, parsedUrl);
				}
				else {
					view.loadUrl(lastUrl);
				}
			}
			else {
				// Every other URL loads in the WebView and becomes the new lastUrl.
				lastUrl = urlStr;

				return false;
			}

			return true;
		}
	}

	/**
	 * Calls a public no-argument WebView method by name through reflection; a missing method or a
	 * failed call is ignored, and nothing happens once webView is null.
	 */
	private void invokeWebViewMethod(String name) {
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(name);

				method.invoke(webView);
			}
			catch (NoSuchMethodException e) {
			}
			catch (IllegalAccessException e) {
			}
			catch (InvocationTargetException e) {
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (titleId == -1) {
			titleId = ThemeHelper.getTitleId(this);
		}

		setToolbarTitle(R.string.Website202598_activity_title);

		// Must run before any CookieSyncManager.getInstance call in onPageFinished, onPause or
		// onResume, because getInstance fails without it.
		CookieSyncManager.createInstance(this);

		webView = findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient());

		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}

		UrlClient client = new UrlClient();

		webView.setWebViewClient(client);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);			

		webView.getSettings().setDatabaseEnabled(true);
		// Database files go under the app's own data directory, built from the package name.
		String databasePath = "/data/data/" + getPackageName() + "/databases/";
		webView.getSettings().setDatabasePath(databasePath);
		webView.getSettings().setDomStorageEnabled(true);

		CookieManager mCookieManager = CookieManager.getInstance();
		mCookieManager.setAcceptCookie(true);

		CookieManager.getInstance().setAcceptFileSchemeCookies(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Mixed-content mode and third-party cookies are set only on Lollipop and later, where
			// these APIs exist.
			webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		//noinspection deprecation
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// Pinch zoom follows zoomEnabled, while the on-screen zoom buttons stay hidden.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);

		webView.getSettings().setDisplayZoomControls(false);

		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);

		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Tries to hand the download to an app that can view its URL and MIME type, then falls
		// back to opening the URL through IntentLauncher.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLenth) {
				Intent downloadIntent = new Intent(Intent.ACTION_VIEW);
				downloadIntent.setDataAndType(Uri.parse(url), mimetype);

				try {
					startActivity(downloadIntent);
				}
				catch (ActivityNotFoundException e) {
					IntentLauncher.openUrl(webView.getContext(), url);
				}
			}
		});

		String pageName = "";

		Intent intent = getIntent();

		if (intent != null) {
			pageName = intent.getStringExtra("com.mivorio.dev22397.app142264.NAVIGATION_PAGE");
		}

		// Precedence: an asset page from the extra, then the saved WebView state, then the default
		// URL resource.
		if (pageName != null && !pageName.equals("")) {
			String pageUrl = "file:///android_asset/Website202598";

			pageUrl += pageName;

			webView.loadUrl(pageUrl);
		}
		else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		}
		else {
			webView.loadUrl(getString(R.string.Website202598_webview_content));
		}
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();

		inflater.inflate(R.menu.webview_options_menu, menu);

		refreshItem = menu.findItem(R.id.refresh);

		// If loading began before the menu existed, the earlier updateRefreshItem found
		// refreshItem null and did nothing, so the indicator is expanded now.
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
		// Back steps through the WebView's history first; only with no history left does the
		// activity handle it.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack();
			
			return true;

		}
		
		return super.onKeyDown(keyCode, event); 
	} 

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		if (item.getItemId() == R.id.refresh){ 
			if (webView != null) {
				// currentUrl is preferred over reload(), because after an error the WebView holds
				// about:blank and reload() would only reload the placeholder.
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

		// Pauses the WebView alongside the activity, while cookie syncing stops and dialogs are
		// blocked via resumed.
		invokeWebViewMethod("onPause");

		CookieSyncManager.getInstance().stopSync();

		resumed = false;
	}

	@Override
	public void onResume() {
		super.onResume();

		invokeWebViewMethod("onResume");

		CookieSyncManager.getInstance().startSync();

		resumed = true;
	}

	@Override
	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
		if (webView != null) {
			// Restored in onCreate, but only when no NAVIGATION_PAGE extra is present.
			webView.saveState(outState);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop(){
		super.onStop();
	}

	@Override protected boolean isDetailActivity() { return false; }
	@Override protected boolean isToolbarEnabled() { return true; }
	
	@Override
	protected void setContentView() { setContentView(R.layout.webview_main); }
	
	/**
	 * Safe to call before the menu exists: with refreshItem still null it does nothing, and
	 * onCreateOptionsMenu repeats it if loading is still true.
	 */
	protected final void updateRefreshItem() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}

	@Override
	public String[] getParentClassNamesArray() {
		Resources res = getResources();

		// Parent activity class names come from a string-array resource.
		return res.getStringArray(R.array.activity_000_classes);
	}

	@Override protected boolean isParentReachable() {
		// The static checker is shared by every instance of this activity and is queried with the
		// "material" key.
		return reachabilityChecker.isReachable(this, "material");
	}
}
