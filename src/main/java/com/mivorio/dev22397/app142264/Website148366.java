/*
 * Hosts one web view that shows a bundled asset page named in the launching intent, a restored
 * session, or a configured start URL, and decides whether each navigation stays in the view or
 * goes to another app. WebClient routes each URL and records the last one it handled in lastUrl,
 * so a later about:blank navigation can replay it. It also keeps pageUrl and the loading flag,
 * which the refresh menu item and the error dialog read. ChromeClient answers page geolocation
 * prompts, holding the pending callback and origin in fields until onRequestPermissionsResult
 * delivers the result. The lifecycle methods pause and resume the web view and cookie syncing, and
 * keep the resumed flag that gates the error dialog.
 */
package com.mivorio.dev22397.app142264;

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
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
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
import java.lang.reflect.Method;

public class Website148366 extends MivorioActivity {
	/**
	 * Shared by every instance and used only by isParentReachable.
	 */
	private final static MivorioActivity.ParentChecker navigationHelper = new MivorioActivity.ParentChecker();
	
	int titleId = -1;

	private static final int PERMISSION_REQUEST_CODE = 1;
	/**
	 * Both permissions are requested together, and onRequestPermissionsResult allows access only
	 * when every returned result is granted.
	 */
	private static String[] locationPermissions = new String[]{ Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };

	private int pendingCode = -1;

	WebView webView;
	private String pageUrl;
	/**
	 * resumed is true between onResume and onPause, and handleErrorPage shows its dialog only
	 * then. useExternalHandler changes routing in handleUrlOverride: when true, sms and smsto skip
	 * startExternalIntent, and other non-web URLs are opened outside the view.
	 */
	private boolean resumed, useExternalHandler = false;
	MenuItem refreshItem;
	/**
	 * loading is true from onPageStarted until onPageFinished, so a menu built mid-load can show
	 * the refresh indicator at once. geolocationEnabled gates both the web view setting and every
	 * prompt answer, and zoomEnabled feeds four zoom-related settings.
	 */
	private boolean loading = false, geolocationEnabled=true, zoomEnabled=true;
	/**
	 * geoCallback and geoOrigin hold a geolocation prompt that is waiting for the user; both null
	 * means nothing is pending.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;
	
	/**
	 * Looks up a public no-argument WebView method by name and invokes it. Lookup, access and
	 * invocation failures are all swallowed, so a missing method is a silent no-op. Nothing
	 * happens when webView is null, as it is after onRenderProcessGone.
	 */
	private void callWebViewMethod(final String methodName) {
		if(webView != null) {
			try {
				final Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			} catch (final NoSuchMethodException e) {
			} catch (final IllegalAccessException e) {
			} catch (final InvocationTargetException e) {
			}
		}
	}

	/**
	 * Expanding the refresh item's action view marks a load in progress, and onPageFinished
	 * collapses it. refreshItem is null until onCreateOptionsMenu runs, so early calls do nothing.
	 */
	protected final void updateRefreshItem() {
		if(refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
		}
	}

	/**
	 * Splits the path on both forward and back slashes and rejects it if any segment is "..", or
	 * if there is no path. Example: a path of /Website148366/../x yields the segments "",
	 * "Website148366", "..", "x", so the result is false. A path of /Website148366/help.html
	 * passes.
	 */
	private static boolean isAssetPath(final String url) {
		final String path = Uri.parse(url).getPath();
		if(path == null) {
			return false;
		}
		for(final String segment : path.split("[/\\\\]")) {
			if(segment.equals("..")) {
				return false;
			}
		}
		return true;
	}

	final class WebClient extends WebViewClient {
		/**
		 * Records the URL most recently routed by handleUrlOverride. The about:blank branch reads
		 * it to replay that navigation.
		 */
		String lastUrl = "";

		private void handleErrorPage(final WebView view, final String failingUrl) {
			// Acts only when the failing URL is the current main page, so errors from resources at
			// other URLs are ignored. onPageStarted skips about:blank, so pageUrl still holds the
			// failed page for Retry and for the refresh item.
			if (pageUrl != null && pageUrl.equals(failingUrl)) {
				// Navigate to about:blank, otherwise show the failing webpage content
				view.loadUrl("about:blank");

				// Show the dialog if the activity is still resumed
				if (resumed && !isFinishing()) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(Website148366.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (pageUrl != null)
								view.loadUrl(pageUrl);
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
		
		@Override
		@SuppressWarnings("deprecation")
		public void onLoadResource(final WebView view, final String urlStr) {
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onPageFinished(final WebView view, final String urlStr) {
			// Clears the loading state, collapses the refresh indicator and flushes cookies to
			// storage. After the about:blank page from handleErrorPage, all back history is
			// dropped, so onKeyDown's canGoBack is false and the back key goes to the activity.
			loading = false;
			if(refreshItem != null) {
				MenuItemCompat.collapseActionView(refreshItem);
			}
			CookieSyncManager.getInstance().sync();
			if(urlStr.equals("about:blank")) {
				view.clearHistory();
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onPageStarted(final WebView view, final String urlStr, final Bitmap favicon) {
			// Leaving pageUrl at the last real page lets Refresh and Retry reload it instead of
			// the blank page.
			if(!urlStr.equals("about:blank")) {
				pageUrl = urlStr;
			}
			loading = true;
			updateRefreshItem();
		}

		@Override
		public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
			// This older overload and the request-based one below both funnel into
			// handleErrorPage.
			handleErrorPage(view, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
			error.getErrorCode();
			// The request URL is compared with pageUrl in handleErrorPage, so only a failure of
			// the main page raises the dialog.
			handleErrorPage(view, request.getUrl().toString());
		}

		/**
		 * Detaches and destroys the dead web view and nulls the field; callWebViewMethod,
		 * onKeyDown, the refresh item and onSaveInstanceState all check for null afterwards.
		 * Returning true tells the system the loss was handled, so the app process is not killed.
		 */
		@Override
		public boolean onRenderProcessGone(final WebView view, final RenderProcessGoneDetail detail) {
			// Release the web view when the render process is gone
			if (webView != null) {
				if (webView.getParent() instanceof ViewGroup) {
					((ViewGroup) webView.getParent()).removeView(webView);
				}
				webView.destroy();
				webView = null;
			}

			// Handled
			return true;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
			return super.shouldInterceptRequest(view,url);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
			// Both shouldOverrideUrlLoading overloads end in handleUrlOverride, so routing rules
			// live in one place.
			return handleUrlOverride(view, request.getUrl());			
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String urlStr) {
			// A null or empty URL is blocked before Uri.parse is reached, and lastUrl records it
			// as given.
			if(urlStr == null || urlStr.equals("")) {
				lastUrl = urlStr;
				return true;
			}
			return handleUrlOverride(view, Uri.parse(urlStr));
		}

		/**
		 * Records the URI in lastUrl before trying, builds the intent from the URI and the scheme
		 * string passed by the sms branch, and on any exception shows a toast and returns false.
		 * The caller returns true either way, so the web view never loads the URL.
		 */
		private boolean startExternalIntent(final Uri uri, final String urlStr) {
			lastUrl = uri.toString();

			try {
				final Intent intent = IntentLauncher.createIntent(uri, urlStr);
				startActivity(intent);
				return true;
			}
			catch(final Exception ex) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		/**
		 * Sends the URI with the given action. On any exception it shows errResId as a toast, or
		 * nothing when errResId is 0.
		 */
		private boolean startActionIntent(final String action, final Uri uri, final int errResId) {
			lastUrl = uri.toString();
			try {
				final Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			}
			catch(final Exception e) {
				if(errResId != 0) {
					Toast.makeText(getApplicationContext(), errResId, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}

		/**
		 * Returning true stops the WebView from loading the URL; returning false lets it load. The
		 * order of the checks matters: Mivorio URIs and the tel, mailto, geo, market and
		 * vnd.youtube schemes always go to an app, even when useExternalHandler is set. sms and
		 * smsto go through startExternalIntent only when it is not set.
		 */
		private boolean handleUrlOverride(final WebView view, final Uri uri) {
			// Load the content normally, unless the url scheme has a native app to handle it.
			// e.g. video URLs will start the video player rather than load the URL in the web view.

			final String scheme = uri.getScheme();
			// urlStr is the form used for the exact-string checks below and for lastUrl.
			final String urlStr = uri.toString();

			// App URIs are checked first and always blocked from the web view, whether or not
			// opening them succeeded.
			if(UriUtils.isAppUri(uri)) {
				// This is an "Mivorio URI"
				if(!IntentLauncher.openAppUri(Website148366.this, uri)) {
					Toast.makeText(
						getApplicationContext(),
						getString(
							R.string.failed_to_open_url,
							UriUtils.getDisplayUrl(uri)
						),
						Toast.LENGTH_SHORT
					).show();
				}
				lastUrl = uri.toString();
				return true;
			}
			else if("tel".equals(scheme)) {
				// The tel URI is converted for the dialer and sent with ACTION_DIAL, which opens
				// the dialer without placing the call.
				startActionIntent(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
				return true;
			}
			else if(!useExternalHandler && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				startExternalIntent(IntentFactory.prepareUri(uri, 5432), scheme);
				return true;
			}
			else if("mailto".equals(scheme)) {
				startActionIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
				return true;
			}
			else if("geo".equals(scheme)) {
				startActionIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			}
			else if("market".equals(scheme)) {
				startActionIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			}
			else if("vnd.youtube".equals(scheme)) {
				startActionIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			}
			else if(useExternalHandler) {
				// Open the URL outside the web view
				Uri wrappedUri = null;
				String wrappedUrlStr = null;
				try {
					// Even with the external handler, web URIs still load inside the view.
					if(UriUtils.isWebUri(uri)) {
						lastUrl = urlStr;
						return false;
					}
					// If wrapping throws, wrappedUri stays null and the catch reports the original
					// URI. If a later step throws, the wrapped URI is reported.
					wrappedUri = IntentFactory.toExternalUri(uri);
					wrappedUrlStr = wrappedUri.toString();
					try {
						IntentLauncher.openUrl(view.getContext(), wrappedUrlStr);
					}
					catch(final ActivityNotFoundException noAppFound) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = wrappedUrlStr;
					return true;
				}
				catch(final Exception construct) {
					if(UriUtils.isWebUri(uri)) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
						lastUrl = urlStr;
						return true;
					}
					if(wrappedUri != null) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(wrappedUri)), Toast.LENGTH_SHORT).show();
						lastUrl = wrappedUrlStr;
						return true;
					}
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
					lastUrl = urlStr;
					return true;
				}
			}
			else if("file:///android_asset/webkit/".equals(urlStr)) {
				// This exact asset directory URL is let through to load in the view.
				return false;
			}
			else if("about:blank".equalsIgnoreCase(urlStr)) {
				// A blank-page navigation replays lastUrl. If its scheme is one handled by an app,
				// it goes back through handleUrlOverride. Example: lastUrl tel:123 has scheme tel,
				// so the dialer opens again. Any other lastUrl is loaded in the view.
				final Uri lastUri = Uri.parse(lastUrl);
				final String lastScheme = lastUri == null ? null : lastUri.getScheme();
				final boolean nativeHandler = lastUri != null && ("mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme));

				if(nativeHandler) {
					handleUrlOverride(view, lastUri);
				}
				else {
					view.loadUrl(lastUrl);
				}

				return true;
			}

			// Default case: remember the URL and let the web view load it.
			lastUrl = urlStr;

			return false;
		}
	};

	final class ChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(final String url, final String databaseIdentifier, final long currentQuota, final long estimatedSize, final long totalUsedQuota, final WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the size the page estimates. Example: an estimated 5,000,000 bytes
			// yields a 10,000,000-byte quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			if(!geolocationEnabled) {
				// Geo permission has been disabled
				callback.invoke(origin, false, false);
				return;
			}

			// Accept only if both fine and coarse location permissions are granted
			final boolean hasFine = ContextCompat.checkSelfPermission(Website148366.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
			final boolean hasCoarse = ContextCompat.checkSelfPermission(Website148366.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

			if(hasFine && hasCoarse) {
				// Already given permission
				callback.invoke(origin, true, false); // Weird API, but non-persistent looks safest
				return;
			}

			// Store references so we can use them later
			geoCallback = callback;
			// Kept so that the dialog listeners or onRequestPermissionsResult can answer the page
			// later.
			geoOrigin  = origin;

			// When the system asks for a rationale for either permission, a dialog explains it
			// first. OK requests both permissions, while Cancel or dismissing with back denies the
			// page. Each button's listener reaches only its own case of the shared switch.
			if(ActivityCompat.shouldShowRequestPermissionRationale(Website148366.this, Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(Website148366.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
				// Show the rationale dialog
				final AlertDialog.Builder builder = new AlertDialog.Builder(Website148366.this);
				builder.setMessage(getString(R.string.location_permission_request));
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						switch(which) {
							case DialogInterface.BUTTON_NEGATIVE :
								geoCallback.invoke(geoOrigin, false, false);
								break;
							case DialogInterface.BUTTON_POSITIVE :
								ActivityCompat.requestPermissions(Website148366.this, locationPermissions, PERMISSION_REQUEST_CODE);
								break;
						}
					}
				});
				builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						switch(which) {
							case DialogInterface.BUTTON_NEGATIVE :
								geoCallback.invoke(geoOrigin, false, false);
								break;
							case DialogInterface.BUTTON_POSITIVE :
								ActivityCompat.requestPermissions(Website148366.this, locationPermissions, PERMISSION_REQUEST_CODE);
								break;
						}
					}
				});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Dismissing without a button still answers the page with a denial, so the
						// prompt is not left pending.
						geoCallback.invoke(geoOrigin, false, false);
					}
				});
				builder.create().show();
			}
			else {
				// Prompt permissions - first time this feature is used
				ActivityCompat.requestPermissions(Website148366.this, locationPermissions, PERMISSION_REQUEST_CODE);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Other request codes, or a result with no pending prompt, go to the superclass.
		if (requestCode != PERMISSION_REQUEST_CODE || geoCallback == null || geoOrigin == null) {
			// Only handle expected permission request
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}

		boolean allowed = false;

		// Accept if all permissions given (should only be two)
		if (grantResults.length > 0) {
			allowed = true;
			for (final int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					allowed = false;
					break;
				}
			}
		}

		// Notify web page
		geoCallback.invoke(geoOrigin, allowed, false);

		// Clear tracking vars
		geoCallback = null;
		// Clearing both fields ends the pending prompt, so a second result for the same code goes
		// to the superclass.
		geoOrigin = null;
	}

	@Override
	protected String getActivityTypeForAnalytics() { return "Website"; }

	@Override
	protected String getActivityTitleForAnalytics() { return getString(R.string.Website148366_activity_title); }

	@Override
	public String[] getParentClassNamesArray() {
		// Parent activity class names come from a string array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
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
	protected boolean isParentReachable() { return navigationHelper.isReachable(this, "material"); }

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

		// titleId is looked up once per instance; -1 means it has not been resolved yet.
		if(titleId == -1) {
			titleId = ThemeHelper.getTitleId(this);
		}
	    setToolbarTitle(R.string.Website148366_activity_title);

		// Must run before onResume and onPageFinished, which call CookieSyncManager.getInstance
		// and fail if no instance was created.
		CookieSyncManager.createInstance(this);

		final ChromeClient chromeClient = new ChromeClient();
	    final WebClient webClient = new WebClient();

	    // The view is taken from the layout set by setContentView, which uses webview_main.
	    webView = this.findViewById(R.id.webView1);
	    webView.setWebChromeClient(chromeClient);

		if(geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}

	    webView.setWebViewClient(webClient);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance();
		CookieManager.setAcceptFileSchemeCookies(true);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Compatibility mode lets a secure page load some insecure content instead of blocking
			// all of it.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// With zoomEnabled, pinch zoom works while the on-screen zoom buttons stay hidden.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

	    // Each download is handed to an app that views the URL with its MIME type. If no app
	    // matches, IntentLauncher.openUrl is given the bare URL.
	    webView.setDownloadListener(new DownloadListener() {
	    	@Override
	    	public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength) {
	    		final Intent intent = new Intent(Intent.ACTION_VIEW);
	    		intent.setDataAndType(Uri.parse(url), mimetype);
	    		
	    		try {
		    		startActivity(intent);
	    		}
	    		catch(final ActivityNotFoundException e) {
	    			IntentLauncher.openUrl(webView.getContext(), url);
	    		}
	    	}
	    });

		String navPage = "";
		final Intent calleeIntent = this.getIntent();
		if(calleeIntent != null) {
			// The extra may be absent, which leaves navPage null and skips the asset branch.
			navPage = calleeIntent.getStringExtra("com.mivorio.dev22397.app142264.NAVIGATION_PAGE");
		}

		if(navPage != null && !navPage.equals("") && isAssetPath("file:///android_asset/Website148366" + navPage)) {
			webView.loadUrl("file:///android_asset/Website148366" + navPage);
		}
		else if(savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		}
		else {
			webView.loadUrl(getString(R.string.Website148366_webview_content));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		// The item is kept for onPageStarted and onPageFinished. If a page is already loading when
		// the menu is built, it is expanded at once.
		refreshItem = menu.findItem(R.id.refresh);
		if(loading) {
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

	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The back key walks the web view's history first and reaches the activity only when there
	    // is nothing to go back to.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
	    	webView.goBack();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.refresh :
				if(webView != null) {
					// Loading pageUrl retries the last real page even after the error path
					// replaced it with about:blank. reload is used only when no page has started
					// yet.
					if(pageUrl != null) {
						webView.loadUrl(pageUrl);
					}
					else {
						webView.reload();
					}
				}
				break;
			default :
				return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses the web view through the reflective helper before cookie syncing stops.
		callWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The web view and cookie syncing restart here, and resumed reopens the error dialog path.
		callWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(webView != null) {
			// The saved history is what onCreate restores when no asset page is requested.
			webView.saveState(outState);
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
}
