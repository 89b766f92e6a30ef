/*
 * Shows one in-app web screen: an activity that sets up a WebView and loads one of three things: a
 * page inside the bundled asset folder named by an intent extra, the saved WebView state, or a
 * default URL string resource. The inner WebClient decides for each URL whether the WebView loads
 * it or an external app is launched. It records lastUrl for replays and currentUrl for refresh and
 * retry, and it sets the shared loading flag that drives the refresh menu item. The inner
 * ChromeClient answers geolocation prompts, keeping the callback and origin in fields until the
 * runtime permission result arrives. Lifecycle methods pause and resume the WebView and cookie
 * syncing, and they set the resumed flag that decides whether error dialogs may appear.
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

/**
 * Hosts the WebView screen; the base activity supplies analytics, toolbar and parent-navigation
 * behaviour through the overridden hooks below.
 */
public class Website66886 extends MivorioActivity {
	
	/**
	 * Set in onCreate and set to null again by onRenderProcessGone, which is why later callers
	 * check it for null first.
	 */
	WebView webView;
    int titleId = -1;
    private int pendingId = -1;
	private boolean externalLinks = false;
    /**
     * True from onPageStarted until onPageFinished; onCreateOptionsMenu reads it so a load that
     * began before the menu existed still shows the refresh indicator.
     */
    private boolean loading = false;
    /**
     * Set by onResume and cleared by onPause; handleLoadError shows its dialog only while this is
     * true.
     */
    private boolean resumed;
    /**
     * Null until onCreateOptionsMenu runs, so every use of it is guarded.
     */
    MenuItem refreshItem;
    private boolean geolocationEnabled = true;
    private boolean zoomEnabled = true;
    /**
     * Pending geolocation request, stored by ChromeClient when a runtime permission is still
     * needed and consumed and cleared by onRequestPermissionsResult or the rationale dialog.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;
    /**
     * Both location permissions are requested together under request code 1, the code
     * onRequestPermissionsResult matches on.
     */
    private static String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Static, so one checker is shared by every instance of this activity.
     */
    private static MivorioActivity.ParentChecker themeHelper = new MivorioActivity.ParentChecker();

    /**
     * URL of the last real page started; about:blank is skipped so that refresh and the error
     * Retry button go back to the page that failed.
     */
    private String currentUrl;

    /**
     * Gives web pages extra storage quota and connects the page's geolocation prompts to Android
     * runtime permissions.
     */
    class ChromeClient extends WebChromeClient {

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated need; for example, an estimate of 5 MB gives a 10 MB
            // quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // The third argument of each invoke is false, so the WebView does not remember the
            // decision and the origin is asked again on its next request.
            if(geolocationEnabled) {
                if ((ContextCompat.checkSelfPermission(Website66886.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                        (ContextCompat.checkSelfPermission(Website66886.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                    callback.invoke(origin, true, false);
                } else {
                    // Stored before any request is made because the answer arrives later, either
                    // in a dialog listener or in onRequestPermissionsResult.
                    geoCallback = callback;
                    geoOrigin = origin;
                    // A rationale dialog appears first only when Android reports that the user has
                    // refused before; otherwise the system permission request is made straight
                    // away.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Website66886.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Website66886.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        String msg = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Website66886.this, locationPermissions, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Declining the rationale denies the page right away and
                                        // makes no system request.
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                // Dismissing the dialog without pressing a button also denies, so
                                // the page's request still gets an answer.
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };
                        new AlertDialog.Builder(Website66886.this)
                                .setMessage(msg)
                                .setPositiveButton(android.R.string.ok, buttonListener)
                                .setNegativeButton(android.R.string.cancel, buttonListener)
                                .setOnCancelListener(cancelListener)
                                .create().show();
                    } else {
                        ActivityCompat.requestPermissions(Website66886.this, locationPermissions, 1);
                    }
                }
            } else {
                callback.invoke(origin, false, false);
            }
        }
    }

    private static boolean isInsideAssetFolder(String url) {
        Uri uri = Uri.parse(url);
        if (!"file".equals(uri.getScheme())) {
            return false;
        }
        for (String segment : uri.getPathSegments()) {
            for (String part : segment.split("[/\\\\]")) {
                if (part.trim().equals("..")) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Calls a public no-argument WebView method by name through reflection and ignores any failure
     * to find or invoke it; it does nothing once the WebView has been destroyed.
     */
    private void invokeWebViewMethod(String name){
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(name);
                method.invoke(webView);
            } catch (NoSuchMethodException ignored) {
            } catch (IllegalAccessException ignored) {
            } catch (InvocationTargetException ignored) {
            }
        }
    }

    /**
     * Expanding the refresh item's action view serves as the loading indicator; onPageFinished
     * collapses it again.
     */
    protected final void refreshMenuItem() {
        if(refreshItem != null) MenuItemCompat.expandActionView(refreshItem);
    }

    @Override
	protected String getActivityTypeForAnalytics() {
		return "Website";
	}

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Website66886_activity_title);
    }

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		// Class names of this screen's parent activities, read from a string array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/* (non-Javadoc)
	 * @see com.mivorio.dev22397.app142264.MivorioActivity#isDetailActivity()
	 */
	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		// Reachability comes from the shared static checker, using the "material" key.
		return themeHelper.isReachable(this, "material");
	}

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /*
	(non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/* (non-Javadoc)
	 * @see com.mivorio.dev22397.app142264.MivorioActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // titleId is resolved here only if it still holds the -1 default.
        if (titleId == -1) {
            // Resolved after super.onCreate, so the base activity has already set the layout by
            // then.
            titleId = ThemeHelper.getTitleId(this);
        }
        setToolbarTitle(R.string.Website66886_activity_title);
		
		// CookieSyncManager must exist before onResume calls startSync and before onPageFinished
		// calls sync.
		CookieSyncManager.createInstance(this);
		webView = findViewById(R.id.webView1);

        webView.setWebChromeClient(new ChromeClient());

        // The WebView setting only turns geolocation on; each request still goes through
        // ChromeClient.onGeolocationPermissionsShowPrompt.
        if(geolocationEnabled) webView.getSettings().setGeolocationEnabled(true);

        webView.setWebViewClient(new WebClient());
        
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The database path is the app's private databases folder, built from the package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // Mixed-content mode and third-party cookies exist only from Lollipop on, so these calls
        // sit behind the API check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView,true);
        }

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // Pinch zoom follows zoomEnabled, while setDisplayZoomControls(false) hides the on-screen
        // zoom buttons.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);

        webView.getSettings().setSupportZoom(zoomEnabled);
        // Overview mode and wide viewport are tied to zoomEnabled, so pages are fitted to the
        // screen width only when zooming is allowed.
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Downloads are handed to another app: first as an ACTION_VIEW intent with the MIME type,
		// then through IntentLauncher.openUrl if no activity accepts that intent.
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					IntentLauncher.openUrl(webView.getContext(), url);
				}
			}
		});
		// The extra takes priority over saved state: an intent that names a page reloads that page
		// even after a configuration change.
		String input = "";
		Intent intent = getIntent();
		if (intent != null) {
			input = intent.getStringExtra("com.mivorio.dev22397.app142264.NAVIGATION_PAGE");
		}
		if (input != null && !input.equals("") && isInsideAssetFolder("file:///android_asset/Website66886" + input)) {
			String url = "file:///android_asset/Website66886";
			url += input;
			webView.loadUrl(url);
		} else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			//just loading default
			webView.loadUrl(getString(R.string.Website66886_webview_content));
		}
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // Captured here so that onPageStarted and onPageFinished can expand and collapse the item.
        refreshItem = menu.findItem(R.id.refresh);
        if(loading) refreshMenuItem();
        return super.onCreateOptionsMenu(menu);
    }

    /* (non-Javadoc)
	 * @see com.mivorio.dev22397.app142264.MivorioActivity#onDelayedAdLoad()
	 */
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
	}

	/* (non-Javadoc)
	 * @see com.mivorio.dev22397.app142264.MivorioActivity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves through the WebView history first and leaves the activity only when there is
        // no earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.refresh) {
            if(webView != null) {
                // currentUrl is loaded rather than calling reload, because after an error the
                // WebView is showing about:blank and reload would only reload that blank page.
                if(currentUrl != null) {
                    webView.loadUrl(currentUrl);
                } else {
                    webView.reload();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Pauses the WebView's own processing along with the activity.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();

        // Cleared so that load errors arriving while the activity is in the background show no
        // dialog.
        resumed = false;
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 with a stored callback is handled here; any other result goes to the
        // base class.
        if(requestCode == 1 && geoCallback != null && geoOrigin != null){
            boolean allow = false;
            // An empty result array counts as a denial, as when the request was interrupted;
            // otherwise every requested permission must be granted.
            if(grantResults.length > 0){
                allow = true;
                for(int grantResult : grantResults){
                    if(grantResult != PackageManager.PERMISSION_GRANTED){
                        allow = false;
                        break;
                    }
                }
            }
            geoCallback.invoke(geoOrigin, allow, false);
            // Cleared after use, so a later result with code 1 and no pending callback goes to the
            // base class.
            geoCallback = null;
            geoOrigin = null;
        }else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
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
			// The WebView's history is saved so that onCreate can restore it when no page extra is
			// given.
			webView.saveState(outState);
		}
    }

    /* (non-Javadoc)
	 * @see com.mivorio.dev22397.app142264.MivorioActivity#onStart()
	 */
    @Override
	public void onStart() {
		super.onStart();
	}

	/* (non-Javadoc)
	 * @see com.mivorio.dev22397.app142264.MivorioActivity#onStop()
	 */
    @Override
	public void onStop() {
		super.onStop();
	}

	/* (non-Javadoc)
	 * @see com.mivorio.dev22397.app142264.MivorioActivity#setContentView()
	 */
	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

    /**
     * Decides for each navigation whether the WebView loads it or another app handles it, and
     * turns main-page load failures into a blank page with a Retry dialog.
     */
    class WebClient extends WebViewClient {

        /**
         * Last URL that was loaded or handed off; when an about:blank navigation is intercepted,
         * this URL is replayed.
         */
        String lastUrl = "";

        /**
         * Acts only when the failing URL is the current main page, so failed images or scripts on
         * a page do not blank it. The page is replaced with about:blank, and the dialog appears
         * only while the activity is resumed and not finishing.
         */
        private void handleLoadError(final WebView webView, String errorUrl) {
            if (currentUrl != null && currentUrl.equals(errorUrl)) {
                webView.loadUrl("about:blank");
                if(resumed && !isFinishing()) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Website66886.this);
                    dialogBuilder.setTitle("No Internet connection");
                    dialogBuilder.setMessage("Please check your connection and try again.");
                    dialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (currentUrl != null) {
                                // Retry reads currentUrl at click time; onPageStarted did not
                                // overwrite it for about:blank, so it still holds the failed page.
                                webView.loadUrl(currentUrl);
                            }
                        }
                    });
                    dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog = dialogBuilder.create();
                    dialog.show();
                }
            }
        }

        /**
         * Returns true when this method has handled the URL and the WebView must not load it, and
         * false to let the WebView load it. Checks run in order: app URIs, tel, sms and smsto
         * (only when externalLinks is off), mailto, geo, market, vnd.youtube, then the
         * externalLinks branch, the webkit asset page, about:blank, and finally normal loading.
         */
        private boolean handleUrlOverride(WebView webView, Uri uri) {

            String scheme = uri.getScheme();
            String uriString = uri.toString();

            if(UriUtils.isAppUri(uri)) {
                if(!IntentLauncher.openAppUri(Website66886.this,uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,UriUtils.getDisplayUrl(uri)),Toast.LENGTH_SHORT).show();
                }
                // Recorded even when opening fails, so an about:blank navigation that follows can
                // try again.
                lastUrl = uri.toString();
                return true;
            }else if ("tel".equals(scheme)) {
                String number = UriUtils.toDialUri(uri);
                launchIntent(Intent.ACTION_DIAL,IntentFactory.prepareUri(number, 5432), R.string.dialer_not_available);
                return true;
            } else if (!externalLinks && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                launchExternalIntent(IntentFactory.prepareUri(uri, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418),  R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418),  R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432),  R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383),  R.string.no_app_found_to_open_url);
                return true;
            } else if (externalLinks) {
                // With externalLinks on, web URLs still load in the WebView; any other URL is
                // converted and opened outside the app.
                if (UriUtils.isWebUri(uri)) {
                    lastUrl = uriString;
                    return false;
                } else {
                    Uri resolvedUri = null;
                    String resolvedUriString = null;
                    try {
                        resolvedUri = IntentFactory.toExternalUri(uri);
                        resolvedUriString = resolvedUri.toString();
                        try {
                            try {
                                IntentLauncher.openUrl(webView.getContext(), resolvedUriString);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                            }
                            lastUrl = resolvedUriString;
                            return true;
                        } catch (Exception e) {
                            if(UriUtils.isWebUri(uri)){
                                Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
                                lastUrl = uriString;
                                return true;
                            }else if(resolvedUri != null){
                                Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(resolvedUri)), Toast.LENGTH_SHORT).show();
                                lastUrl = resolvedUriString;
                                return true;
                            }else{
                                Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                                lastUrl = uriString;
                                return true;
                            }
                        }
                    } catch (Exception e) {
                        if(UriUtils.isWebUri(uri)){
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
                            lastUrl = uriString;
                            return true;
                        }else if(resolvedUri != null){
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(resolvedUri)), Toast.LENGTH_SHORT).show();
                            lastUrl = resolvedUriString;
                            return true;
                        }else{
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                            lastUrl = uriString;
                            return true;
                        }
                    }
                }
            } else if ("file:///android_asset/webkit/".equals(uriString)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(uriString)) {
                Uri lastUri = Uri.parse(lastUrl);
                String lastScheme = null;
                boolean isKnownScheme = false;
                if (lastUri != null) {
                    lastScheme = lastUri.getScheme();
                    isKnownScheme = "mivorio".equals(lastScheme) ||
                            "tel".equals(lastScheme) ||
                            "mailto".equals(lastScheme) ||
                            "geo".equals(lastScheme) ||
                            "market".equals(lastScheme) ||
                            "vnd.youtube".equals(lastScheme) ||
                            "sms".equals(lastScheme) ||
                            "smsto".equals(lastScheme);
                }
                if (isKnownScheme) {
                    handleUrlOverride(webView, lastUri);
                } else {
                    webView.loadUrl(lastUrl);
                }
                return true;
            } else {
                // Ordinary URLs load in the WebView and become the new lastUrl.
                lastUrl = uriString;
                return false;
            }

        }

        private boolean launchExternalIntent(Uri uri, String scheme) {
            // lastUrl is set before the launch is tried, so it is recorded even if no app can take
            // the intent.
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
         * Starts an intent with the given action and URI, and shows the given message if no app
         * can start it; a message id of 0 suppresses the toast.
         */
        private boolean launchIntent(String action, Uri uri, int failureMessageResourceId) {
            lastUrl = uri.toString();
            try {
                Intent itt = new Intent(action, uri);
                startActivity(itt);
                return true;
            } catch (Exception e) {
                if(failureMessageResourceId != 0){
                    Toast.makeText(getApplicationContext(), failureMessageResourceId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        @Override
        public void onLoadResource (WebView view, String url) {
            // Nothing
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Clears the loading state, collapses the indicator, and flushes cookies to storage
            // after each page.
            loading = false;
            if(refreshItem != null) MenuItemCompat.collapseActionView(refreshItem);
            CookieSyncManager.getInstance().sync();
            // History is cleared on the blank error page, so Back does not step back through
            // failed loads.
            if(url.equals("about:blank")){
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted (WebView view, String url, Bitmap favicon) {
            // about:blank is left out so that currentUrl keeps pointing at the real page for
            // refresh and Retry.
            if(!url.equals("about:blank")) currentUrl = url;
            loading = true;
            refreshMenuItem();
        }

        /**
         * Pre-Marshmallow callback; it reports only main-frame failures.
         */
        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
            handleLoadError(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            handleLoadError(view, request.getUrl().toString());
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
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
        public WebResourceResponse shouldInterceptRequest (WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrlOverride(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is cancelled and stored as lastUrl instead of being parsed.
            if (url != null && !url.equals("")) {
                return handleUrlOverride(view, Uri.parse(url));
            } else {
                lastUrl = url;
                return true;
            }
        }
    }
}
