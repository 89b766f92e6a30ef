/*
 * Hosts one WebView screen that loads a bundled asset page named by the launching intent, a saved
 * WebView state, or a default URL from resources. The WebViewClient subclass decides for each URL
 * whether the WebView loads it or an external intent handles it. It records the last URL it saw so
 * a later blank page can re-dispatch it, and replaces a failed load of the current page with a
 * blank page and a retry dialog. The WebChromeClient subclass answers geolocation prompts, parking
 * the callback and origin in fields until onRequestPermissionsResult answers request code 1.
 * Lifecycle methods forward pause and resume to the WebView, toggle cookie syncing and keep the
 * resumed flag that gates the error dialog.
 */
package com.mivorio.dev22397.app142264;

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

public class Website348232 extends MivorioActivity {
	
	/**
	 * Set in onCreate and set to null by onRenderProcessGone, which is why later callers check it
	 * for null.
	 */
	WebView webView;
	/**
	 * -1 marks the title id as not yet read, so onCreate looks it up only once per instance.
	 */
	int titleId = -1;
	
	/**
	 * Both permissions are requested together under request code 1, the code
	 * onRequestPermissionsResult matches.
	 */
	private static String[] LOCATION_PERMISSIONS = new String[] {
		android.Manifest.permission.ACCESS_FINE_LOCATION,
		android.Manifest.permission.ACCESS_COARSE_LOCATION
	};
	
	
	/**
	 * resumed follows onResume/onPause; loading is true between onPageStarted and onPageFinished;
	 * openExternally decides which branch of handleUrlOverride handles sms and unmatched URLs.
	 */
	private boolean resumed, openExternally = false, loading = false, geolocationEnabled = true, zoomEnabled = true;
	/**
	 * Pending geolocation answer, held between the prompt and the permission result and cleared
	 * once answered; a newer prompt overwrites an unanswered one.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	/**
	 * currentUrl is the last non-blank URL seen by onPageStarted and is the target of both refresh
	 * and the error dialog's retry.
	 */
	private String currentUrl, geoOrigin = null;

	private int lastRequestCode = -1;

	/**
	 * Looks up a public no-argument WebView method by name and calls it; lookup, access and
	 * invocation failures are all swallowed, so the call silently does nothing when it cannot run.
	 */
	private void invokeWebViewMethod(String name) {
		if (webView != null) {
			try {
				WebView.class.getMethod(name).invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	/**
	 * Null until onCreateOptionsMenu runs, so every use is guarded.
	 */
	MenuItem refreshItem;

	/**
	 * Expanding the refresh item's action view marks loading; onPageFinished collapses it again.
	 */
	protected final void updateRefreshItem() {
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
		}
	}
	
	final class ChromeClientImpl extends WebChromeClient {

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
				long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {

			// Grants twice the requested estimate, e.g. an estimate of 5 MB yields a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			// Denies without retaining the decision (third argument false) when geolocation is
			// switched off.
			if (!geolocationEnabled) {
				callback.invoke(origin, false, false);
				return;
			}

			// Grants at once only when both location permissions are already held, again without
			// retaining the grant.
			if (ContextCompat.checkSelfPermission(Website348232.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(Website348232.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
						== PackageManager.PERMISSION_GRANTED) {
				callback.invoke(origin, true, false);
			} else {
				// Saved so the dialog listeners or onRequestPermissionsResult can answer the page
				// later.
				geoCallback = callback;
				geoOrigin = origin;
				// A rationale dialog is shown first if the system asks for one for either
				// permission; otherwise permissions are requested directly.
				if (ActivityCompat.shouldShowRequestPermissionRationale(Website348232.this, android.Manifest.permission.ACCESS_FINE_LOCATION) ||
						ActivityCompat.shouldShowRequestPermissionRationale(Website348232.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
					String message = getString(R.string.location_permission_request);
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// OK starts the system request, whose answer arrives in
							// onRequestPermissionsResult; Cancel denies immediately.
							switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(Website348232.this, LOCATION_PERMISSIONS, 1);
									break;

								case DialogInterface.BUTTON_NEGATIVE:
									geoCallback.invoke(geoOrigin, false, false);
									break;
							}
						}
					};
					// Dismissing the dialog without a button also denies, so the page is never
					// left without an answer.
					DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							geoCallback.invoke(geoOrigin, false, false);
						}
					};
					new AlertDialog.Builder(Website348232.this)
							.setMessage(message)
							.setPositiveButton(android.R.string.ok, listener)
							.setNegativeButton(android.R.string.cancel, listener)
							.setOnCancelListener(cancelListener)
							.create()
							.show();
				} else {
					ActivityCompat.requestPermissions(Website348232.this, LOCATION_PERMISSIONS, 1);
				}
			}
		}
	}
	
	final class WebViewClientImpl extends WebViewClient {

		/**
		 * Last URL handled by the override logic; an about:blank navigation uses it to re-launch
		 * or reload.
		 */
		String lastUrl = "";

		/**
		 * Records the URI before launching; any exception during launch shows the fallback toast
		 * when fallbackMessage is non-zero and returns false, though callers ignore the result.
		 */
		private boolean startIntentWithFallback(String action, Uri uri, int fallbackMessage) {
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				if (fallbackMessage != 0) {
					Toast.makeText(getApplicationContext(), fallbackMessage, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}

		/**
		 * Like startIntentWithFallback, but builds the intent from the scheme and always toasts on
		 * failure.
		 */
		private boolean launchUri(Uri uri, String scheme) {
			lastUrl = uri.toString();
			try {
				Intent intent = IntentLauncher.createIntent(uri, scheme);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		/**
		 * Acts only when the failing URL equals currentUrl, so errors on other URLs do not blank
		 * the page; the dialog is shown only while the activity is resumed and not finishing.
		 */
		private void handleErrorPage(final WebView webView, final String url) {
			if (currentUrl != null && currentUrl.equals(url)) {
				webView.loadUrl("about:blank");
				if (resumed && !isFinishing()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(Website348232.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Retry reloads currentUrl as it is at click time; because
							// onPageStarted skips about:blank, it still holds the failed page.
							if (currentUrl != null) {
								webView.loadUrl(currentUrl);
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
		 * Returns true when the URL was handled here so the WebView cancels the load, false to let
		 * the WebView load it. App URIs are checked first, then fixed schemes, then the
		 * openExternally branch, and finally in-WebView handling.
		 */
		private boolean handleUrlOverride(final WebView view, final Uri uri) {
			final String scheme = uri.getScheme();
			final String url = uri.toString();

			if (UriUtils.isAppUri(uri)) {
				if (!IntentLauncher.openAppUri(Website348232.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
				}
				this.lastUrl = uri.toString();
				return true;
			}

			// tel links always go to the dialer; sms and smsto are handled here only when
			// openExternally is false, otherwise they fall through to the openExternally branch.
			if ("tel".equals(scheme)) {
				startIntentWithFallback(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432),
						R.string.dialer_not_available);
				return true;

			} else if (!openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				launchUri(IntentFactory.prepareUri(uri, 5432), scheme);
				return true;

			} else if ("mailto".equals(scheme)) {
				startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418),
						R.string.no_email_clients_configured);
				return true;

			} else if ("geo".equals(scheme)) {
				startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418),
						R.string.no_app_found_to_open_map_location);
				return true;

			} else if ("market".equals(scheme)) {
				startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432),
						R.string.no_app_found_to_open_market_link);
				return true;

			} else if ("vnd.youtube".equals(scheme)) {
				startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383),
						R.string.no_app_found_to_open_url);
				return true;

			} else if (openExternally) {
				Uri fixedUri = null;
				String fixedUrl = null;
				try {
					if (UriUtils.isWebUri(uri)) {
						this.lastUrl = url;
						return false;
					}

					fixedUri = IntentFactory.toExternalUri(uri);
					fixedUrl = fixedUri.toString();
					try {
						IntentLauncher.openUrl(view.getContext(), fixedUrl);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}

					this.lastUrl = fixedUrl;
					return true;

				} catch (Exception e) {
					if (UriUtils.isWebUri(uri)) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.getDisplayUrl(uri))),
								Toast.LENGTH_SHORT).show();
					} else if (fixedUri != null) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(fixedUri)),
								Toast.LENGTH_SHORT).show();
						this.lastUrl = fixedUrl;
						return true;
					} else {
						Toast.makeText(getApplicationContext(),
								getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)),
								Toast.LENGTH_SHORT).show();
					}

					this.lastUrl = url;
					return true;
				}
			} else {

				// This one asset URL passes through untouched, without updating lastUrl.
				if ("file:///android_asset/webkit/".equals(url)) {
					return false;
				}
				if ("about:blank".equalsIgnoreCase(url)) {
					// Re-dispatch the last intent link that led to the blank page, otherwise reload it
					Uri lastUri = Uri.parse(lastUrl);
					boolean isIntent = false;
					if (lastUri != null) {
						String lastScheme = lastUri.getScheme();
						// Only schemes handled before this branch count, so the recursive call
						// below launches the intent again instead of coming back here.
						isIntent = "mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) ||
								"geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) ||
								"sms".equals(lastScheme) || "smsto".equals(lastScheme);
					}

					if (isIntent) {
						handleUrlOverride(view, lastUri);
						return true;
					}

					view.loadUrl(lastUrl);
					return true;
				} else {
					// Any other URL is recorded and left to the WebView.
					this.lastUrl = url;
				}
				return false;
			}
		}
		
		/**
		 * Removes and destroys the crashed WebView and clears the field. Returning true reports
		 * the crash as handled; afterwards back, refresh and state saving skip the WebView through
		 * their null checks.
		 */
		@Override
	    public boolean onRenderProcessGone (WebView view, RenderProcessGoneDetail detail) {
			if (webView != null) {
				if (webView.getParent() instanceof ViewGroup) {
					((ViewGroup) webView.getParent()).removeView(webView);
				}
				webView.destroy();
				webView = null;
			}
			return true;
		}
		
		/**
		 * The request-based overload and the string overload below both end in handleUrlOverride.
		 */
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return handleUrlOverride(view, request.getUrl());
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL cancels the load and is stored as lastUrl.
			if (url == null || url.equals("")) {
				lastUrl = url;
				return true;
			} else {
				return handleUrlOverride(view, Uri.parse(url));
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Blank pages are excluded so refresh and retry target the real page after an error.
			if (!url.equals("about:blank")) {
				currentUrl = url;
			}
			loading = true;
			updateRefreshItem();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			loading = false;
			if (refreshItem != null) {
				MenuItemCompat.collapseActionView(refreshItem);
			}
			// Flushes cookies after every page. Clearing history once the blank page loads stops
			// the back key from stepping into the blank or failed page.
			CookieSyncManager.getInstance().sync();
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Both error overloads pass the failing URL to handleErrorPage, whose equality check
			// filters the errors.
			handleErrorPage(view, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			error.getErrorCode();
			handleErrorPage(view, request.getUrl().toString());
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			// Defers to the default, so no request is intercepted here.
			return super.shouldInterceptRequest(view, url);
		}
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Website";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Website348232_activity_title);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	private static ParentChecker helper = new ParentChecker();

	@Override
	protected boolean isParentReachable() {
		return helper.isReachable(this, "material");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only the first creation reads the title id.
		if (titleId == -1) {
			titleId = ThemeHelper.getTitleId(this);
		}
		
		setToolbarTitle(R.string.Website348232_activity_title);
		
		// createInstance must run before the CookieSyncManager.getInstance calls in
		// onPageFinished, onResume and onPause.
		@SuppressWarnings("deprecation")
		CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
		
		webView = findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClientImpl());

		// The setting is enabled only when the flag is true, and ChromeClientImpl checks the same
		// flag before answering prompts.
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new WebViewClientImpl());
		@SuppressWarnings("deprecation")
		DownloadListener dl = new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {

				// Downloads are handed to any app that can view the URL with its MIME type; if
				// none exists, the URL is opened through IntentLauncher.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					IntentLauncher.openUrl(webView.getContext(), url);
				}
			}
		};
		webView.setDownloadListener(dl);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);

		// Cookie support
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		//noinspection deprecation
		cookieManager.setAcceptFileSchemeCookies(true);
		// Mixed-content mode and third-party cookie acceptance exist only from Lollipop on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			cookieManager.setAcceptThirdPartyCookies(webView, true);
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// zoomEnabled drives zoom support, overview mode and wide viewport together, while
		// on-screen zoom buttons stay hidden in all cases.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		
		String url = "";
		Intent intent = this.getIntent();
		if (intent != null) {
			url = intent.getStringExtra("com.mivorio.dev22397.app142264.NAVIGATION_PAGE");
		}
		
		
		if (url != null && !url.equals("")) {
			url = "file:///android_asset/Website348232" + url;
			webView.loadUrl(url);
		} else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getString(R.string.Website348232_webview_content));
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.webview_options_menu, menu);
	    refreshItem = menu.findItem(R.id.refresh);
	    // The menu can be built after a page has already started loading, so the loading indicator
	    // is applied here too.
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
		// Back walks WebView history first and falls through to the activity only when there is no
		// history or no WebView.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refresh:
			if (webView != null) {
				// Loading currentUrl rather than calling reload() means that after an error the
				// failed page is fetched again instead of the blank page.
				if (currentUrl != null) {
					webView.loadUrl(currentUrl);
				} else {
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
		// Pauses the WebView, stops cookie syncing and clears resumed so the error dialog is
		// suppressed while in the background.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Handles code 1 only while a geolocation answer is pending; an empty result array counts
		// as a denial.
		if (requestCode == 1 && geoCallback != null && geoOrigin != null) {

			boolean allPermissionsGranted = true;
			if (grantResults.length > 0) {
				for (int grantResult: grantResults) {
					if (grantResult != PackageManager.PERMISSION_GRANTED) {
						allPermissionsGranted = false;
						break;
					}
				}
			} else {
				allPermissionsGranted = false;
			}

			// Answers once and clears the pending pair so a later result cannot reuse the
			// callback.
			geoCallback.invoke(geoOrigin, allPermissionsGranted, false);
			geoCallback = null;
			geoOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (webView != null) {
			// Saves WebView history into the bundle that onCreate restores when no page extra is
			// given.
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
	
	@Override
	protected void setContentView() {
		// The layout must contain the webView1 view that onCreate looks up.
		setContentView(R.layout.webview_main);
	}
	
}
