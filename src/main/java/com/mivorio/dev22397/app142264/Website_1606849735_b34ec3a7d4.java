/*
 * Shows one WebView screen and decides which links stay inside it and which are handed to other
 * apps. Its start page is, in order of preference, a bundled asset page named by an intent extra,
 * saved WebView state, or a URL from string resources. PageViewClient tracks currentUrl and
 * lastUri as pages start and links are tapped, replaces a failed main page with about:blank plus a
 * retry dialog, and expands or collapses the toolbar refresh item as a loading indicator, together
 * with the loading flag. ChromeClient answers geolocation prompts, keeping the WebView callback
 * and origin in fields until onRequestPermissionsResult handles request code 1.
 */
package com.mivorio.dev22397.app142264;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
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

public class Website_1606849735_b34ec3a7d4 extends MivorioActivity {
	WebView webView;
	/**
	 * -1 marks "not set yet"; onCreate asks ThemeHelper for a title id only while the field still
	 * holds this value.
	 */
	int titleId = -1;
	private int pendingRequestCode = -1;
	/**
	 * Assigned in onCreateOptionsMenu, so it is null until the menu exists; every use checks for
	 * null before expanding or collapsing it.
	 */
	MenuItem refreshItem;
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refresh:
			// webView becomes null once onRenderProcessGone destroys it, so refresh does nothing
			// after that.
			if (webView != null) {
				// After a failed load the WebView shows about:blank, but onPageStarted never
				// records about:blank, so currentUrl still names the failed page and refresh
				// retries it instead of reloading the blank placeholder.
				if (currentUrl != null) {
					webView.loadUrl(currentUrl);					
				} else {
					webView.reload();					
				}
			}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	/**
	 * When false, sms and smsto links get their own branch in handleUrlOverride. When true, any
	 * URI not matched by an earlier branch is converted and opened outside the WebView unless it
	 * is a web URI.
	 */
	private boolean externalSchemesHandled = false;
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}	
	
	/**
	 * True from onPageStarted until onPageFinished; onCreateOptionsMenu reads it so a menu built
	 * in the middle of a load still shows the indicator.
	 */
	private boolean loading = false;
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}
	
	final class PageViewClient extends WebViewClient {
		/**
		 * The last URI this client handled or launched, starting empty. An about:blank navigation
		 * replays it, either by launching the external app again or by loading it in the WebView.
		 */
		String lastUri = ""; 
		
		@Override
		public void onLoadResource(WebView view, String url) {
		}
		
		private void showNoConnectionDialog(final WebView view, String url) {
			// Only a failure of the page in currentUrl counts. A failing image or script has a
			// different URL, so it produces no dialog.
			if (currentUrl != null && currentUrl.equals(url)) {
				// Loading about:blank hides the WebView's own error page. The dialog is built only
				// while the activity is resumed and not finishing.
				view.loadUrl("about:blank");
				if (resumed && !isFinishing()) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(Website_1606849735_b34ec3a7d4.this);
					dialog.setTitle("No Internet connection");
					dialog.setMessage("Please check your connection and try again.");
					dialog.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (currentUrl != null) {
								view.loadUrl(currentUrl);							
							}
						}
					});
					dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog.create().show();
				}
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			loading = false;
			if (refreshItem != null) {
				MenuItemCompat.collapseActionView(refreshItem);				
			}
			// Writes the cookies gathered during this page to storage each time a page completes.
			CookieSyncManager.getInstance().sync();
			// Clearing history once the blank placeholder loads leaves onKeyDown no earlier
			// entries to go back to.
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (!url.equals("about:blank")) {
				currentUrl = url;				
			}
			loading = true;
			startLoadingIndicator();
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			showNoConnectionDialog(view, failingUrl);
		}
		
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			error.getErrorCode();
			showNoConnectionDialog(view, request.getUrl().toString());
		}
		
		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// Detaches and destroys the dead WebView and nulls the field, which is why the other
			// methods check webView for null.
			if (webView != null) {
				if (webView.getParent() instanceof ViewGroup) {
					((ViewGroup) webView.getParent()).removeView(webView);
				}
				webView.destroy();
				webView = null;
			}
			// Return true so the app doesn't crash
			return true;
		}
		
		/**
		 * Records lastUri before launching so a later about:blank navigation can dispatch it
		 * again. Any failure to build or start the intent shows a toast and returns false.
		 */
		private boolean startIntentForUri(Uri uri, String scheme) {
			lastUri = uri.toString();
			try {
				Intent i = IntentLauncher.createIntent(uri, scheme);
				startActivity(i);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
			return true;
		}
		
		private boolean handleUrlOverride(WebView view, Uri uri) {
			final String scheme = uri.getScheme();
			String url = uri.toString();
			if (UriUtils.isAppUri(uri)) {
				if (!IntentLauncher.openAppUri(Website_1606849735_b34ec3a7d4.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUri = uri.toString();
				return true;
			} else if ("tel".equals(scheme)) {
				// Start the dialer
				Uri callUri = IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432);
				startActivityForAction(Intent.ACTION_DIAL, callUri, R.string.dialer_not_available);
				return true;
			} else if (!externalSchemesHandled && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				Uri smsUri = IntentFactory.prepareUri(uri, 5432);
				startIntentForUri(smsUri, scheme);
				return true;
			} else if ("mailto".equals(scheme)) {
				Uri mailUri = IntentFactory.prepareUri(uri, 5418);
				startActivityForAction(Intent.ACTION_VIEW, mailUri, R.string.no_email_clients_configured);
				return true;
			} else if ("geo".equals(scheme)) {
				uri = IntentFactory.prepareUri(uri, 5418);
				startActivityForAction(Intent.ACTION_VIEW, uri, R.string.no_app_found_to_open_map_location);
				return true;
			} else if ("market".equals(scheme)) {
				uri = IntentFactory.prepareUri(uri, 5432);
				startActivityForAction(Intent.ACTION_VIEW, uri, R.string.no_app_found_to_open_market_link);
				return true;
			} else if ("vnd.youtube".equals(scheme)) {
				uri = IntentFactory.prepareUri(uri, 5383);
				startActivityForAction(Intent.ACTION_VIEW, uri, R.string.no_app_found_to_open_url);
				return true;
			} else if (externalSchemesHandled) {
				Uri httpsUri = null;
				String finalUrl = null;
				try {
					// Web URIs still load inside the WebView in this mode; only other schemes are
					// converted and opened elsewhere.
					if (UriUtils.isWebUri(uri)) {
						lastUri = url;
						return false;
					}
					httpsUri = IntentFactory.toExternalUri(uri);
					finalUrl = httpsUri.toString();
					try {
						IntentLauncher.openUrl(view.getContext(), finalUrl);
					} catch (ActivityNotFoundException anfe) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();									
					}
					lastUri = finalUrl;
				} catch (Exception e) {
					if (UriUtils.isWebUri(uri)) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
						lastUri = url;
					} else if (httpsUri != null) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(httpsUri)), Toast.LENGTH_SHORT).show();
						lastUri = finalUrl;
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
						lastUri = url;
					}
				}
				return true;
			} else if ("file:///android_asset/webkit/".equals(url)) {
				return false;
			} else if ("about:blank".equalsIgnoreCase(url)) {
				// This local shadows the field, so the field is reached as
				// PageViewClient.this.lastUri.
				final Uri lastUri = Uri.parse(PageViewClient.this.lastUri);
				boolean lastUriIsExternal = false;
				if (lastUri != null) {
					// Schemes that are handed to other apps instead of being loaded
					final String lastScheme = lastUri.getScheme();
					// Example: if lastUri is "tel:123", its scheme is tel and the recursive call
					// below reaches the dialer branch again.
					lastUriIsExternal = "mivorio".equals(lastScheme) || "tel".equals(lastScheme)
							|| "mailto".equals(lastScheme) || "geo".equals(lastScheme)
							|| "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme)
							|| "sms".equals(lastScheme) || "smsto".equals(lastScheme);
				}
				if (lastUriIsExternal) {
					handleUrlOverride(view,  lastUri);
				} else {
					view.loadUrl(PageViewClient.this.lastUri);
				}
				return true;
			} else {
				// Any other URL is recorded and then loaded by the WebView, since the method
				// returns false.
				lastUri = url;				
			}
			return false;
		}
		
		/**
		 * A toastMessage of 0 means fail silently; otherwise that string resource is shown when no
		 * activity can take the intent.
		 */
		private boolean startActivityForAction(String action, Uri uri, int toastMessage) {
			lastUri = uri.toString();
			try {
				Intent i = new Intent(action, uri);
				startActivity(i);
				return true;
			} catch (Exception e) {
				if (toastMessage != 0) {
					Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_SHORT).show();																	
				}
				return false;
			}
		}
		
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// Called on API 24 and above with a request object; the String variant below serves
			// older versions, and both end in handleUrlOverride.
			return handleUrlOverride(view, request.getUrl());
		}

		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is consumed by returning true, so the WebView loads nothing.
			if (url != null && !url.equals("")) {
				Uri uri = Uri.parse(url);
				return handleUrlOverride(view, uri);
			} else {
				lastUri = url;	
				return true;
			}
		}
		
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}
	}
	
	/**
	 * Read once in onCreate to set built-in zoom, zoom support, overview mode and wide viewport
	 * together.
	 */
	private boolean zoomEnabled = true;
	
	/**
	 * The last page URL that started loading, excluding about:blank; used by refresh, retry and
	 * error matching.
	 */
	private String currentUrl;
	
	final class ChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url,
				String databaseIdentifier, long currentQuota,
				long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size; for example, an estimate of 1,000,000 bytes gives a
			// quota of 2,000,000.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}
		
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			// With geolocation turned off the origin is denied at once, and the third argument
			// false keeps the WebView from remembering the answer.
			if (geolocationEnabled) {
				final boolean hasFinePermission = ContextCompat.checkSelfPermission(Website_1606849735_b34ec3a7d4.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
				final boolean hasCoarsePermission = ContextCompat.checkSelfPermission(Website_1606849735_b34ec3a7d4.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
				// Both fine and coarse permission must already be granted to answer right away;
				// missing either one starts a request.
				if (!hasFinePermission || !hasCoarsePermission) {
					// Kept in fields because the permission answer arrives later in
					// onRequestPermissionsResult.
					geolocationCallback = callback;
					geolocationOrigin = origin;
					final boolean fineRationale = ActivityCompat.shouldShowRequestPermissionRationale(Website_1606849735_b34ec3a7d4.this, Manifest.permission.ACCESS_FINE_LOCATION);
					final boolean coarseRationale = ActivityCompat.shouldShowRequestPermissionRationale(Website_1606849735_b34ec3a7d4.this, Manifest.permission.ACCESS_COARSE_LOCATION);
					if (fineRationale || coarseRationale) {
						final String message = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case Dialog.BUTTON_POSITIVE:
									// Request code 1 matches case 1 in onRequestPermissionsResult,
									// which answers the stored callback.
									ActivityCompat.requestPermissions(Website_1606849735_b34ec3a7d4.this, permissions, 1);
									break;
								case Dialog.BUTTON_NEGATIVE:
									geolocationCallback.invoke(geolocationOrigin, false, false);
									break;
								}
							}
						};
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Dismissing the dialog denies the origin so the page is not left
								// waiting for an answer.
								geolocationCallback.invoke(geolocationOrigin, false, false);
							}
						};
						new AlertDialog.Builder(Website_1606849735_b34ec3a7d4.this)
							.setMessage(message)
							.setPositiveButton(android.R.string.ok, clickListener)
							.setNegativeButton(android.R.string.cancel, clickListener)
							.setOnCancelListener(cancelListener)
							.create()
							.show();
					} else {
						ActivityCompat.requestPermissions(Website_1606849735_b34ec3a7d4.this, permissions, 1);
					}
				} else { 
					callback.invoke(origin, true, false);
				}
			} else {
				callback.invoke(origin, false, false);
			}
		}
	}

	/**
	 * Controls both the WebView geolocation setting in onCreate and whether ChromeClient grants or
	 * requests location.
	 */
	private boolean geolocationEnabled = false;
	private static String[] permissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
	private GeolocationPermissions.Callback geolocationCallback = null;
	private String geolocationOrigin = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title id is looked up only if no value was set before onCreate.
		if (titleId == -1) {
			titleId = ThemeHelper.getTitleId(this);
		}
		
		setToolbarTitle(R.string.Website_1606849735_b34ec3a7d4_activity_title);
		
		// The CookieSyncManager instance must exist before onPageFinished, onPause and onResume
		// call getInstance on it.
		CookieSyncManager.createInstance(this);
		
		webView = findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient());
		
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		
		webView.setWebViewClient(new PageViewClient());
		//Enable the JavaScript
		webView.getSettings().setJavaScriptEnabled(true); 		
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		
        webView.getSettings().setDatabaseEnabled(true);
        // The database path is built from the package name so storage falls under this app's data
        // directory.
        String databasePath = "/data/data/" + getPackageName() + "/databases/";
        webView.getSettings().setDatabasePath(databasePath);
        
        webView.getSettings().setDomStorageEnabled(true);
	
        final CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        CookieManager.setAcceptFileSchemeCookies(true);
        
        // Mixed-content mode and third-party cookie settings exist only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
    		webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    		cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
    	
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// Zoom controls stay hidden even when built-in zoom is on, leaving pinch gestures as the
		// only way to zoom.
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		
		// Downloads go to an app that can view the URL with its MIME type; if none exists,
		// IntentLauncher.openUrl opens the plain URL instead.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(intent);
				} catch (android.content.ActivityNotFoundException ex) {
					IntentLauncher.openUrl(webView.getContext(), url);
				}
			}
		});
		
		String startAtPage = "";
		
		Intent intent = getIntent();
		if (intent != null) {
			startAtPage = intent.getStringExtra("com.mivorio.dev22397.app142264.NAVIGATION_PAGE");
		}
		if (startAtPage != null && !startAtPage.equals("")) {
			String url = "file:///android_asset/Website_1606849735_b34ec3a7d4" + startAtPage;
			webView.loadUrl(url);
		} else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getString(R.string.Website_1606849735_b34ec3a7d4_webview_content));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		// The refresh item doubles as the loading indicator by expanding and collapsing its action
		// view.
		refreshItem = menu.findItem(R.id.refresh);
		if (loading) {
			startLoadingIndicator();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key steps through WebView history first and leaves the activity only when there
		// is nothing to go back to.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pauses the WebView, stops cookie syncing and clears resumed, so no connection dialog is
		// shown while the activity is in the background.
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

	protected final void startLoadingIndicator() {
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
		}
	}
	
	/**
	 * Calls the WebView method of this name with no arguments through reflection. If the method is
	 * missing, cannot be accessed or throws, the call simply does nothing.
	 */
	private void invokeWebViewMethod(String method) {
		if (webView != null) {
			try {
				WebView.class.getMethod(method).invoke(webView);							
			} catch(NoSuchMethodException nsme) {
			} catch(IllegalAccessException iae) {
			} catch(InvocationTargetException ite) {
			}
		}
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Website_1606849735_b34ec3a7d4_activity_title);
	}
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Website";
	}

    /**
     * Set in onResume and cleared in onPause; showNoConnectionDialog reads it before building a
     * dialog.
     */
    private boolean resumed;

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}
		
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (webView != null) {
			// Pairs with restoreState in onCreate, which is used when no start page comes from the
			// intent.
			webView.saveState(outState);				
		}
	}
	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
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
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
    }

	@Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
		// Access is granted only if at least one result came back and every result is
		// PERMISSION_GRANTED. Example: [GRANTED, DENIED] gives false, and an empty array gives
		// false.
		boolean granted = false;
		switch (requestCode) {
		case 1:
			if (geolocationCallback != null && geolocationOrigin != null) {
				if (grantResults.length > 0) {
					granted = true;
					for (int result : grantResults) {
						if (result != PackageManager.PERMISSION_GRANTED) {
							granted = false;
							break;
						}
					}
				}
				geolocationCallback.invoke(geolocationOrigin, granted , false);
				// Cleared after answering so a later result with no pending prompt goes to the
				// superclass instead.
				geolocationOrigin = null;
				geolocationCallback = null;
			} else {
	            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
			break;
		default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}

	/**
	 * One static checker shared by all instances, used by isParentReachable.
	 */
	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
}
