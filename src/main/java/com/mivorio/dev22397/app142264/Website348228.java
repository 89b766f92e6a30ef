/*
 * Hosts one WebView, sets it up in onCreate and loads the first page. The first page is a bundled
 * asset named by an intent extra, then saved state, then a default URL string resource, in that
 * order. WebPageClient checks every navigation in routeUrlOverride. It hands tel, mailto, geo,
 * market, vnd.youtube and app URIs (and sms when externalLinksInApp is false) to other apps and
 * records each routed URL in lastLoadedUrl, so a later about:blank navigation can replay it.
 * WebChromeClientImpl answers geolocation prompts, parking the callback in pendingGeoCallback and
 * pendingGeoOrigin until onRequestPermissionsResult (request code 1) or its rationale dialog
 * settles it. Page start and finish toggle pageLoading and the refresh action view, and a failed
 * load of currentUrl swaps in about:blank and offers a retry dialog.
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

public class Website348228 extends MivorioActivity
{
	/**
	 * Last URL whose load started, excluding about:blank; the refresh item, the retry dialog and
	 * the error filter in handleLoadFailure all read it.
	 */
	private String currentUrl;
	/**
	 * -1 marks "not yet resolved"; onCreate replaces it once with ThemeHelper.getTitleId.
	 */
	int titleId = -1;
	/**
	 * Set only in onCreateOptionsMenu, so it stays null until the menu exists and every use checks
	 * for null first.
	 */
	MenuItem refreshMenuItem;
	/**
	 * Static, so one checker is shared by all instances of this activity; isParentReachable
	 * queries it with "material".
	 */
	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
	/**
	 * True between onResume and onPause; handleLoadFailure shows its dialog only while this is
	 * true.
	 */
	private boolean resumed;
	/**
	 * Both location permissions are requested together under request code 1, the code
	 * onRequestPermissionsResult matches.
	 */
	private static String[] locationPermissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	private class WebChromeClientImpl extends WebChromeClient
	{
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
		{
			// With geolocation switched off the origin is denied without retaining the choice, so
			// the page will be asked again on its next request.
			if (!geolocationEnabled)
			{
				callback.invoke(origin, false, false);
			}
			else
			{
				// Both permissions must already be granted for the origin to be allowed at once.
				if (ContextCompat.checkSelfPermission(Website348228.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(Website348228.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
				{
					callback.invoke(origin, true, false);
				}
				else
				{
					// Stored until the permission result arrives; a second prompt before then
					// overwrites the first one's callback and origin.
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;

					// If neither permission needs a rationale, the system request is made
					// directly; otherwise an explanation dialog comes first and only its OK button
					// makes the request.
					if (!ActivityCompat.shouldShowRequestPermissionRationale(Website348228.this, Manifest.permission.ACCESS_FINE_LOCATION) && !ActivityCompat.shouldShowRequestPermissionRationale(Website348228.this, Manifest.permission.ACCESS_COARSE_LOCATION))
					{
						ActivityCompat.requestPermissions(Website348228.this, Website348228.locationPermissions, 1);
					}
					else
					{
						String message = getString(R.string.location_permission_request);

						DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								switch (which)
								{
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Website348228.this, Website348228.locationPermissions, 1);
										break;

									case DialogInterface.BUTTON_NEGATIVE:
										pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
										break;
								}
							}
						};

						// Cancelling the dialog with back or an outside tap denies the origin, the
						// same as the Cancel button.
						AlertDialog dialog = new AlertDialog.Builder(Website348228.this).setMessage(message).setPositiveButton(android.R.string.ok, buttonListener).setNegativeButton(android.R.string.cancel, buttonListener).setOnCancelListener(new DialogInterface.OnCancelListener()
						{
							@Override
							public void onCancel(DialogInterface dialog)
							{
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}
						}).create();
						dialog.show();
					}
				}
			}
		}

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
		{
			// Grants twice the estimated size, e.g. an estimate of 5 MB yields a 10 MB quota,
			// leaving headroom before the next quota request.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}
	}

	private class WebPageClient extends WebViewClient
	{
		/**
		 * Most recent URL this client routed, whether it was handed to another app or kept in the
		 * WebView; read when about:blank is requested.
		 */
		String lastLoadedUrl = "";

		/**
		 * Records the URL before trying, so even a failed launch updates lastLoadedUrl; returns
		 * true only if an activity started, and a resource of 0 suppresses the failure toast.
		 */
		private boolean launchIntentWithFallback(String action, Uri dataUri, int errorMessageResource)
		{
			lastLoadedUrl = dataUri.toString();

			try
			{
				final Intent intent = new Intent(action, dataUri);
				startActivity(intent);
				return true;
			}
			catch (Exception err)
			{
				// No activity available for this intent.
				if (errorMessageResource != 0)
					Toast.makeText(Website348228.this.getApplicationContext(), errorMessageResource, Toast.LENGTH_SHORT).show();
			}

			return false;
		}

		/**
		 * Same pattern, but the intent comes from IntentLauncher.createIntent with the scheme, and
		 * a failure always shows the generic toast.
		 */
		private boolean launchExternalIntent(Uri dataUri, String scheme)
		{
			lastLoadedUrl = dataUri.toString();

			try
			{
				Intent intent = IntentLauncher.createIntent(dataUri, scheme);
				startActivity(intent);
				return true;
			}
			catch (Exception err)
			{
				// No activity available for this intent.
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			}

			return false;
		}

		/**
		 * Returns true when the WebView must not load the URI itself and false to let it load. The
		 * order of the checks matters: app URIs first, then fixed schemes, then the
		 * externalLinksInApp split.
		 */
		private boolean routeUrlOverride(WebView view, Uri loadUri)
		{
			final String scheme = loadUri.getScheme();
			final String uriString = loadUri.toString();

			// App URIs are always consumed, even when opening them fails; the user only gets a
			// toast.
			if (UriUtils.isAppUri(loadUri))
			{
				if (!IntentLauncher.openAppUri(Website348228.this, loadUri))
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(loadUri)), Toast.LENGTH_SHORT).show();

				lastLoadedUrl = loadUri.toString();
				return true;
			}
			else if ("tel".equals(scheme))
			{
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call.
				launchIntentWithFallback(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(loadUri), 5432), R.string.dialer_not_available);
				return true;
			}
			else if ((externalLinksInApp == false) && ("sms".equals(scheme) || "smsto".equals(scheme)))
			{
				launchExternalIntent(IntentFactory.prepareUri(loadUri, 5432), scheme);
				return true;
			}
			else if ("mailto".equals(scheme))
			{
				launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(loadUri, 5418), R.string.no_email_clients_configured);
				return true;
			}
			else if ("geo".equals(scheme))
			{
				launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(loadUri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			}
			else if ("market".equals(scheme))
			{
				launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(loadUri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			}
			else if ("vnd.youtube".equals(scheme))
			{
				launchIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(loadUri, 5383), R.string.no_app_found_to_open_url);
				return true;
			}
			else if (externalLinksInApp)
			{
				// Web URLs stay in the WebView; anything else is handed to another app.
				String url = null;
				Uri httpUri = null;

				try
				{
					// Web URIs stay inside the WebView by returning false.
					if (UriUtils.isWebUri(loadUri))
					{
						lastLoadedUrl = uriString;
						return false;
					}

					// Other URIs are converted and opened outside; a missing handler only shows a
					// toast, and the navigation is still consumed.
					httpUri = IntentFactory.toExternalUri(loadUri);
					url = httpUri.toString();

					try
					{
						IntentLauncher.openUrl(view.getContext(), url);
					}
					catch (ActivityNotFoundException e)
					{
						// No activity available for this intent.
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}

					lastLoadedUrl = url;
					return true;
				}
				catch (Exception err)
				{
					// Fall through to the error message below.
				}

				String message;

				// Any exception from the conversion or from opening lands here and picks the
				// failure message.
				if (UriUtils.isWebUri(loadUri))
				{
					message = getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.getDisplayUrl(loadUri)));
				}
				else
				{
					// If the conversion had already succeeded, the message names the converted URI
					// and lastLoadedUrl is set to it.
					if (httpUri != null)
					{
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(httpUri)), Toast.LENGTH_SHORT).show();
						lastLoadedUrl = url;
						return true;
					}
					else
					{
						message = getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(loadUri));
					}
				}

				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

				lastLoadedUrl = uriString;

				return true;
			}
			else
			{
				// The WebView's own asset base URL loads without being recorded in lastLoadedUrl.
				if ("file:///android_asset/webkit/".equals(uriString))
					return false;

				// For example, after a tel: link, lastLoadedUrl is "tel:…", so an about:blank
				// navigation sends the number to the dialer again instead of showing a blank page.
				if ("about:blank".equalsIgnoreCase(uriString))
				{
					// Instead of showing about:blank, route the last loaded URL
					// again, or reload it in the WebView.
					Uri lastLoadedUri = Uri.parse(lastLoadedUrl);

					if (lastLoadedUri != null)
					{
						String lastLoadedScheme = lastLoadedUri.getScheme();
						Boolean isSchemeProtected = ("mivorio".equals(lastLoadedScheme) || "tel".equals(lastLoadedScheme) || "mailto".equals(lastLoadedScheme)
								|| "geo".equals(lastLoadedScheme) || "market".equals(lastLoadedScheme) || "vnd.youtube".equals(lastLoadedScheme)
								|| "sms".equals(lastLoadedScheme) || "smsto".equals(lastLoadedScheme));

						// Protected schemes are routed again through this method; any other scheme
						// is reloaded in the WebView.
						if (isSchemeProtected)
							routeUrlOverride(view, lastLoadedUri);
						else
							view.loadUrl(lastLoadedUrl);
					}
					else
					{
						view.loadUrl(lastLoadedUrl);
					}

					return true;
				}

				lastLoadedUrl = uriString;
				return false;
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Null or empty URLs are consumed so the WebView loads nothing, and lastLoadedUrl
			// takes that value.
			if (url == null || url.equals(""))
			{
				// Swallow empty URLs.
				lastLoadedUrl = url;
				return true;
			}

			Uri loadUri = Uri.parse(url);
			return routeUrlOverride(view, loadUri);
		}

		/**
		 * On API 24 and later this overload is called instead and shares the same routing.
		 */
		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
		{
			Uri loadUri = request.getUrl();
			return routeUrlOverride(view, loadUri);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// Skipping about:blank keeps currentUrl on the real page after handleLoadFailure swaps
			// in a blank one, so retry and refresh reload the right page.
			if (!url.equals("about:blank"))
				currentUrl = url;

			// onCreateOptionsMenu reads this flag to restart the indicator when the menu is built
			// in the middle of a load.
			pageLoading = true;

			startRefreshIndicator();
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			pageLoading = false;

			// Collapsing the action view stops the indicator that startRefreshIndicator expanded.
			if (refreshMenuItem != null)
				MenuItemCompat.collapseActionView(refreshMenuItem);

			// Persist the cookies collected so far.
			CookieSyncManager.getInstance().sync();

			// Clearing history when the blank page finishes empties the back-forward list, so
			// onKeyDown's canGoBack check no longer walks back through it.
			if (url.equals("about:blank"))
				view.clearHistory();
		}

		private void handleLoadFailure(WebView view, String url)
		{
			// Errors for any other URL, such as subresources or earlier pages, are ignored.
			if (currentUrl == null || !currentUrl.equals(url))
			{
				// Only failures of the current page are handled.
				return;
			}

			// The blank page replaces the browser's error page; onPageStarted leaves currentUrl
			// unchanged for it.
			view.loadUrl("about:blank");

			// The dialog is skipped while paused or finishing, and the blank page remains.
			if (resumed && !(isFinishing()))
			{
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Website348228.this);
				dialogBuilder.setTitle("No Internet connection");
				dialogBuilder.setMessage("Please check your connection and try again.");
				dialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						if (currentUrl != null)
							view.loadUrl(currentUrl);
					}
				});
				dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.dismiss();
					}
				});
				AlertDialog alert = dialogBuilder.create();
				alert.show();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			handleLoadFailure(view, failingUrl);
		}

		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
		{
			int errorCode = error.getErrorCode();
			Uri failingUri = request.getUrl();
			// Converted to a string so it compares with currentUrl the same way as in the older
			// overload.
			handleLoadFailure(view, failingUri.toString());
		}

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
		{
			// Detaches and destroys the crashed view and nulls webView, so the null checks
			// elsewhere skip it; returning true tells the framework the crash was handled, so the
			// app process is not killed.
			if (webView != null)
			{
				if (webView.getParent() instanceof ViewGroup)
				{
					((ViewGroup) webView.getParent()).removeView(webView);
				}
				webView.destroy();
				webView = null;
			}

			return true;
		}

		@Override
		public void onLoadResource(WebView view, String url)
		{
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
			return super.shouldInterceptRequest(view, url);
		}
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	protected boolean isParentReachable()
	{
		return parentChecker.isReachable(this, "material");
	}

	WebView webView;
	private String pendingGeoOrigin;

	/**
	 * Calls a public no-argument WebView method by name through reflection; a missing method or a
	 * failed call is silently ignored.
	 */
	private void invokeWebViewMethod(String methodName)
	{
		if (webView != null)
		{
			try
			{
				WebView.class.getMethod(methodName).invoke(webView);
			}
			catch (NoSuchMethodException e)
			{
			}
			catch (IllegalAccessException e)
			{
			}
			catch (InvocationTargetException e)
			{
			}
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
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

		// The title id is resolved only once, while it still holds the -1 default.
		if (titleId == -1)
			titleId = ThemeHelper.getTitleId(this);

		setToolbarTitle(R.string.Website348228_activity_title);

		// Must run before CookieSyncManager.getInstance() is used in onPageFinished, onPause and
		// onResume.
		CookieSyncManager.createInstance(this);
		webView = findViewById(R.id.webView1);

		webView.setWebChromeClient(new WebChromeClientImpl());

		// This only enables the WebView setting; the chrome client checks the same flag on each
		// prompt.
		if (geolocationEnabled)
			webView.getSettings().setGeolocationEnabled(true);

		webView.setWebViewClient(new WebPageClient());

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);

		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);

		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);

		// Mixed content mode and third-party cookies are set only on API 21 and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// Allow mixed content (HTTP resources on HTTPS pages).
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

			// Enable third party cookies.
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1)
		{
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// One flag drives zoom, overview mode and the wide viewport together; the on-screen zoom
		// buttons stay hidden.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Downloads are offered to an app that views the URL with its MIME type; if none exists,
		// the URL goes to IntentLauncher.openUrl.
		webView.setDownloadListener(new DownloadListener()
		{
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeTetype, long contentLength)
			{
				// Download open intent.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimeTetype);
				try
				{
					startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{
					IntentLauncher.openUrl(webView.getContext(), url);
				}
			}
		});

		// Open any requested WebView navigation page by passing in
		// com.mivorio.dev22397.app142264.NAVIGATION_PAGE extra.
		String navigationPage = "";
		Intent intent = getIntent();

		if (intent != null)
			navigationPage = intent.getStringExtra("com.mivorio.dev22397.app142264.NAVIGATION_PAGE");

		if (navigationPage != null && !navigationPage.equals(""))
		{
			String asseturl = "file:///android_asset/Website348228" + navigationPage;
			webView.loadUrl(asseturl);
		}
		else if (savedInstanceState != null)
		{
			webView.restoreState(savedInstanceState);
		}
		else
		{
			// Default URL.
			webView.loadUrl(getString(R.string.Website348228_webview_content));
		}
	}

	/**
	 * Non-null only while a location permission request or rationale dialog is outstanding.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.webview_main);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		refreshMenuItem = menu.findItem(R.id.refresh);

		// Restarts the indicator if a page began loading before the menu existed.
		if (pageLoading)
			startRefreshIndicator();

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.refresh:
				if (webView != null)
				{
					// Preferring currentUrl means that after a failure the real page is reloaded
					// rather than the about:blank that replaced it.
					if (currentUrl != null)
						webView.loadUrl(currentUrl);
					else
						webView.reload();
				}
				break;

			default:
				return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			case 1:
				// Without a pending callback the result falls through to the superclass.
				if (pendingGeoCallback != null && pendingGeoOrigin != null)
				{
					boolean granted = false;
					// Granted only if there is at least one result and every result is granted; an
					// empty array, as from an interrupted request, counts as denied.
					if (grantResults.length > 0)
					{
						granted = true;

						for (int result : grantResults)
						{
							if (result != PackageManager.PERMISSION_GRANTED)
							{
								granted = false;
								break;
							}
						}
					}

					pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
					// Cleared after use so the stored callback is answered only once.
					pendingGeoCallback = null;
					pendingGeoOrigin = null;

					return;
				}

				break;
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Pauses the WebView's own processing together with the activity, and stops cookie
		// syncing.
		invokeWebViewMethod("onPause");

		CookieSyncManager.getInstance().stopSync();

		resumed = false;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		invokeWebViewMethod("onResume");

		CookieSyncManager.getInstance().startSync();

		resumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
		if (webView != null)
		{
			// Restored in onCreate when no navigation page extra is given.
			webView.saveState(bundle);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back walks the WebView's history first and leaves the activity only when there is
		// nothing to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack())
		{
			webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Does nothing before the menu exists; onCreateOptionsMenu calls it again once the item is
	 * known.
	 */
	protected final void startRefreshIndicator()
	{
		if (refreshMenuItem != null)
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
	}

	/**
	 * While this is false, sms links go to other apps and every other unmatched URL loads in the
	 * WebView.
	 */
	private boolean externalLinksInApp = false;
	private boolean pageLoading = false;
	private boolean geolocationEnabled = true;
	private boolean zoomEnabled = true;
	private int lastPosition = -1;

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Website348228_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		// Fixed type label reported for analytics.
		return "Website";
	}

}
