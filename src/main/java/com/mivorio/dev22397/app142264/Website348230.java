/*
 * Hosts a WebView screen that loads a bundled asset page named by an intent extra, or else
 * restores saved state, or else loads a configured start URL, with JavaScript, DOM storage,
 * databases, cookies and zoom switched on. NavigationWebViewClient records the current page in
 * pageUrl and the loading flag, which drive the refresh action view and the retry dialog shown
 * when that page fails. It also sends special schemes such as tel, sms, mailto, geo, market,
 * vnd.youtube and app URIs to other apps. PermissionWebChromeClient answers page geolocation
 * prompts and parks the pending callback and origin in fields until onRequestPermissionsResult
 * completes them. Lifecycle methods pause and resume the WebView and cookie syncing, and keep
 * resumed current, which decides whether the error dialog may appear.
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

public class Website348230 extends MivorioActivity {

	/**
	 * One checker is shared by all instances and used only by isParentReachable.
	 */
	private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * Stays null until onCreateOptionsMenu runs, so every use checks for null; a page can start
	 * loading before the menu exists.
	 */
	MenuItem refreshItem;
	/**
	 * -1 marks the value as not yet looked up, so onCreate fetches it from ThemeHelper only once
	 * per instance.
	 */
	int titleId = -1;

	/**
	 * Expanding the refresh item's action view shows the loading state. This is called when a page
	 * starts, and from onCreateOptionsMenu when loading was already true before the menu existed.
	 */
	protected final void updateRefreshItem() {
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case GEOLOCATION_ON_DEMAND: {
				// If request is cancelled, the result arrays are empty.
				if (geoCallback != null && geoOrigin != null) {
					// Permission counts as granted only if the array is non-empty and every entry
					// is granted. A cancelled request gives an empty array and so gives false;
					// fine granted with coarse denied also gives false.
					boolean granted = false;
					if (grantResults.length > 0) {
						granted = true;
						for (int grantResult : grantResults) {
							if (grantResult != PackageManager.PERMISSION_GRANTED) {
								granted = false;
								break;
							}
						}
					}
					// The last argument false means WebView does not remember the answer. The
					// fields are cleared so a later result cannot invoke the same callback twice.
					geoCallback.invoke(geoOrigin, granted, false);
					geoCallback = null;
					geoOrigin = null;
					return;
				}
			}
			// No pending geolocation prompt: fall through to the default handling
			default:
				// Also reached from the geolocation case when no prompt is pending, because that
				// case has no break.
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Website";
	}
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Website348230_activity_title);
	}
	@Override
	protected boolean isDetailActivity() {
		return false;
	}
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }
    @Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (titleId == -1) {
			titleId = ThemeHelper.getTitleId(this);
		}

		setToolbarTitle(R.string.Website348230_activity_title);

		// The sync manager must exist before onResume, onPause and onPageFinished call
		// CookieSyncManager.getInstance().
		CookieSyncManager.createInstance(this);
        webView = findViewById(R.id.webView1);
		webView.setWebChromeClient(new PermissionWebChromeClient());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
        webView.setWebViewClient(new NavigationWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// The database directory is built from the package name, for example
		// /data/data/<package>/databases/.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);

		// Mixed-content mode and third-party cookie acceptance exist only on API 21 and later, so
		// both calls are gated.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		// All four zoom and viewport settings follow zoomEnabled. On-screen zoom buttons are
		// hidden, so zooming is by pinch only.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// A download is handed to any app that can view the URL with its MIME type. If no app
		// matches, it falls back to IntentLauncher.openUrl.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimeType,
										long contentLength) {

				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimeType);
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					IntentLauncher.openUrl(webView.getContext(), url);
				}
			}
		});

		// Load page
		String page = "";
		// Precedence is: the asset page from the extra, then saved WebView state, then the default
		// URL resource.
		Intent intent = getIntent();
		if (intent != null) {
            page = intent.getStringExtra("com.mivorio.dev22397.app142264.NAVIGATION_PAGE");
		}
        if (page != null && !page.equals("")) {
            String uri = "file:///android_asset/Website348230" + page;
            webView.loadUrl(uri);
        } else {
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				webView.loadUrl(getString(R.string.Website348230_webview_content));
			}
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);

		// If the page started loading before the menu was built, the action view is expanded here
		// so the loading state still shows.
		refreshItem = menu.findItem(R.id.refresh);
		if (loading) {
			updateRefreshItem();
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.refresh) {
            if (webView != null) {
                // Reloading pageUrl rather than calling reload() matters after an error: the view
                // then shows about:blank, but pageUrl still holds the failed page.
                if (pageUrl != null) {
                    webView.loadUrl(pageUrl);
                } else {
                    webView.reload();
                }
            }
			return true;
        }
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
	}

    @Override
    public void onResume() {
        super.onResume();
        // Pauses and resumes WebView through reflection by name; the call is skipped if a
        // render-process crash has already nulled webView.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        // handleLoadError reads this flag and shows its dialog only while the activity is in the
        // foreground.
        resumed = true;
    }
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (webView != null) {
			// The saved state is what onCreate restores when no asset page extra is given.
			webView.saveState(outState);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView history and only leaves the screen when there is
		// nothing to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

	@Override
	public void onStop() {
		super.onStop();
	}

    @Override
    public void onPause() {
    	super.onPause();
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
    }

	/**
	 * Request code that ties requestPermissions calls to the case in onRequestPermissionsResult.
	 */
	private static final int GEOLOCATION_ON_DEMAND = 1;
	private static String[] locationPermissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
	/**
	 * Pending prompt state, written by onGeolocationPermissionsShowPrompt and consumed and cleared
	 * by onRequestPermissionsResult.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;

	final class PermissionWebChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(
				String url,
				String databaseIdentifier,
				long currentQuota,
				long estimatedSize,
				long totalUsedQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			// The quota is set to twice the page's estimate, so an estimated 5 MB gives a 10 MB
			// quota.
			long newQuota = estimatedSize * 2;
			quotaUpdater.updateQuota(newQuota);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			// If geolocationEnabled is false, every prompt is denied at once; otherwise it is
			// granted at once only when both location permissions are already held.
			if (geolocationEnabled) {
				if (ContextCompat.checkSelfPermission(Website348230.this,
						Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(Website348230.this,
						Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

					callback.invoke(origin, true, false);

				} else {
					// Stored so the asynchronous permission result can answer this prompt later.
					geoCallback = callback;
					geoOrigin = origin;

					// Check the location permission
					if (ActivityCompat.shouldShowRequestPermissionRationale(Website348230.this,
							Manifest.permission.ACCESS_FINE_LOCATION) ||
						ActivityCompat.shouldShowRequestPermissionRationale(Website348230.this,
							Manifest.permission.ACCESS_COARSE_LOCATION)) {

						// A rationale is needed, so the OK button triggers the system request,
						// while Cancel or dismissing the dialog denies the page's request.
						String message = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Website348230.this,
												locationPermissions, GEOLOCATION_ON_DEMAND);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										geoCallback.invoke(geoOrigin, false, false);
										break;
									default:
										break;
								}
							}
						};
						DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								geoCallback.invoke(geoOrigin, false, false);
							}
						};
						new AlertDialog.Builder(Website348230.this)
								.setMessage(message)
								.setPositiveButton(android.R.string.ok, onClickListener)
								.setNegativeButton(android.R.string.cancel, onClickListener)
								.setOnCancelListener(onCancelListener)
								.create().show();

					} else {
						// No explanation needed, we can request the permission.
						ActivityCompat.requestPermissions(Website348230.this,
								locationPermissions, GEOLOCATION_ON_DEMAND);
					}
				}
			} else {
				callback.invoke(origin, false, false);
			}
		}
	}

	final class NavigationWebViewClient extends WebViewClient {

		/**
		 * The last URL this client dispatched or allowed. The about:blank branch of handleUrl uses
		 * it to replay that navigation.
		 */
		String lastUrl = "";
		@Override
		public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
			// about:blank is excluded so that the error placeholder never replaces the real page
			// address used by refresh and retry.
			if (!url.equals("about:blank")) {
				pageUrl = url;
			}
			loading = true;
			updateRefreshItem();
		}

		@Override
		public void onPageFinished (WebView webView, String url) {
			loading = false;
			if (refreshItem != null) {
				MenuItemCompat.collapseActionView(refreshItem);
			}
			CookieSyncManager.getInstance().sync();
			// Clears the back stack once the blank placeholder finishes loading.
			if (url.equals("about:blank")) {
				webView.clearHistory();
			}
		}

		@Override
		public void onLoadResource(WebView webView, String url) {
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error) {
			error.getErrorCode();

			// Both onReceivedError overloads reduce the error to the failing URL and share
			// handleLoadError.
			String url = request.getUrl().toString();

			handleLoadError(view, url);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			String url = failingUrl;

			handleLoadError(view, url);
		}

		/**
		 * Reacts only when the failing URL is the main page in pageUrl, so failed sub-resources
		 * such as images are ignored. The page is replaced with about:blank, and a Retry/Cancel
		 * dialog is shown only while the activity is resumed and not finishing.
		 */
		private void handleLoadError(final WebView view, String url) {
			// Display a retry alert
			if ((pageUrl != null) && pageUrl.equals(url)) {
				view.loadUrl("about:blank");
				if (resumed && !isFinishing()) {
					AlertDialog.Builder b =
							new AlertDialog.Builder(Website348230.this);
					String title = "No Internet connection";
					String message = "Please check your connection and try again.";
					String tryAgain = "Retry";
					String cancel = "Cancel";
					b.setTitle(title);
					b.setMessage(message);
					b.setPositiveButton(tryAgain,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (pageUrl != null) {
										// Retry reloads pageUrl, which still holds the failed
										// address because onPageStarted skips about:blank.
										view.loadUrl(pageUrl);
									}
								}
							});
					b.setNegativeButton(cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}
					);
					b.create().show();
				}
			}
		}

		/**
		 * Records the URI as lastUrl, then starts the intent built by IntentLauncher.createIntent.
		 * It returns true only if startActivity did not throw; any exception shows a toast
		 * instead.
		 */
		private boolean launchUriIntent(Uri uri, String scheme) {
			lastUrl = uri.toString();
			boolean result = false;
			try {
				Intent intent = IntentLauncher.createIntent(uri, scheme);
				startActivity(intent);
				result = true;
			} catch(Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			}
			return result;
		}

		/**
		 * Same pattern with a plain action intent. A noAppResId of 0 suppresses the failure toast.
		 */
		private boolean launchActionIntent(String action, Uri uri, int noAppResId) {
			lastUrl = uri.toString();
			boolean result = false;
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				result = true;
			} catch(Exception e) {
				if (noAppResId != 0) {
					Toast.makeText(getApplicationContext(), noAppResId, Toast.LENGTH_SHORT).show();
				}
			}
			return result;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			// A null or empty URL is consumed so WebView does not try to load it.
			if (url == null || url.equals("")) {
				lastUrl = url;
				return true;
			} else {
				return handleUrl(webView, Uri.parse(url));
			}
		}
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
			Uri uri = request.getUrl();
			return handleUrl(webView, uri);
		}

		/**
		 * Returns true when the URL is consumed here and false when WebView should load it itself.
		 * The branches are tested in order, so app URIs and tel win before the handleExternally
		 * branch, while sms and smsto are taken here only when handleExternally is false.
		 */
		private boolean handleUrl(WebView webView, Uri uri) {
			boolean handled = false;

			String uriScheme = uri.getScheme();
			String urlString = uri.toString();

			if (UriUtils.isAppUri(uri)) {
				if (!IntentLauncher.openAppUri(Website348230.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				handled = true;
			} else if ("tel".equals(uriScheme)) {
				// tel URIs are rewritten to a dial URI and opened with ACTION_DIAL, which shows
				// the dialer without placing the call.
				Uri dialUri = IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432);
				launchActionIntent(Intent.ACTION_DIAL, dialUri, R.string.dialer_not_available);
				handled = true;
			} else if (!handleExternally && ("sms".equals(uriScheme) || "smsto".equals(uriScheme))) {
				Uri intentUri = IntentFactory.prepareUri(uri, 5432);
				launchUriIntent(intentUri, uriScheme);
				handled = true;
			} else if ("mailto".equals(uriScheme)) {
				Uri intentUri = IntentFactory.prepareUri(uri, 5418);
				launchActionIntent(Intent.ACTION_VIEW, intentUri, R.string.no_email_clients_configured);
				handled = true;
			} else if ("geo".equals(uriScheme)) {
				Uri intentUri = IntentFactory.prepareUri(uri, 5418);
				launchActionIntent(Intent.ACTION_VIEW, intentUri, R.string.no_app_found_to_open_map_location);
				handled = true;
			} else if ("market".equals(uriScheme)) {
				Uri intentUri = IntentFactory.prepareUri(uri, 5432);
				launchActionIntent(Intent.ACTION_VIEW, intentUri, R.string.no_app_found_to_open_market_link);
				handled = true;
			} else if ("vnd.youtube".equals(uriScheme)) {
				Uri intentUri = IntentFactory.prepareUri(uri, 5383);
				launchActionIntent(Intent.ACTION_VIEW, intentUri, R.string.no_app_found_to_open_url);
				handled = true;
			} else if (handleExternally) {
				Uri fallbackUri = null;
				String fallbackUrl = null;
				try {
					if (UriUtils.isWebUri(uri)) {
						lastUrl = urlString;
						handled = false;
					} else {
						fallbackUri = IntentFactory.toExternalUri(uri);
						fallbackUrl = fallbackUri.toString();
						try {
							IntentLauncher.openUrl(webView.getContext(), fallbackUrl);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
						}
						lastUrl = fallbackUrl;
						handled = true;
					}
				} catch(Exception e) {
					if (UriUtils.isWebUri(uri)) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
						lastUrl = urlString;
					} else if (fallbackUri != null) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(fallbackUri)), Toast.LENGTH_SHORT).show();
						lastUrl = fallbackUrl;
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
						lastUrl = urlString;
					}
					handled = true;
				}
			} else if ("file:///android_asset/webkit/".equals(urlString)) {
				handled = false;
			} else if ("about:blank".equalsIgnoreCase(urlString)) {
				Uri lastUri = Uri.parse(lastUrl);
				if (lastUri != null) {

					String lastUriScheme = lastUri.getScheme();
					boolean lastIsHandled = "mivorio".equals(lastUriScheme) || "tel".equals(lastUriScheme)
							|| "mailto".equals(lastUriScheme)
							|| "geo".equals(lastUriScheme)
							|| "market".equals(lastUriScheme)
							|| "vnd.youtube".equals(lastUriScheme)
							|| "sms".equals(lastUriScheme)
							|| "smsto".equals(lastUriScheme)
							;

					if (lastIsHandled) {
						handleUrl(webView, lastUri);
					} else {
						webView.loadUrl(lastUrl);
					}
					handled = true;

				} else {
					webView.loadUrl(lastUrl);
					handled = true;
				}
			} else {
				// Ordinary URLs are recorded and left for WebView to load.
				lastUrl = urlString;
				handled = false;
			}
			return handled;
		}

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// This works on the activity's webView field, not the view parameter. It detaches and
			// destroys the crashed view, then returns true to tell the system the crash is
			// handled. The later uses in this class check webView for null.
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

	WebView webView;
	/**
	 * Last started page other than about:blank; used by refresh, error detection and retry.
	 */
	private String pageUrl;
	private boolean resumed;

	/**
	 * Decides whether sms links are launched directly and whether the external-handling branch of
	 * handleUrl is reachable.
	 */
	private boolean handleExternally = false;
	private boolean loading = false;
    private boolean geolocationEnabled = true;
    private boolean zoomEnabled = true;

	/**
	 * Calls a public no-argument WebView method by name. Reflection failures are swallowed, so the
	 * call does nothing if the method cannot be found or invoked.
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
}
