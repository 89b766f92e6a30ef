/*
 * Hosts a single WebView that shows either a bundled asset page chosen by an intent extra or a
 * configured start URL, with the app chrome, menu and analytics supplied by MivorioActivity.
 * NavigationWebViewClient vets every link: ordinary pages load in place, while app URIs, phone,
 * mail, map, store, video and SMS links are handed to other apps through intents.
 * GeolocationChromeClient turns page location prompts into Android runtime permission requests and
 * parks the prompt in pendingGeoCallback and pendingGeoOrigin until onRequestPermissionsResult
 * answers it with request code 1. onPageStarted records lastUrl, which the error dialog's Retry
 * and the refresh menu item reuse. The resumed flag, kept by onResume and onPause, decides whether
 * the error dialog may appear.
 */
package com.mivorio.dev22397.app142264;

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

public class Website348233 extends MivorioActivity {
	int titleId = -1;
	private int pendingState = -1;

	/**
	 * When true, SMS links skip launchExternalIntent and every URI not caught by the earlier
	 * scheme checks goes through handleUrl's intent-decoding branch instead of loading in the
	 * WebView.
	 */
	private boolean intentMode = false;
	MenuItem refreshItem;
	/**
	 * Set in onPageStarted and cleared in onPageFinished; onCreateOptionsMenu reads it because the
	 * menu may be built after a load has already begun.
	 */
	private boolean pageLoading = false;
	/**
	 * Gates both the WebView geolocation setting in onCreate and the prompt handling; when false
	 * every page request is refused at once.
	 */
	private boolean geolocationEnabled = true;
	/**
	 * Drives the built-in zoom, zoom support, overview mode and wide viewport settings together.
	 */
	private boolean zoomEnabled = true;
	/**
	 * Holds a page's location prompt while the runtime permission request is outstanding;
	 * onRequestPermissionsResult answers it and then clears both fields.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;
	/**
	 * Fine and coarse location are always requested together under request code 1, the code
	 * onRequestPermissionsResult checks for.
	 */
	private static String[] locationPermissions = new String[] {
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.ACCESS_COARSE_LOCATION
	};

    /**
     * Invoked when there is a load error with the selected page, typically when there is no internet connection
     */
    private void handleLoadError(final WebView webView, String url) {
        // Only handle errors on the page that is being loaded
        if (lastUrl != null && lastUrl.equals(url)) {
            // Replaces the browser error page with a blank one; onPageStarted ignores about:blank,
            // so lastUrl still holds the failed page for Retry.
            webView.loadUrl("about:blank");
            // The dialog is skipped while the activity is paused or finishing, so no window is
            // attached to an activity that is not in the foreground.
            if (resumed && !isFinishing()) {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website348233.this);
                builder.setTitle("No Internet connection");
                builder.setMessage("Please check your connection and try again.");
                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (lastUrl != null) {
                            // lastUrl is read at click time, so Retry loads whatever page was last
                            // started, not necessarily the one that failed.
                            webView.loadUrl(lastUrl);
                        }
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                });
                builder.create().show();
            }
        }
    }

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Website348233_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Website";
	}

	/**
	 * Looks up a public no-argument WebView method by name and calls it; lookup or invocation
	 * failures are swallowed, and nothing happens once the WebView has been dropped.
	 */
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				//call the WebView method by name through reflection
				WebView.class.getMethod(methodName).invoke(webView);
			} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
				//ignore
			}
		}
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	final class GeolocationChromeClient extends WebChromeClient {

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the size the page asked for, e.g. an estimate of 5 MB yields a 10 MB
			// quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				// Geolocation is enabled
				if (ContextCompat.checkSelfPermission(Website348233.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(Website348233.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					//Android app already has permissions to read location, so grant straight away to web view
					callback.invoke(origin, true, false);
				} else {
					//Save the Geo request for later
					pendingGeoCallback = callback;
					// Stored before asking, because the answer arrives later either in the dialog
					// listeners below or in onRequestPermissionsResult.
					pendingGeoOrigin = origin;

					//Need permission from the user to read location
					if (ActivityCompat.shouldShowRequestPermissionRationale(Website348233.this, Manifest.permission.ACCESS_FINE_LOCATION)
						|| ActivityCompat.shouldShowRequestPermissionRationale(Website348233.this, Manifest.permission.ACCESS_COARSE_LOCATION)
					) {
						//User has previously denied permission so show the reasoning for the request
						String message = getString(R.string.location_permission_request);

						// OK starts the system permission request, whose outcome goes to
						// onRequestPermissionsResult; Cancel refuses the page straight away.
						DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										// Ask the user for permission
										ActivityCompat.requestPermissions(Website348233.this, locationPermissions, 1);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										// Tell the web view that permission was denied
										pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
										break;
								}
							}
						};

						// Dismissing the rationale with Back or an outside touch counts as a
						// refusal, so the page's prompt is still answered.
						DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								//Tell the web view that permission was denied
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}
						};


						android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website348233.this);
						builder.setMessage(message);
						builder.setPositiveButton(android.R.string.ok, clickListener);
						builder.setNegativeButton(android.R.string.cancel, clickListener);
						builder.setOnCancelListener(onCancelListener);
						builder.create().show();
					} else {
						//User hasn't been asked before, so prompt immediately
						ActivityCompat.requestPermissions(Website348233.this, locationPermissions, 1);
					}
				}
			} else {
				// Geolocation is disabled
				callback.invoke(origin, false, false);
			}
		}
	}

	/**
	 * Decides for each navigation whether the WebView loads it or an external app handles it;
	 * pendingUrl remembers the last URL so a later about:blank navigation can replay it.
	 */
	final class NavigationWebViewClient extends WebViewClient {
		String pendingUrl = "";

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
		public void onLoadResource(WebView view, String url) {
		}

		/**
		 * Both error callbacks end in handleLoadError, which ignores any URL other than lastUrl,
		 * so a failing image or script does not raise the dialog.
		 */
		@TargetApi (Build.VERSION_CODES.N)
		@Override
		public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error) {
			int errorCode = error.getErrorCode();

			handleLoadError(view, request.getUrl().toString());
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			handleLoadError(view, failingUrl);
		}

		/**
		 * Removes the dead WebView from its parent and destroys it; returning true tells the
		 * system the crash was handled so the app process is not killed. Later code null-checks
		 * webView for this reason.
		 */
		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			//Drop the WebView whose render process has gone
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
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Null or empty URLs are recorded and blocked rather than loaded.
			if (url != null && !url.equals("")) {
				return handleUrl(view, Uri.parse(url));
			} else {
				pendingUrl = url;
				return true;
			}
		}

		/**
		 * Newer callback that passes the request's URI straight to handleUrl without the empty-URL
		 * check.
		 */
		@TargetApi (Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading (WebView view, WebResourceRequest request) {
			return handleUrl(view, request.getUrl());
		}

		/**
		 * Schemes that the about:blank branch dispatches through handleUrl again instead of
		 * loading them into the WebView.
		 */
		private boolean shouldSpecialHandleUriScheme(String scheme) {
			return "mivorio".equals(scheme)
					|| "tel".equals(scheme)
					|| "mailto".equals(scheme)
					|| "geo".equals(scheme)
					|| "market".equals(scheme)
					|| "vnd.youtube".equals(scheme)
                    || "sms".equals(scheme)
                    || "smsto".equals(scheme);
		}

		/**
		 * Returns false to let the WebView load the URI itself and true when the URI was consumed
		 * here. Checks run in order: app URIs, then the fixed schemes, then intent mode, then the
		 * asset error page, about:blank, and finally plain loading.
		 */
		private boolean handleUrl(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String url = uri.toString();

			if (UriUtils.isAppUri(uri)) {
				if (!IntentLauncher.openAppUri(Website348233.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
				}
				// The app URI is recorded even when opening it failed.
				pendingUrl = uri.toString();
				return true;
			} else if ("tel".equals(scheme)) {
				// Converts the URI to a dial form and uses ACTION_DIAL, which opens the dialer
				// with the number filled in without placing a call.
				launchIntent(android.content.Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
				return true;
			} else if (!intentMode && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				launchExternalIntent(IntentFactory.prepareUri(uri, 5432), scheme);
				return true;
			} else if ("mailto".equals(scheme)) {
				launchIntent(android.content.Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
				return true;
			} else if ("geo".equals(scheme)) {
				launchIntent(android.content.Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			} else if ("market".equals(scheme)) {
				launchIntent(android.content.Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			} else if ("vnd.youtube".equals(scheme)) {
				launchIntent(android.content.Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			} else if (intentMode) {
				Uri metaAddressUri = null;
				String metaAddress = null;

				try {
					if (UriUtils.isWebUri(uri)) {
						pendingUrl = url;
						return false;
					} else {
						// decode the intent uri
						metaAddressUri = IntentFactory.toExternalUri(uri);
						metaAddress = metaAddressUri.toString();
						try {
							// try to directly launch the intent url
							IntentLauncher.openUrl(view.getContext(), metaAddress);
						} catch (android.content.ActivityNotFoundException e) {
							Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
						}
						pendingUrl = metaAddress;
						return true;
					}
				} catch (Exception e) {
					// fall through to the failure toast below
				}
				// Reached only when the try block above threw; a non-null metaAddressUri means the
				// conversion succeeded and a later step failed, so its address is the one shown
				// and remembered.
				if (UriUtils.isWebUri(uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
					pendingUrl = url;
				} else {
					if (metaAddressUri != null) {
						//Throw a toast urging the user to install the required app or browse
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(metaAddressUri)), Toast.LENGTH_SHORT).show();
						pendingUrl = metaAddress;
					} else {
						//Throw a toast urging the user to install the required app or browse
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
						pendingUrl = url;
					}
				}
				return true;
			} else if ("file:///android_asset/webkit/".equals(url)) {
				// Don't update the pending URL for error pages
				return false;
			} else if ("about:blank".equalsIgnoreCase(url)) {
				// Try to use the last non-blank page
				Uri pendingUri = Uri.parse(pendingUrl);
				// Replays the remembered URL, e.g. if pendingUrl is a tel: link, the dialer is
				// launched again instead of loading the tel: link into the WebView.
				if (pendingUri != null && shouldSpecialHandleUriScheme(pendingUri.getScheme())) {
					handleUrl(view, pendingUri);
				} else {
					view.loadUrl(pendingUrl);
				}
				return true;
			} else {
				// Any other URL is remembered and left to the WebView.
				pendingUrl = url;
				return false;
			}
		}

		/**
		 * Records the URI before trying, then returns false if starting the activity throws; a
		 * zero resource id suppresses the toast.
		 */
		private boolean launchIntent(String action, Uri uri, int errorStringResourceId) {
			pendingUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				if (errorStringResourceId != 0) {
					//Throw a toast urging the user to install the required app or browse
					Toast.makeText(getApplicationContext(), errorStringResourceId, Toast.LENGTH_SHORT).show();
				}
			}
			return false;
		}

		/**
		 * Same pattern as launchIntent, but the intent is built by IntentLauncher.createIntent
		 * from the URI and its scheme, and the failure toast is fixed.
		 */
		private boolean launchExternalIntent(Uri uri, String scheme) {
			pendingUrl = uri.toString();
			try {
				Intent intent = IntentLauncher.createIntent(uri, scheme);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				//Throw a toast urging the user to install the required app or browse
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			}
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			pageLoading = false;
			if (refreshItem != null) {
				// Collapsing the refresh action view ends the loading indicator started by
				// showRefreshProgress.
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}
			// Flushes cookies after each page so they persist between runs.
			CookieSyncManager.getInstance().sync();

			if (url.equals("about:blank")) {
				// After the error placeholder, history is wiped so Back cannot step onto the blank
				// page or the failed page behind it.
				view.clearHistory();
			}
		}

		@Override
		public void onPageStarted(WebView view,String url, Bitmap favicon){
			//Remember the last non-blank page
			if (!url.equals("about:blank")) {
				lastUrl = url;
			}
			pageLoading = true;
			// May run before the menu exists; onCreateOptionsMenu repeats this call if the page is
			// still loading.
			showRefreshProgress();
		}
	}

	/**
	 * Expanding the refresh item's action view serves as the loading indicator; it is a no-op
	 * until the options menu has been created.
	 */
	protected final void showRefreshProgress() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}

	/**
	 * Static, so one checker is shared by all instances of this activity.
	 */
	private static MivorioActivity.ParentChecker parentHelper = new MivorioActivity.ParentChecker();

    /**
     * Becomes null after onRenderProcessGone, which is why the menu, key, pause, resume and save
     * handlers check it.
     */
    WebView webView;
	/**
	 * True between onResume and onPause; handleLoadError reads it before showing its dialog.
	 */
	private boolean resumed;

	/**
	 * Last non-blank URL whose load started; used by the error check, Retry and refresh.
	 */
	private String lastUrl;



	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// -1 means no title id has been looked up yet.
		if (titleId == -1) titleId = ThemeHelper.getTitleId(this);

		setToolbarTitle(R.string.Website348233_activity_title);

		// Must come before any CookieSyncManager.getInstance call made in onPause, onResume or
		// onPageFinished.
		CookieSyncManager.createInstance(this);
		webView = findViewById(R.id.webView1);
		// The clients are attached before any load below, so the very first navigation already
		// goes through them.
		webView.setWebChromeClient(new GeolocationChromeClient());
		if (geolocationEnabled) webView.getSettings().setGeolocationEnabled(true);
        webView.setWebViewClient(new NavigationWebViewClient());
	    webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		android.webkit.CookieManager.getInstance().setAcceptCookie(true);
		android.webkit.CookieManager.getInstance().setAcceptFileSchemeCookies(true);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		//to hide built-in zoom buttons
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		// Downloads are first offered to any app that views the URL with its MIME type; if none is
		// installed, the URL is opened through IntentLauncher instead.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				//Try to view using an installed App before defaulting
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(intent);
				} catch (android.content.ActivityNotFoundException e) {
					IntentLauncher.openUrl(webView.getContext(), url);
				}
			}
		});

		String basePage = "file:///android_asset/Website348233";
		String webViewContent = "";

		Intent intent = getIntent();
		if (intent != null) {
			webViewContent = intent.getStringExtra("com.mivorio.dev22397.app142264.NAVIGATION_PAGE");
		}

		if (webViewContent != null && !webViewContent.equals("")) {
			basePage = basePage + webViewContent;
			webView.loadUrl(basePage);
		} else {
			// Saved WebView state is restored only when no navigation extra was supplied; an extra
			// always reloads its page.
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				webView.loadUrl(getString(R.string.Website348233_webview_content));
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		// Kept so the page client can expand and collapse this item as loads start and finish.
		refreshItem = menu.findItem(R.id.refresh);
		if (pageLoading) {
			//show the refresh dot as the page is loading
			showRefreshProgress();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		if (item.getItemId() == R.id.refresh) {
			if (webView != null) {
				// lastUrl is preferred over reload because after a load error the current page is
				// the blank placeholder.
				if (lastUrl != null) {
					webView.loadUrl(lastUrl);
				} else {
					webView.reload();
				}
			}
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
	}

	@Override
    public void onStop(){
       super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

	@Override
	protected void setContentView() {
		super.setContentView(R.layout.webview_main);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing the WebView and stopping cookie sync go together; resumed is cleared last so the
		// error dialog is suppressed from then on.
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
	protected boolean isParentReachable() {
		return parentHelper.isReachable(this, "material");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save the state of the WebView
		if (webView != null) {
			// Pairs with restoreState in onCreate; skipped when the WebView was dropped after a
			// render crash.
			webView.saveState(outState);
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView's history first and only leaves the activity once there is
        // nothing to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
        	return super.onKeyDown(keyCode, event);
        }
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Only answers location requests started by the geolocation client; any other request code
		// or a missing pending prompt goes to the superclass.
		if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
			//Location is allowed only if every requested permission was granted
			boolean allow = true;
			if (grantResults.length > 0) {
				for (int result : grantResults) {
					if (result != PackageManager.PERMISSION_GRANTED) {
						allow = false;
						break;
					}
				}
			} else {
				// An empty result array, as delivered when the request is interrupted, counts as a
				// refusal.
				allow = false;
			}

			pendingGeoCallback.invoke(pendingGeoOrigin, allow, false);
			// Clearing the pending prompt ensures each page request is answered at most once
			// through this path.
			pendingGeoCallback = null;
			pendingGeoOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
}
