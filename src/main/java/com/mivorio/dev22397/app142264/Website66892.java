/*
 * Shows web content in a WebView inside an activity and decides, link by link, whether a URL loads
 * in the view or goes to another app through an intent. onCreate sets up the WebView and then
 * loads one of three things: an asset page named by an intent extra, state saved in the bundle, or
 * a URL from a string resource. PageWebViewClient keeps two URLs. currentUrl is used for retry and
 * refresh. lastUrl holds the last routing decision and is replayed when an about:blank navigation
 * arrives. ChromeClient turns web geolocation prompts into runtime permission requests; the
 * pending callback waits in fields until onRequestPermissionsResult answers it under request code
 * 1. The lifecycle methods pause and resume the WebView and cookie syncing, and also set the
 * resumed flag that decides whether error dialogs may appear.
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

public class Website66892 extends MivorioActivity {

	/**
	 * The value -1 means the title id is not set yet; onCreate asks ThemeHelper for it only while
	 * the field still holds -1.
	 */
	int titleId = -1;
	WebView webView;

	/**
	 * Holds the last URL a page load started with, never about:blank. Refresh and retry reload it,
	 * and handleLoadError compares failing URLs against it.
	 */
	private String currentUrl;
	/**
	 * True between onResume and onPause; handleLoadError shows its dialog only while this is true.
	 */
	private boolean resumed;
	private int pendingRequestCode = -1;

    /**
     * Set in onCreateOptionsMenu and null until the menu exists, so every use checks for null
     * first.
     */
    MenuItem refreshItem;
	
	/**
	 * Picks the routing branch in handleUrl. When false, sms links are opened directly and web
	 * links stay in the view. When true, sms links skip that case, and non-web URIs are converted
	 * and opened outside the view.
	 */
	private boolean externalLinks = false;
	/**
	 * True from onPageStarted to onPageFinished. This lets onCreateOptionsMenu show the loading
	 * state if the menu is built while a page is still loading.
	 */
	private boolean loading = false;
    private boolean geolocationEnabled = true;
    private boolean zoomEnabled = true;

    /**
     * Holds one pending geolocation prompt while a permission request or rationale dialog is open.
     * A newer prompt overwrites it, and onRequestPermissionsResult clears it after answering.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;
    /**
     * Both permissions are requested together under request code 1, the same code that
     * onRequestPermissionsResult matches.
     */
    private static String [] locationPermissions = new String [] {
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    /**
     * Looks up a public no-argument WebView method by name through reflection and invokes it. If
     * the method is missing or the call fails, the exception is swallowed and nothing happens. It
     * also does nothing when webView is null, for example after onRenderProcessGone has destroyed
     * it.
     */
    private void callWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    /**
     * Expands the refresh item's action view to show loading; onPageFinished collapses it again.
     */
    protected final void refreshMenuItem() {
        if (refreshItem != null)
        {   MenuItemCompat.expandActionView(refreshItem);
        }
    }

    final class ChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the size the page estimates; for example, an estimate of 5 MB gives a
            // 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // With geolocation disabled, every prompt is denied at once by the else branch below.
            if (geolocationEnabled) {
                // The origin is granted only when both the fine and coarse permissions are held.
                // The third argument, false, means the WebView does not keep the grant and will
                // prompt again next time.
                if (ContextCompat.checkSelfPermission(Website66892.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                  && ContextCompat.checkSelfPermission(Website66892.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                } else {
                    // The callback and origin are stored before any asynchronous step, because the
                    // dialog buttons and onRequestPermissionsResult answer the prompt later
                    // through these fields.
                    geoCallback = callback;
                    geoOrigin = origin;
                    // When the system asks for a rationale, the rationale dialog is shown first;
                    // otherwise the permissions are requested directly.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Website66892.this, Manifest.permission.ACCESS_FINE_LOCATION)
                      || ActivityCompat.shouldShowRequestPermissionRationale(Website66892.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        String text = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // OK starts the permission request, and Cancel denies the origin,
                                // so the WebView always gets an answer.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Website66892.this, locationPermissions, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        // Dismissing the dialog with back or an outside tap would not reach the
                        // click listener, so this listener denies the origin as well.
                        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(Website66892.this);
                        builder.setMessage(text)
                                .setPositiveButton(android.R.string.ok, onClickListener)
                                .setNegativeButton(android.R.string.cancel, onClickListener)
                                .setOnCancelListener(onCancelListener)
                                .create()
                                .show();
                    } else {
                        ActivityCompat.requestPermissions(Website66892.this, locationPermissions, 1);
                    }
                }
            } else {
                callback.invoke(origin, false, false);
            }
        }
    }

    final class PageWebViewClient extends WebViewClient {
        /**
         * Starts as an empty string. Each branch of handleUrl records what it acted on here, and
         * an about:blank navigation uses it later.
         */
        String lastUrl = "";

        /**
         * Acts only when the failing URL equals currentUrl, so a failed subresource such as an
         * image does not blank the page. Loading about:blank leaves currentUrl unchanged, because
         * onPageStarted skips that URL, so Retry reloads the failed page.
         */
        private void handleLoadError(final WebView view, String failingUrl) {
            if ((currentUrl != null) && currentUrl.equals(failingUrl)) {
                view.loadUrl("about:blank");
                // No dialog is built while the activity is paused or finishing.
                if (resumed && !isFinishing()) {
                    String text = "No Internet connection";
                    String message = "Please check your connection and try again.";
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            if (currentUrl != null) {
                                view.loadUrl(currentUrl);
                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(Website66892.this);
                    builder.setTitle(text);
                    builder.setMessage(message);
                    builder.setPositiveButton("Retry", onClickListener);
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

		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is excluded so that the error page never replaces the URL that Retry and
            // refresh reload.
            if (!url.equals("about:blank"))
            {   currentUrl = url;
            }
			loading = true;
            refreshMenuItem();
		}

		public void onPageFinished(WebView view, String url) {
			loading = false;
            if (refreshItem != null) {
                MenuItemCompat.collapseActionView(refreshItem);
            }
			// Cookies are written out after each finished page, so they persist even if the
			// process ends before the next sync.
			CookieSyncManager.getInstance().sync();
            // When the blank error page finishes, its history is cleared, so canGoBack in
            // onKeyDown sees no earlier entries.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
		}

        @Override
        public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
            // Older error callback; it sends the failing URL to the same handler as the newer
            // overload.
            handleLoadError(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(final WebView view, final WebResourceRequest request, WebResourceError error) {
            // The newer callback is also called for subresources, which is why handleLoadError
            // compares the failing URL with currentUrl.
            int errorCode = error.getErrorCode();
            String failingUrl = request.getUrl().toString();
            handleLoadError(view, failingUrl);
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Detaches and destroys the dead WebView and sets the field to null. The null checks
            // in the lifecycle, key and menu code then skip it. Returning true reports the crash
            // as handled.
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
        public boolean shouldOverrideUrlLoading(WebView view, final WebResourceRequest request) {
            // Newer overload; it sends the request URI into the same routing as the string
            // version.
            return handleUrl(view, request.getUrl());
        }

        @Override
		public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
            // A null or empty URL is consumed without loading anything, and it is recorded as
            // lastUrl.
            if ((urlStr == null) || urlStr.equals("")) {
                lastUrl = urlStr;
                return true;
            }
            return handleUrl(view, Uri.parse(urlStr));
		}
		
		/**
		 * Records the URI as lastUrl first and then starts an intent with the given action. Any
		 * exception shows the toast from errorResource, unless that is 0. handleUrl ignores the
		 * returned result and consumes the URL either way.
		 */
		private boolean startIntentWithFallback(String action, Uri uri, int errorResource) {
            lastUrl = uri.toString();
            try {
                Intent i = new Intent(action, uri);
				startActivity(i);
				return true;
			} catch (Exception ex) {
                if (errorResource != 0) {
                    Toast.makeText(getApplicationContext(), errorResource, Toast.LENGTH_SHORT).show();
                }
			}
			return false;			
		}

		/**
		 * Builds the intent through IntentLauncher.createIntent with the link's scheme. Any
		 * exception from building or starting it shows a no-app toast.
		 */
		private boolean openIntentForUri(Uri uri, final String scheme) {
			lastUrl = uri.toString();
			try {
				Intent intent = IntentLauncher.createIntent(uri, scheme);
                startActivity(intent);
				return true;
			} catch (Exception ex) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			}
			return false;
		}
		
		// Returns true when the URL is handled outside of the WebView
		private boolean handleUrl(final WebView view, final Uri uri) {
            // Checks run in this order: app URIs, tel, sms and smsto (only without externalLinks),
            // mailto, geo, market, vnd.youtube, then the externalLinks split. Scheme comparisons
            // are exact and case-sensitive.
            final String scheme = uri.getScheme();
            final String urlStr = uri.toString();
            // App URIs never load in the view. If opening one fails, a toast shows its display
            // form.
            if (UriUtils.isAppUri(uri)) {
                if (!IntentLauncher.openAppUri(Website66892.this, uri)) {
                    String uriStr = UriUtils.getDisplayUrl(uri);
                    String message = getString(R.string.failed_to_open_url, uriStr);
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }

			if ("tel".equals(scheme)) {
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call.
				startIntentWithFallback(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
				return true;
			} else {
				if (!externalLinks && ("sms".equals(scheme) || "smsto".equals(scheme))) {
					openIntentForUri(IntentFactory.prepareUri(uri, 5432), scheme);
					return true;
				} else {
					if ("mailto".equals(scheme)) {
						startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
						return true;
					} else {
						if ("geo".equals(scheme)) {
							startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
							return true;
						} else { 
							if ("market".equals(scheme)) {
								startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
								return true;
							} else { 
								if ("vnd.youtube".equals(scheme)) {
									startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
									return true;
                                } else {
                                    // In external mode, web URIs return false and load in the
                                    // view. Any other URI is converted by
                                    // IntentFactory.toExternalUri and opened outside the view. If
                                    // no activity handles it, a toast is shown, but the URL is
                                    // still consumed.
                                    if (externalLinks) {
                                        String uriStr = null;
                                        Uri intentUri = null;
                                        try {
                                            if (UriUtils.isWebUri(uri)) {
                                                lastUrl = urlStr;
                                                return false;
                                            }
                                            intentUri = IntentFactory.toExternalUri(uri);
                                            uriStr = intentUri.toString();
                                            try {
                                                IntentLauncher.openUrl(view.getContext(), uriStr);
                                            } catch (ActivityNotFoundException ex) {
                                                String message = getString(R.string.no_app_found_to_open_url);
                                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                            }
                                            lastUrl = uriStr;
                                            return true;
                                        } catch (Exception ex) {
                                            // Falls through to the error messages below
                                        }
                                        // Reached only after an exception in the try block. A
                                        // non-null intentUri means the conversion worked, so its
                                        // display form is shown. All three paths consume the URL.
                                        if (UriUtils.isWebUri(uri)) {
                                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
                                        } else {
                                            if (intentUri != null) {
                                                Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(intentUri)), Toast.LENGTH_SHORT).show();
                                                lastUrl = uriStr;
                                                return true;
                                            } else {
                                                Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        lastUrl = urlStr;
                                        return true;
                                    } else {
                                        // This asset URL is left for the WebView to load itself.
                                        if ("file:///android_asset/webkit/".equals(urlStr)) {
                                            return false;
                                        } else {
                                            // An about:blank navigation replays lastUrl. If its
                                            // scheme is one of the listed external schemes, it
                                            // goes through handleUrl again; otherwise it is loaded
                                            // into the view. For example, after a tel: link,
                                            // lastUrl is that tel URI, so the dialer opens again.
                                            if ("about:blank".equalsIgnoreCase(urlStr)) {
                                                Uri lastUri = Uri.parse(lastUrl);
                                                boolean handle = false;
                                                if (lastUri != null) {
                                                    String lastScheme = lastUri.getScheme();
                                                    handle = "mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme);
                                                }
                                                if (handle) {
                                                    handleUrl(view, lastUri);
                                                } else {
                                                    view.loadUrl(lastUrl);
                                                }
                                                return true;
                                            } else {
                                                // An ordinary URL is recorded and left for the
                                                // WebView to load.
                                                lastUrl = urlStr;
                                                return false;
                                            }
                                        }
                                    }
								}
							}
						}
					}
				}
			}
		}
	}

    @Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (titleId == -1) {
			titleId = ThemeHelper.getTitleId(this);
		}
		
		setToolbarTitle(R.string.Website66892_activity_title);

        // Must run before the CookieSyncManager.getInstance calls in onPageFinished, onPause and
        // onResume.
        CookieSyncManager.createInstance(this);

        webView = findViewById(R.id.webView1);
        
        // Both clients are installed before any loadUrl below, so the first page already goes
        // through the routing and error handling.
        webView.setWebChromeClient(new ChromeClient());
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
        // On Lollipop and later, mixed content uses compatibility mode and third-party cookies are
        // accepted for this view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // All zoom-related settings follow zoomEnabled, and the on-screen zoom buttons stay hidden
        // either way.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        webView.setDownloadListener(new DownloadListener()
        {   @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
            // The download is offered first to an app that can view its MIME type. If none is
            // found, the URL is opened through IntentLauncher instead.
            Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(url), mimeType);
            try {
				startActivity(intent);
            }
            catch (ActivityNotFoundException ex) {
                    IntentLauncher.openUrl(webView.getContext(), url);
            }
            }
        });

		String pageName = "";
        Intent intent = getIntent();
        if (intent != null) {
            pageName = intent.getStringExtra("com.mivorio.dev22397.app142264.NAVIGATION_PAGE");
        }
		if ((pageName != null) && !pageName.equals("")) {
            String url = "file:///android_asset/Website66892" + pageName;
			webView.loadUrl(url);
		} else {
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(this.getString(R.string.Website66892_webview_content));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back moves through WebView history while there is somewhere to go back to; otherwise the
	    // key goes to the default handling.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && (webView != null) && webView.canGoBack())
        {   webView.goBack();
            return true;
        }
	    else
        {   return super.onKeyDown(keyCode, event);
        }	
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
        // Writes the WebView history into the same bundle that onCreate later passes to
        // restoreState.
        super.onSaveInstanceState(outState);
        if (webView != null) {
            webView.saveState(outState);
        }
	}
	
	@Override
	public void onPause() {
		// Pauses the WebView through reflection, stops cookie syncing and clears resumed, so load
		// errors no longer open dialogs.
		super.onPause();
        callWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String [] permissions, int [] grantResults) {
        // Answers only a pending prompt under request code 1. Access is granted only if there is
        // at least one result and every result is granted, so an empty array counts as a denial.
        // Both fields are cleared afterwards so the callback is not reused.
        if ((requestCode == 1) && (geoCallback != null) && (geoOrigin != null)) {
            boolean granted = grantResults.length > 0;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            geoCallback.invoke(geoOrigin, granted, false);
            geoCallback = null;
            geoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
	@Override
	public void onResume() {
		super.onResume();
        // Mirrors onPause: resumes the WebView, restarts cookie syncing and allows error dialogs
        // again.
        callWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	@Override
	public void onDelayedAdLoad() {		
		super.onDelayedAdLoad();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void setContentView() {
		// Supplies the layout that contains R.id.webView1, which onCreate looks up.
		setContentView(R.layout.webview_main);
    };
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.refresh: {
                if (webView != null) {
                    // Reloading currentUrl instead of calling reload matters after an error,
                    // because the view then shows about:blank while currentUrl still holds the
                    // failed page. reload is used only when no page has started yet.
                    if (currentUrl != null) {
                        webView.loadUrl(currentUrl);
                    }
                    else {
                        webView.reload();
                    }
                }
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // If a page started loading before the menu existed, the loading state is shown now.
        refreshItem = menu.findItem(R.id.refresh);
        if (loading) {
            refreshMenuItem();
        }
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * A single static checker is shared by all instances of this activity.
	 */
	private static MivorioActivity.ParentChecker themeChecker = new MivorioActivity.ParentChecker();
	protected boolean isParentReachable() {
		return themeChecker.isReachable(this, "material");
	};
	/**
	 * The analytics title uses the same string resource as the toolbar title set in onCreate.
	 */
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Website66892_activity_title);
	}
	protected String getActivityTypeForAnalytics() {
		return "Website";
	}
	protected boolean getHandleCustomWindowColor() {
		return false; 
	}
	public String []  getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	protected boolean isDetailActivity() {
		return false;
	}

    protected boolean isToolbarEnabled() {
        return true;
    }
}
