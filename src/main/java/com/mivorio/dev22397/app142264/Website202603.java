/*
 * Shows one WebView screen that loads one of three things: an asset page named in an intent extra,
 * saved WebView state, or a start URL from resources. PageWebViewClient vets each navigation.
 * Dial, SMS, mail, map, store and video schemes and app URIs go to other activities, and it
 * records the last URL so that a blank error page can replay it. ChromeWebClient answers
 * geolocation prompts and parks the callback until onRequestPermissionsResult resolves request
 * code 1. Page start and finish toggle the loading flag and the refresh item, and currentUrl
 * drives refresh and retry.
 */
package com.mivorio.dev22397.app142264;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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

public class Website202603 extends MivorioActivity {

	/**
	 * Assigned in onCreate and set to null once the renderer process is gone, which is why most
	 * callers check it for null first.
	 */
	WebView webView;

	/**
	 * Last non-blank URL whose load started. Refresh and the error dialog's Retry reload it, and
	 * showConnectionError compares failing URLs against it.
	 */
	private String currentUrl;

	/**
	 * True from onPageStarted until onPageFinished. onCreateOptionsMenu reads it so a menu built
	 * mid-load still shows the refresh item expanded.
	 */
	private boolean loading = false;

	private boolean geolocationEnabled = true;

	private boolean zoomEnabled = true;

	MenuItem refreshItem;

	/**
	 * True between onResume and onPause; the connection-error dialog is only shown while this
	 * holds.
	 */
	private boolean isResumed;

	/**
	 * Geolocation callback and origin held while runtime permission is being requested.
	 * onRequestPermissionsResult answers them once and then clears both.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;

	private String pendingGeoOrigin = null;

	/**
	 * Both location permissions are requested together, always with request code 1.
	 */
	private static String[] locationPermissions = {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION
	};

	/**
	 * Looks up a public no-argument WebView method by name and calls it through reflection. If the
	 * method is absent or the call fails, nothing happens, and nothing happens when the WebView is
	 * null.
	 */
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				WebView.class.getMethod(methodName).invoke(webView);
			} catch (NoSuchMethodException e) {
				// method wasn't found - meant to fail silently
			} catch (IllegalAccessException e) {
				// this should never happen
			} catch (InvocationTargetException e) {
				// this should never happen
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		invokeWebViewMethod("onPause");

		// Cookie syncing stops while paused and restarts in onResume. The pair relies on the
		// CookieSyncManager instance created in onCreate.
		CookieSyncManager.getInstance().stopSync();
		isResumed = false;
	}

	@Override
	public void onResume() {
		super.onResume();

		invokeWebViewMethod("onResume");

		CookieSyncManager.getInstance().startSync();
		isResumed = true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		// Kept so the page callbacks can expand and collapse the item's action view.
		refreshItem = menu.findItem(R.id.refresh);

		// A load that began before the menu existed had no item to expand, so it is expanded here.
		if (loading) {
			updateRefreshItem();
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Expanding the action view marks a load in progress. The null check lets page callbacks call
	 * this before the menu is created.
	 */
	protected final void updateRefreshItem() {
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    // Reloading currentUrl instead of calling reload() matters after an error: the
                    // WebView then shows about:blank, but currentUrl still holds the failed page.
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView's history; the activity only handles it when no earlier
		// page remains.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	final class ChromeWebClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url,
											String databaseIdentifier, long currentQuota,
											long estimatedSize, long totalUsedQuota,
											WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size; an estimate of 5 MB yields a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			if (!geolocationEnabled) {
				// Denied without remembering the decision, so the page is asked again next time.
				callback.invoke(origin, false, false);
				return;
			}

			if (ContextCompat.checkSelfPermission(Website202603.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Website202603.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				// Both permissions are already granted, so the origin is allowed. The false retain
				// flag makes the WebView prompt again on later requests.
				callback.invoke(origin, true, false);
				return;
			}

			// Stored before asking, because the system reports the answer later in
			// onRequestPermissionsResult.
			pendingGeoCallback = callback;
			pendingGeoOrigin = origin;

			// When the system says a rationale is due, a dialog explains first. OK then requests
			// the permissions, while Cancel or dismissing the dialog denies the origin at once.
			if (ActivityCompat.shouldShowRequestPermissionRationale(Website202603.this, Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(Website202603.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
				final String message = getString(R.string.location_permission_request);
				final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_NEGATIVE:
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
								break;

							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Website202603.this, locationPermissions, 1);
								break;
						}
					}
				};

				new AlertDialog.Builder(Website202603.this)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, clickListener)
						.setNegativeButton(android.R.string.cancel, clickListener)
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}
						})
						.create()
						.show();
			} else {
				ActivityCompat.requestPermissions(Website202603.this, locationPermissions, 1);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Only request code 1 with a parked callback is handled here; every other result passes to
		// the superclass.
		if (requestCode == 1) {
			if (pendingGeoCallback != null && pendingGeoOrigin != null) {
				boolean allGranted = false;

				// An empty result array counts as a denial. Otherwise every entry must be granted,
				// so [GRANTED, DENIED] yields false.
				if (grantResults.length > 0) {
					allGranted = true;
					for (int grantResult : grantResults) {
						if (grantResult != PackageManager.PERMISSION_GRANTED) {
							allGranted = false;
							break;
						}
					}
				}

				pendingGeoCallback.invoke(pendingGeoOrigin, allGranted, false);
				// Cleared so that a later permission result cannot answer the same callback twice.
				pendingGeoCallback = null;
				pendingGeoOrigin = null;
				return;
			}
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	final class PageWebViewClient extends WebViewClient {
		/**
		 * Last URL that handleUrl or a launcher recorded; it starts empty. An about:blank
		 * navigation replays it.
		 */
		String lastUrl = "";

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// Detaches and destroys the dead WebView and drops the reference. Returning true tells
			// the platform the crash is handled so the app keeps running.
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
         * Returns true when the navigation is consumed here, whether sent to another app, replayed
         * or dropped, and false to let the WebView load it. The checks run in order: app URIs,
         * tel, sms, mailto, geo, market, vnd.youtube, external mode, the asset webkit root,
         * about:blank, and then plain loading.
         */
        private boolean handleUrl(final WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String origUrl = uri.toString();

            Uri externalUri = null;
            String externalUrl = null;
            Uri lastUri;

            if (UriUtils.isAppUri(uri)) {
                boolean result = IntentLauncher.openAppUri(Website202603.this, uri);
                // The app URI is consumed even when opening fails; only a toast reports it.
                if (!result) {
                    Toast.makeText(Website202603.this.getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)),
                            Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }

            if ("tel".equals(scheme)) {
                // A tel URI is turned into a dial URI and opened with ACTION_DIAL, which only
                // prefills the dialer.
                openActivity(Intent.ACTION_DIAL,
                        IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432),
                        R.string.dialer_not_available);
                return true;
            }

            // SMS schemes are routed here only when links stay in-app; in external mode they reach
            // the generic external branch below.
            if (!openLinksExternally && (("sms".equals(scheme)
                    || "smsto".equals(scheme)))) {
                openIntent(IntentFactory.prepareUri(uri, 5432), scheme);
                return true;
            }

            if ("mailto".equals(scheme)) {
                openActivity(Intent.ACTION_VIEW,
                        IntentFactory.prepareUri(uri, 5418),
                        R.string.no_email_clients_configured);
                return true;
            }

            if ("geo".equals(scheme)) {
                openActivity(Intent.ACTION_VIEW,
                        IntentFactory.prepareUri(uri, 5418),
                        R.string.no_app_found_to_open_map_location);
                return true;
            }

            if ("market".equals(scheme)) {
                openActivity(Intent.ACTION_VIEW,
                        IntentFactory.prepareUri(uri, 5432),
                        R.string.no_app_found_to_open_market_link);
                return true;
            }

            if ("vnd.youtube".equals(scheme)) {
                openActivity(Intent.ACTION_VIEW,
                        IntentFactory.prepareUri(uri, 5383),
                        R.string.no_app_found_to_open_url);
                return true;
            }

            // In external mode, web URIs still load inside the WebView. Anything else is converted
            // and handed to another app, with lastUrl set to the converted form.
            if (openLinksExternally) {
                try {
                    if (UriUtils.isWebUri(uri)) {
                        lastUrl = origUrl;
                        return false;
                    }
                    externalUri = IntentFactory.toExternalUri(uri);
                    externalUrl = externalUri.toString();

                    try {
                        IntentLauncher.openUrl(view.getContext(), externalUrl);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(Website202603.this.getApplicationContext(),
                                R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT)
                                .show();
                    }

                    lastUrl = externalUrl;
                    return true;
                } catch (Exception ex) {
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(
                                Website202603.this.getApplicationContext(),
                                getString(R.string.failed_to_open_url, UriUtils
                                        .formatForDisplay(UriUtils
                                                .getDisplayUrl(uri))),
                                Toast.LENGTH_SHORT).show();
                    } else if (externalUri != null) {
                        Toast.makeText(
                                Website202603.this.getApplicationContext(),
                                getString(R.string.failed_to_open_url,
                                        UriUtils.getDisplayUrl(externalUri)), Toast.LENGTH_SHORT)
                                .show();
                        lastUrl = externalUrl;
                        return true;
                    } else {
                        Toast.makeText(
                                Website202603.this.getApplicationContext(),
                                getString(R.string.failed_to_open_url,
                                        UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT)
                                .show();
                    }
                    lastUrl = origUrl;
                    return true;
                }
            }

            // This exact asset URL loads in place without touching lastUrl.
            if ("file:///android_asset/webkit/".equals(origUrl)) {
                return false;
            }

            // showConnectionError loads about:blank, and navigations to it replay lastUrl. If
            // lastUrl uses one of the listed schemes it goes back through handleUrl, so for
            // example a mailto link reopens the mail client; any other URL is loaded in the
            // WebView.
            if ("about:blank".equalsIgnoreCase(origUrl)) {
                lastUri = Uri.parse(lastUrl);
                boolean lastUriSchemeOurs = false;
                if (lastUri != null) {
                    String lastUriScheme = lastUri.getScheme();
                    lastUriSchemeOurs = "mivorio".equals(lastUriScheme)
                            || "tel".equals(lastUriScheme)
                            || "mailto".equals(lastUriScheme)
                            || "geo".equals(lastUriScheme)
                            || "market".equals(lastUriScheme)
                            || "vnd.youtube".equals(lastUriScheme)
                            || "sms".equals(lastUriScheme)
                            || "smsto".equals(lastUriScheme);
                }

                if (lastUriSchemeOurs) {
                    handleUrl(view, lastUri);
                } else {
                    view.loadUrl(lastUrl);
                }
                return true;
            }

            // Ordinary URL: record it and let the WebView load it in place.
            lastUrl = origUrl;
            return false;
        }

		private void showConnectionError(final WebView view, String url) {
			// Acts only when the failing URL is the page in currentUrl, so failed subresources
			// raise nothing. The page is blanked, and a Retry dialog appears only while the
			// activity is resumed and not finishing.
			if (currentUrl != null && currentUrl.equals(url)) {
				view.loadUrl("about:blank");
				if (isResumed && !isFinishing()) {
					AlertDialog.Builder builder =
							new AlertDialog.Builder(Website202603.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (currentUrl != null) {
								// Retry uses currentUrl, which onPageStarted never overwrites with
								// about:blank.
								view.loadUrl(currentUrl);
							}
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}
		}

        private boolean openActivity(String action, Uri uri, int errorStringID) {
            try {
                // Recorded before starting the activity, so an about:blank replay can reopen the
                // same target. Any exception, including no matching activity, shows the toast when
                // errorStringID is non-zero.
                lastUrl = uri.toString();
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception ex) {
                if (errorStringID != 0) {
                    Toast.makeText(Website202603.this.getApplicationContext(),
                            errorStringID, Toast.LENGTH_SHORT).show();
                }
            }

            return false;
        }

        private boolean openIntent(Uri uri, String scheme) {
            // Recorded even if starting the intent then fails.
            lastUrl = uri.toString();
            try {
                Intent intent = IntentLauncher.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception ex) {
                Toast.makeText(Website202603.this.getApplicationContext(),
                        R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
			// A null or empty URL is consumed, so nothing loads.
			if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }

            return handleUrl(view, Uri.parse(url));
        }

        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {
            // The API 24 overload feeds the request URL into the same handleUrl logic.
            return handleUrl(view, request.getUrl());
        }

        public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
			// about:blank is left out so that currentUrl keeps the failed page for Retry and
			// refresh.
			if (!url.equals("about:blank")) {
				currentUrl = url;
			}
			loading = true;
			updateRefreshItem();
		}

		public void onPageFinished(WebView view, String url) {
			loading = false;
			if (refreshItem != null) {
				MenuItemCompat.collapseActionView(refreshItem);
			}
			// Cookies are flushed after every finished page.
			CookieSyncManager.getInstance().sync();

			if (url.equals("about:blank")) {
				// Once the blank error page finishes, the back/forward list is wiped. canGoBack
				// then becomes false and Back is left to the activity.
				view.clearHistory();
			}
		}

		@TargetApi(Build.VERSION_CODES.N)
		public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error) {
			int errorCode = error.getErrorCode();
			String url = request.getUrl().toString();
			// Both error overloads pass the failing URL to showConnectionError.
			showConnectionError(view, url);
		}

		public void onReceivedError(final WebView view, int errorCode,
				String description, String failingUrl) {
			showConnectionError(view, failingUrl);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			return super.shouldInterceptRequest(view, url);
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		// Parent activity class names come from a string array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * One checker is shared across all instances; isParentReachable asks it with "material".
	 */
	private static ParentChecker parentChecker = new ParentChecker();

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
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
		return getString(R.string.Website202603_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Website";
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	int titleId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// -1 marks the title id as not yet read.
		if (titleId == -1) {
			titleId = ThemeHelper.getTitleId(this);
		}

		setToolbarTitle(R.string.Website202603_activity_title);

		// Must run before onResume, which calls CookieSyncManager.getInstance().
		CookieSyncManager.createInstance(this);

		webView = findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeWebClient());
		if (geolocationEnabled) {
			// Geolocation needs both this setting and ChromeWebClient's prompt handling.
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new PageWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Database files live under the app's data directory, with the path built from the package
		// name.
		webView.getSettings().setDatabasePath(
				"/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);

		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);

		// Mixed-content mode and third-party cookies are set only on API 21 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		WebSettings webSettings = webView.getSettings();

		// zoomEnabled drives pinch zoom, overview mode and wide viewport together. The on-screen
		// zoom buttons stay hidden either way.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);

		webSettings.setSupportZoom(zoomEnabled);
		webSettings.setLoadWithOverviewMode(zoomEnabled);
		webSettings.setUseWideViewPort(zoomEnabled);

		webView.setDownloadListener(new DownloadListener() {
		    // A download is first offered to any app that views the URL with its MIME type. If
		    // none exists, IntentLauncher.openUrl opens the URL instead.
		    public void onDownloadStart(final String url, String userAgent, String contentDisposition, final String mimetype, long contentLength) {
		        Intent intent = new Intent(Intent.ACTION_VIEW);
		        intent.setDataAndType(Uri.parse(url), mimetype);

		        try {            
		            startActivity(intent);
		        } catch(ActivityNotFoundException e) {
		            IntentLauncher.openUrl(Website202603.this.webView.getContext(), url);
		        }    
		    }
		}); 

		final String intentExtra = "com.mivorio.dev22397.app142264.NAVIGATION_PAGE";
		String pageName = "";

		Intent intent = getIntent();
		if (intent != null) {
			pageName = intent.getStringExtra(intentExtra);
		}

		if (pageName != null && !pageName.equals("") && isWithinAssetFolder(pageName)) {
			final String assetNamespace = "file:///android_asset/";
			String prefix = "Website202603";
			String location = assetNamespace + prefix + pageName;

			webView.loadUrl(location);
		} else {
			// Without a page name, a recreated activity restores the WebView's saved state; a
			// fresh one loads the start URL resource.
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				webView.loadUrl(getString(R.string.Website202603_webview_content));
			}
		}
	}

	/**
	 * Decodes percent escapes and then splits on / or \. Any segment that trims to ".." rejects
	 * the path, so "%2E%2E/x" decodes to "../x" and returns false, while "a/b.html" returns true.
	 */
	private static boolean isWithinAssetFolder(String relativePath) {
		String decoded = Uri.decode(relativePath);
		for (String segment : decoded.split("[/\\\\]")) {
			if ("..".equals(segment.trim())) {
				return false;
			}
		}
		return true;
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (webView != null) {
			// Saves the back/forward list for restoreState in onCreate. It is skipped once the
			// WebView has been destroyed.
			webView.saveState(outState);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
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
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
	}

	private int lastValue = -1;

	/**
	 * Nothing in this class sets this field, so it stays false. That keeps handleUrl off its
	 * external branch and sends SMS schemes through openIntent.
	 */
	private boolean openLinksExternally = false;

}
