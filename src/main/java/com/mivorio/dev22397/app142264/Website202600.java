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

public class Website202600 extends MivorioActivity {
    /**
     * Both permissions are requested together under request code 1, which
     * onRequestPermissionsResult matches.
     */
    private static String[] locationPermissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
    private static MivorioActivity.ParentChecker reachabilityChecker = new MivorioActivity.ParentChecker();

    int titleId = -1; // initialized in onCreate
    WebView webView;
    MenuItem refreshItem;
    private String currentUrl;
    private boolean isResumed;
    private int requestCode = -1;
    private boolean openExternally = false;
    private boolean isLoading = false;
    private boolean geolocationEnabled = true;
    private boolean zoomEnabled = true;

    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;


    final class AppChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Each quota overflow grants twice the page's estimated size. For example, an estimate
            // of 5,000,000 bytes raises the quota to 10,000,000.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // Geolocation is allowed at once only when both permissions are already granted.
                // The last argument false stops WebView from retaining the decision, so each
                // request prompts again.
                if (ContextCompat.checkSelfPermission(Website202600.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(Website202600.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                    return;
                }
                // The pending callback and origin wait for the permission result or the dialog
                // answer. A new prompt overwrites a pair still pending.
                geoCallback = callback;
                geoOrigin = origin;
                // When neither permission needs a rationale, the system request runs directly.
                // Otherwise an explanatory dialog comes first.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(Website202600.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(Website202600.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    ActivityCompat.requestPermissions(Website202600.this, locationPermissions, 1);
                } else {
                    String requestText = getString(R.string.location_permission_request);

                    // Call ActivityCompat.requestPermissions() when the user accepts
                    DialogInterface.OnClickListener requestOnClick = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // One listener serves both buttons and tells them apart by the button
                            // id.
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Website202600.this, locationPermissions, 1);
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    // A negative answer denies geolocation for the stored origin
                                    // without retaining the decision.
                                    geoCallback.invoke(geoOrigin, false, false);
                                    break;
                            }
                        }
                    };

                    // Deny the permissions request so that the geolocation operation will fail
                    // if the dialog is cancelled.
                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            geoCallback.invoke(geoOrigin, false, false);
                        }
                    };

                    new AlertDialog.Builder(Website202600.this).setMessage(requestText).setPositiveButton(android.R.string.ok, requestOnClick)
                            .setNegativeButton(android.R.string.cancel, requestOnClick).setOnCancelListener(cancelListener).create().show();
                }
            } else {
                callback.invoke(origin, false, false);
            }
        }
    }

    final class AppWebViewClient extends WebViewClient {
        String lastUrl = "";

        /**
         * Only a failure of the page currently shown leads here. Errors for other URLs leave the
         * view alone.
         */
        private void showRetryDialog(final WebView view, final String failedUrl) {
            // Check that we're on the correct URL
            if (currentUrl != null && currentUrl.equals(failedUrl)) {
                // clear the original url to prevent an update to currentUrl
                view.loadUrl("about:blank");

                // only display if we're resumed
                if (!isResumed || isFinishing()) {
                    // The blank page has already replaced the failed page even when the dialog is
                    // skipped. isResumed keeps it from appearing while paused or finishing.
                    return;
                }

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Website202600.this);
                dialogBuilder.setTitle("No Internet connection");
                dialogBuilder.setMessage("Please check your connection and try again.");
                dialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // currentUrl still holds the failed URL here, because onPageStarted never
                        // records about:blank.
                        if (currentUrl != null) {
                            // reload the original url
                            view.loadUrl(currentUrl);
                        }
                    }
                });
                dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                dialogBuilder.create().show();
            }
        }

        /**
         * Returns true only when startActivity succeeded. A failureId of 0 suppresses the toast.
         */
        private boolean launchActivityForAction(String action, Uri actionUri, int failureId) {
            // Save the last load attempt so we can try again if it fails
            lastUrl = actionUri.toString();

            try {
                Intent intent = new Intent(action, actionUri);

                startActivity(intent);
                return true;
            } catch (Exception ex) {
                if (failureId != 0) {
                    // Dialer or matching app not available
                    Toast.makeText(getApplicationContext(), failureId, Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }

        /**
         * Any failure shows the no-app toast. The action string goes to
         * IntentLauncher.createIntent unchanged.
         */
        private boolean launchExternalUri(Uri uri, String action) {
            // Save the last load attempt so we can try again if it fails
            lastUrl = uri.toString();

            try {
                Intent intent = IntentLauncher.createIntent(uri, action);
                startActivity(intent);
                return true;
            } catch (Exception ex) {
                // Dialer or matching app not available
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Returns true when the load is handled here and the WebView must not load it, and false
         * to let the WebView load it. The mivorio scheme is checked first, then the fixed schemes,
         * then openExternally. So tel, mailto, geo, market and vnd.youtube always open outside the
         * WebView, while sms and smsto reach the openExternally branch only when it is set.
         */
        private boolean handleUrlLoading(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();
            if (UriUtils.isAppUri(uri)) {
                if (!IntentLauncher.openAppUri(Website202600.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
                            UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                }
                // Save the current url so we can try again if it fails
                lastUrl = uri.toString();
                return true;
            }
            if ("tel".equals(scheme)) {
                // Dial the phone number outside the WebView
                Uri actionUri = IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432);
                launchActivityForAction(Intent.ACTION_DIAL, actionUri, R.string.dialer_not_available);
                return true;
            }
            else if (!openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                // Text to a phone number in the doc
                Uri actionUri = IntentFactory.prepareUri(uri, 5432);
                launchExternalUri(actionUri, scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                // View an outside e-mail
                Uri actionUri = IntentFactory.prepareUri(uri, 5418);
                launchActivityForAction(Intent.ACTION_VIEW, actionUri, R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                // View an outside map location
                Uri actionUri = IntentFactory.prepareUri(uri, 5418);
                launchActivityForAction(Intent.ACTION_VIEW, actionUri, R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                // View an outside app
                Uri actionUri = IntentFactory.prepareUri(uri, 5432);
                launchActivityForAction(Intent.ACTION_VIEW, actionUri, R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                // View an outside YouTube video
                Uri actionUri = IntentFactory.prepareUri(uri, 5383);
                launchActivityForAction(Intent.ACTION_VIEW, actionUri, R.string.no_app_found_to_open_url);
                return true;
            } else if (openExternally) {
                Uri intent = null;
                String intentUrl = null;
                try {
                    // With openExternally set, web URIs still load in the WebView. Every other
                    // scheme is handed to IntentLauncher.
                    if (!UriUtils.isWebUri(uri)) {
                        intent = IntentFactory.toExternalUri(uri);
                        intentUrl = intent.toString();
                    } else {
                        lastUrl = url;
                        return false;
                    }

                    try {
                        IntentLauncher.openUrl(view.getContext(), intentUrl);
                    } catch (ActivityNotFoundException ex) {
                        // No app can handle the URL
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    // Save the last load attempt so we can try again if it fails
                    lastUrl = intentUrl;
                    return true;
                } catch (Exception ex) {
                    // Every path out of this catch returns true, so the WebView never loads the
                    // URI after a failed launch. lastUrl becomes the built intent when one exists,
                    // else the original URL.
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
                                UriUtils.formatForDisplay(UriUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
                    } else if (intent != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
                                UriUtils.getDisplayUrl(intent)), Toast.LENGTH_SHORT).show();
                        // Save the last load attempt so we can try again if it fails
                        lastUrl = intentUrl;
                        return true;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
                                UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                    }
                    // Save the original url
                    lastUrl = url;
                    return true;
                }
            } else if ("file:///android_asset/webkit/".equals(url)) {
                // Error page is loading, not required
                return false;
            } else if ("about:blank".equalsIgnoreCase(url)) {
                // Try to determine if the blank page follows a special scheme load in order to
                //	determine if we should handle that load again or reload the last URL.
                Uri parsedLastUrl = Uri.parse(lastUrl);
                String lastScheme = null;
                if (parsedLastUrl != null) {
                    lastScheme = parsedLastUrl.getScheme();
                }
                if ("mivorio".equals(lastScheme)
                        || "tel".equals(lastScheme)
                        || "mailto".equals(lastScheme)
                        || "geo".equals(lastScheme)
                        || "market".equals(lastScheme)
                        || "vnd.youtube".equals(lastScheme)
                        || "sms".equals(lastScheme)
                        || "smsto".equals(lastScheme)) {
                    // the last load used a special scheme, handle it again
                    handleUrlLoading(view, parsedLastUrl);
                    return true;
                } else {
                    // otherwise reload the last URL
                    view.loadUrl(lastUrl);
                    return true;
                }
            } else {
                // Save the current URL as the last URL for all other loads
                lastUrl = url;
            }

            return false;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            isLoading = false;
            if (refreshItem != null) {
                MenuItemCompat.collapseActionView(refreshItem);
            }

            // Cookies are flushed after each finished page. The sync manager exists from onCreate,
            // before any load can finish.
            CookieSyncManager.getInstance().sync();
            // Remove "about:blank" from the history
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // currentUrl keeps the last real page so Refresh and Retry never reload the blank
            // placeholder.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            isLoading = true;
            showLoadingIndicator();
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            showRetryDialog(view, request.getUrl().toString());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showRetryDialog(view, failingUrl);
        }

        /**
         * Returning true reports the renderer crash as handled, so the app process is not killed.
         * Nulling webView makes refresh, Back, reflection calls and state saving skip the dead
         * view.
         */
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // The render process has gone and the WebView needs to be destroyed
            //	to release resources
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

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Special URIs like tel: cannot be loaded in the WebView,
            //	so we must watch for those and manually call the Intents to invoke them
            return handleUrlLoading(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true; // Blank links cannot be processed by the WebView
            }

            return handleUrlLoading(view, Uri.parse(url));
        }
    }

    /**
     * Shows the loading indicator on the refresh menu item, if it exists.
     */
    protected final void showLoadingIndicator() {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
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
    protected String getActivityTypeForAnalytics() {
        return "Website";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Website202600_activity_title);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return reachabilityChecker.isReachable(this, "material");
    }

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
        // -1 marks titleId as unset, so the title id is resolved only once per instance.
        if (titleId == -1) {
            titleId = ThemeHelper.getTitleId(this);
        }
        setToolbarTitle(R.string.Website202600_activity_title);
        // The sync manager must exist before onResume calls startSync and onPageFinished calls
        // sync.
        CookieSyncManager.createInstance(this);
        webView = findViewById(R.id.webView1);

        webView.setWebChromeClient(new AppChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new AppWebViewClient());
        // Allow javascript on the page
        webView.getSettings().setJavaScriptEnabled(true);
        // Allow popups (a.k.a. window.open())
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The database path is built from the package name, pointing into the app's own data
        // folder.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptFileSchemeCookies(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21, mixed HTTP content on HTTPS pages is allowed in compatibility mode.
            // Third-party cookies, which are off by default there, are accepted.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            // Allow plug-ins (Flash)
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // Zoom support follows the zoom setting; the on-screen zoom controls stay hidden
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The download URL and its MIME type choose the handling app. If no app matches,
                // the launcher gets only the URL.
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app handles this download directly,
                    //	so hand the URL to the launcher instead.
                    IntentLauncher.openUrl(webView.getContext(), url);
                }
            }
        });

        // Page requested by the navigation intent, if any
        String targetUrl = "";
        Intent componentIntent = getIntent();
        if (componentIntent != null) {
            // The extra is null when absent, and the null check below handles that.
            targetUrl = componentIntent.getStringExtra("com.mivorio.dev22397.app142264.NAVIGATION_PAGE");
        }
        // A target whose path holds a ".." segment is not loaded from assets. The saved state or
        // the default page is used instead.
        if (targetUrl != null && !targetUrl.equals("")
                && !hasParentSegment("file:///android_asset/Website202600" + targetUrl)) {
            String assetFile = "file:///android_asset/Website202600" + targetUrl;
            // launch WebView with asset file
            webView.loadUrl(assetFile);
        } else {
            // Saved state is restored only when no target page was requested, so a target page
            // always starts fresh.
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(R.string.Website202600_webview_content));
            }
        }
    }

    /**
     * Tells whether the decoded path of the given URL contains a ".." segment.
     *
     * @param url a String value, the URL to inspect.
     * @return true if the path refers to a parent folder.
     */
    private static boolean hasParentSegment(String url) {
        // getPath returns the decoded path, so an encoded "%2E%2E" counts as "..". For example,
        // ".../Website202600/x/../y.html" splits into segments ending "x", "..", "y.html" and
        // returns true.
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return false;
        }
        // Both slash kinds split the path, and trim also catches a padded " .. " segment.
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment.trim())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // A load that started before the menu existed could not show its indicator, so it is shown
        // here.
        refreshItem = menu.findItem(R.id.refresh);
        if (isLoading) {
            // Only display the loading indicator if we are actually
            //	loading a page
            showLoadingIndicator();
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
        // Back walks WebView history first and falls to the activity once nothing is left.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            // Handled key press
            return true;
        }
        // Let the super class handle other keypresses
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.refresh:
                // Refresh the WebView with the current URL
                // Check if the WebView is still valid (hasn't crashed)
                if (webView != null) {
                    // loadUrl(currentUrl) is used instead of reload() so a blank placeholder shown
                    // after an error is replaced by the failed page.
                    if (currentUrl != null) {
                        webView.loadUrl(currentUrl);
                    } else {
                        webView.reload();
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Invokes a WebView instance public method if it exists, ignoring
     * any reflection failures.
     *
     * @param methodName a String value, the WebView method name to invoke.
     */
    private void invokeWebViewMethod(String methodName) {
        // Reflection lets the call run where WebView lacks the method. Any lookup or invoke
        // failure leaves the view unchanged.
        if (webView == null) {
            return;
        }
        try {
            WebView.class.getMethod(methodName).invoke(webView);
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        isResumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A code-1 result with no pending callback or origin is passed to super.
        if (requestCode == 1 && geoCallback != null && geoOrigin != null) {
            boolean granted = false;
            // An empty result array counts as denied, and any single denial denies both.
            if (grantResults.length > 0) {
                granted = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            }
            geoCallback.invoke(geoOrigin, granted, false);
            // Clearing the pair ends this request, so a later code-1 result goes to super.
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
        // isResumed gates the retry dialog, so no dialog opens while paused.
        isResumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // After a renderer crash webView is null, and no page state is saved.
        if (webView != null) {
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
