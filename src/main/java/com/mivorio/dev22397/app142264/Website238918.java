/*
 * Hosts a WebView screen that loads either a bundled asset page named by an intent extra or a
 * configured start URL, and routes each navigation to the view or to an external app. Two inner
 * clients do the work: ChromeClient answers storage-quota and geolocation prompts, and PageClient
 * decides per URL whether the view loads it and shows a retry dialog when the main page fails.
 * Activity fields are shared with both clients: lastUrl, pageLoading, resumed and the pending
 * geolocation callback. Lifecycle callbacks pause and resume the WebView and cookie sync, and save
 * and restore its history across recreation.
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

public class Website238918 extends MivorioActivity {

    int titleId = -1;

    /**
     * Static, so one instance is shared by every instance of this activity; it is used only by
     * isParentReachable.
     */
    private static MivorioActivity.ParentChecker themeHelper = new MivorioActivity.ParentChecker();

    WebView webView;
    MenuItem refreshItem;
    private String lastUrl;
    /**
     * True between onResume and onPause; handleLoadError shows its dialog only while this is true.
     */
    private boolean resumed;

    private int pendingRequestCode = -1;
    /**
     * When false, sms/smsto links go to launchUriIntent and other unknown schemes load in the
     * view; when true, they fall into the generic external-app branch of handleUrlLoad.
     */
    private boolean handleAllSchemes = false;
    private boolean pageLoading = false;
    /**
     * Gates both the WebView geolocation setting in onCreate and the grant path in ChromeClient;
     * when false every page request for location is denied.
     */
    private boolean geolocationEnabled = true;
    private boolean zoomEnabled = true;

    /**
     * Holds the WebView's geolocation request while the runtime permission prompt is open;
     * onRequestPermissionsResult answers it and clears both fields.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    /**
     * Requested together under request code 1, which onRequestPermissionsResult matches to find
     * the pending geolocation callback.
     */
    private static String[] locationPermissions = new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Rejects asset paths that could climb out of the asset folder, so navPage is only appended to
     * the asset base when this returns true.
     */
    private static boolean isWithinAssetFolder(String navPage) {
        // Decoding first catches percent-encoded dots, and backslashes are turned into slashes so
        // both separators split segments; for example "%2E%2E\x" becomes "../x" and returns false,
        // while "/page.html" returns true.
        String decoded = Uri.decode(navPage).replace('\\', '/');

        // A segment such as " .. " is also rejected because it is trimmed before comparison; an
        // empty path has no ".." segment and passes.
        for (String segment : decoded.split("/")) {

            if (segment.trim().equals(".."))
                return false;
        }
        return true;
    }

    /**
     * Calls a public no-argument WebView method by name; it does nothing when the view has been
     * destroyed after a renderer crash, and any lookup or invocation failure is swallowed.
     */
    private void invokeWebViewNoArgMethod(String name) {
        if (webView != null) {
            try {
                java.lang.reflect.Method method = WebView.class.getMethod(name);
                method.invoke(webView);
            } catch (NoSuchMethodException ignore) {
            } catch (IllegalAccessException ignore) {
            } catch (InvocationTargetException ignore) {
            }
        }
    }

    /**
     * Expands the refresh item's action view as a loading indicator; onPageFinished collapses it
     * again.
     */
    protected final void showLoadingState() {
        if (this.refreshItem != null)
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Website238918_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Website";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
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
        return themeHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Views and settings are configured before the first load, because loadUrl or restoreState at
     * the end starts navigation through the clients set here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 marks the title id as not yet looked up.
        if (titleId == -1)
            titleId = ThemeHelper.getTitleId(this);

        this.setToolbarTitle(R.string.Website238918_activity_title);

        // Enable cookies

        CookieSyncManager.createInstance(this);

        this.webView = findViewById(R.id.webView1);
        this.webView.setWebChromeClient(new ChromeClient());

        if (this.geolocationEnabled)
            this.webView.getSettings().setGeolocationEnabled(true);

        this.webView.setWebViewClient(new PageClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        // Web SQL databases are stored under the app's private data directory, built from the
        // package name.
        this.webView.getSettings().setDatabasePath("/data/data/" +
                this.getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);

        // Mixed-content mode and per-view third-party cookies exist only from Lollipop on, so they
        // are set only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // All zoom-related settings follow the single zoomEnabled flag, while the on-screen zoom
        // buttons are always hidden so only pinch zoom remains.
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        // Downloads are not saved by the WebView; the URL is handed to another app instead.
        this.webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // First tries an app that views this MIME type; if none exists,
                // IntentLauncher.openUrl is used with the plain URL.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    IntentLauncher.openUrl(Website238918.this.webView.getContext(), url);
                }
            }
        });

        String navPage = "";
        Intent intent = this.getIntent();

        if (intent != null) {
            navPage = intent.getStringExtra("com.mivorio.dev22397.app142264.NAVIGATION_PAGE");
        }

        // A null, empty or path-climbing extra falls through to the else branch rather than
        // loading.
        if ((navPage != null) && !navPage.equals("") && isWithinAssetFolder(navPage)) {
            String url = "file:///android_asset/Website238918" + navPage;
            this.webView.loadUrl(url);
        }
        else {

            // After recreation the WebView's back/forward list and page come from the bundle
            // written in onSaveInstanceState; only a fresh start loads the configured content URL.
            if (savedInstanceState != null)
                this.webView.restoreState(savedInstanceState);
            else
                this.webView.loadUrl(this.getString(R.string.Website238918_webview_content));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        this.refreshItem = menu.findItem(R.id.refresh);

        // The menu can be created after a page has already started, so the loading indicator is
        // replayed from pageLoading here.
        if (this.pageLoading)
            this.showLoadingState();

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

        // Back steps through the WebView's history first and only leaves the activity when there
        // is none.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.webView != null) && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            case R.id.refresh: {

                if (this.webView != null) {
                    // lastUrl is preferred over reload because after a failed load the view shows
                    // about:blank, while lastUrl still holds the page that failed.
                    if (this.lastUrl != null)
                        this.webView.loadUrl(this.lastUrl);
                    else
                        this.webView.reload();
                }
                return true;
            }

            case android.R.id.home:
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses WebView activity such as timers and media alongside the activity, and stops
        // cookie syncing until onResume.
        this.invokeWebViewNoArgMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        this.resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        // Only results for request code 1 that have a waiting geolocation request are handled
        // here; anything else goes to the superclass.
        if ((requestCode == 1) && (this.pendingGeoCallback != null) && (this.pendingGeoOrigin != null)) {
            // Granted only if at least one result came back and all of them are granted; for
            // example {GRANTED, DENIED} gives false, and an empty array from a cancelled request
            // gives false.
            boolean granted = (grantResults.length > 0);

            for (int grantResult: grantResults) {

                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            // The third argument false means the decision is not remembered, so the page will be
            // asked again on its next request.
            this.pendingGeoCallback.invoke(this.pendingGeoOrigin, granted, false);
            this.pendingGeoCallback = null;
            this.pendingGeoOrigin = null;
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.invokeWebViewNoArgMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        this.resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the WebView's history in the same bundle that onCreate passes to restoreState.
        if (this.webView != null)
            this.webView.saveState(outState);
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
        this.setContentView(R.layout.webview_main);
    }

    /**
     * Raises storage quotas on demand and bridges page geolocation requests to Android runtime
     * permissions.
     */
    final class ChromeClient extends WebChromeClient {

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater updater) {
            // Grants double the size the page asked for; for example an estimate of 5 MB sets the
            // quota to 10 MB.
            updater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                                                       final GeolocationPermissions.Callback callback) {

            if (Website238918.this.geolocationEnabled) {
                boolean hasFine = ContextCompat.checkSelfPermission(Website238918.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                boolean hasCoarse = ContextCompat.checkSelfPermission(Website238918.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

                // Both fine and coarse must already be granted to answer at once; otherwise the
                // request waits on the runtime permission flow.
                if (hasFine && hasCoarse)
                    callback.invoke(origin, true, false);
                else {
                    // Saved before asking, because the answer arrives later in
                    // onRequestPermissionsResult or the dialog listeners.
                    Website238918.this.pendingGeoCallback = callback;
                    Website238918.this.pendingGeoOrigin = origin;
                    // When Android indicates the user needs an explanation for either permission,
                    // a dialog explains first and OK then requests the permissions; otherwise the
                    // request is made directly.
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                            Website238918.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(
                                    Website238918.this, Manifest.permission.ACCESS_COARSE_LOCATION);

                    if (showRationale) {
                        String message = Website238918.this.getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener onButton = new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                switch (which) {

                                    case DialogInterface.BUTTON_POSITIVE: {
                                        ActivityCompat.requestPermissions(Website238918.this, locationPermissions, 1);
                                        break;
                                    }

                                    case DialogInterface.BUTTON_NEGATIVE: {
                                        // Declining the explanation denies the page's request
                                        // without asking the system for the permissions.
                                        Website238918.this.pendingGeoCallback.invoke(Website238918.this.pendingGeoOrigin,
                                                false, false);
                                        break;
                                    }
                                }
                           }
                        };
                        DialogInterface.OnCancelListener cancel = new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                Website238918.this.pendingGeoCallback.invoke(Website238918.this.pendingGeoOrigin,
                                        false, false);
                            }
                        };
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website238918.this);

                        builder.setMessage(message).setPositiveButton(android.R.string.ok, onButton).setNegativeButton(android.R.string.cancel, onButton).setOnCancelListener(cancel).create().show();
                    } else {
                        ActivityCompat.requestPermissions(Website238918.this, locationPermissions, 1);
                    }
                }
            } else
                callback.invoke(origin, false, false);
        }
    }

    /**
     * Decides per URL whether the WebView loads it or an external app handles it, and tracks load
     * state for the loading indicator and error dialog.
     */
    final class PageClient extends WebViewClient {

        /**
         * This PageClient field is separate from the activity's lastUrl: it records the last URL
         * routed by handleUrlLoad, including external links, and is what the about:blank replay
         * uses.
         */
        String lastUrl = "";

        /**
         * Handles only failures of the main page, recognised by the failing URL matching the
         * activity's lastUrl set in onPageStarted; failures of images or scripts with other URLs
         * are ignored.
         */
        private void handleLoadError(final WebView view, String failingUrl) {

            if ((Website238918.this.lastUrl != null) && Website238918.this.lastUrl.equals(failingUrl)) {
                // The failed page is replaced by about:blank; onPageStarted skips about:blank, so
                // lastUrl keeps the failed URL for Retry and refresh.
                view.loadUrl("about:blank");

                // No dialog is shown while paused or finishing, where showing one could fail or go
                // unseen; the blank page stays either way.
                if (Website238918.this.resumed && !Website238918.this.isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website238918.this);

                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Retry reloads the main page that failed, not about:blank.
                            if (Website238918.this.lastUrl != null)
                                view.loadUrl(Website238918.this.lastUrl);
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
         * Launches an external app with the given action, recording the URI first so an
         * about:blank replay can relaunch it; any launch failure shows errorResId as a toast
         * unless it is 0.
         */
        private boolean launchActionIntent(String action, Uri uri, int errorResId) {
            boolean success = false;

            this.lastUrl = uri.toString();

            try {
                Intent intent = new Intent(action, uri);

                Website238918.this.startActivity(intent);
                success = true;
            } catch (Exception ex) {

                if (errorResId != 0)
                    Toast.makeText(Website238918.this.getApplicationContext(),
                            errorResId, Toast.LENGTH_SHORT).show();
            }
            return success;
        }

        /**
         * Same pattern as launchActionIntent, but the intent comes from
         * IntentLauncher.createIntent and failures always show the generic no-app toast.
         */
        private boolean launchUriIntent(Uri uri, String scheme) {
            boolean success = false;

            this.lastUrl = uri.toString();

            try {
                Intent intent = IntentLauncher.createIntent(uri, scheme);

                Website238918.this.startActivity(intent);
                success = true;
            } catch (Exception ex) {
                Toast.makeText(Website238918.this.getApplicationContext(),
                        R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT)
                        .show();
            }
            return success;
        }

        /**
         * Returns true when the WebView must not load the URL itself and false to let it load; the
         * checks run in order, so the first matching scheme wins.
         */
        private boolean handleUrlLoad(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String urlStr = uri.toString();

            // App URIs are always consumed, even when opening fails, so the WebView never tries to
            // load them.
            if (UriUtils.isAppUri(uri)) {

                if (!IntentLauncher.openAppUri(Website238918.this, uri))
                    Toast.makeText(Website238918.this.getApplicationContext(),
                            Website238918.this.getString(R.string.failed_to_open_url,
                                    UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                this.lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // tel links open the dialer with the number filled in, not placing a call, after
                // conversion by UriUtils.toDialUri.
                this.launchActionIntent(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432),
                        R.string.dialer_not_available);
                return true;
            } else if (!Website238918.this.handleAllSchemes && (("sms".equals(scheme)) || ("smsto".equals(scheme)))) {
                // Only reached when handleAllSchemes is false; with it true, sms links fall to the
                // generic external branch below.
                this.launchUriIntent(IntentFactory.prepareUri(uri, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                // mailto, geo, market and vnd.youtube links each go to an external viewer with
                // their own toast for when no app can take them.
                this.launchActionIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418),
                        R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                this.launchActionIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418),
                        R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                this.launchActionIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432),
                        R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                this.launchActionIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383),
                        R.string.no_app_found_to_open_url);
                return true;
            } else if (Website238918.this.handleAllSchemes) {
                Uri targetUri = null;
                String targetUrl = null;

                try {

                    // Returning false here lets the WebView load the http(s) page itself.
                    if (UriUtils.isWebUri(uri)) {
                        this.lastUrl = urlStr;
                        return false;
                    } else {
                        // Failure to find an app is handled inside, so the outer catch covers
                        // exceptions from the conversion or from the other calls.
                        targetUri = IntentFactory.toExternalUri(uri);
                        targetUrl = targetUri.toString();
                        try {
                            IntentLauncher.openUrl(view.getContext(), targetUrl);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(Website238918.this.getApplicationContext(),
                                    R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        this.lastUrl = targetUrl;
                        return true;
                    }
                } catch (Exception ex) {

                    // On failure the toast names the converted URI when conversion succeeded,
                    // otherwise the original; in every case the link is consumed and nothing loads
                    // in the view.
                    if (UriUtils.isWebUri(uri))
                        Toast.makeText(Website238918.this.getApplicationContext(),
                                Website238918.this.getString(R.string.failed_to_open_url,
                                        UriUtils.formatForDisplay(UriUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
                    else if (targetUri != null) {
                        Toast.makeText(Website238918.this.getApplicationContext(),
                                Website238918.this.getString(R.string.failed_to_open_url,
                                        UriUtils.getDisplayUrl(targetUri)), Toast.LENGTH_SHORT).show();
                        this.lastUrl = targetUrl;
                        return true;
                    } else
                        Toast.makeText(Website238918.this.getApplicationContext(),
                                Website238918.this.getString(R.string.failed_to_open_url,
                                        UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                    this.lastUrl = urlStr;
                    return true;
                }
            } else {

                // This exact asset URL loads in place without updating lastUrl.
                if ("file:///android_asset/webkit/".equals(urlStr)) {
                    return false;
                } else if ("about:blank".equalsIgnoreCase(urlStr)) {
                    // Replays the last URL when the page falls back to about:blank
                    Uri replayUri = Uri.parse(this.lastUrl);

                    // If the last routed link was one handled externally, it is sent through
                    // handleUrlLoad again so the app launches again rather than leaving a blank
                    // page.
                    if (replayUri != null) {
                        String replayScheme = replayUri.getScheme();
                        boolean replayHandled =
                                "mivorio".equals(replayScheme) ||
                                "tel".equals(replayScheme) ||
                                "mailto".equals(replayScheme) ||
                                "geo".equals(replayScheme) ||
                                "market".equals(replayScheme) ||
                                "vnd.youtube".equals(replayScheme) ||
                                "sms".equals(replayScheme) ||
                                "smsto".equals(replayScheme);

                        if (replayHandled) {
                            this.handleUrlLoad(view, replayUri);
                            return true;
                        }
                    }
                    // Otherwise the last page is loaded again in place of about:blank.
                    view.loadUrl(this.lastUrl);
                    return true;
                } else {
                    // Ordinary URLs are recorded and loaded by the WebView.
                    this.lastUrl = urlStr;
                    return false;
                }
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Clears the loading state set in onPageStarted and collapses the indicator; cookies
            // are flushed after each page.
            Website238918.this.pageLoading = false;
            if (Website238918.this.refreshItem != null)
                android.support.v4.view.MenuItemCompat.collapseActionView(Website238918.this.refreshItem);
            CookieSyncManager.getInstance().sync();

            // The blank error page is dropped from history so the back key does not step back onto
            // it.
            if (url.equals("about:blank"))
                view.clearHistory();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            // about:blank is skipped so the error page does not replace the URL that Retry and
            // refresh reload.
            if (!url.equals("about:blank"))
                Website238918.this.lastUrl = url;
            Website238918.this.pageLoading = true;
            Website238918.this.showLoadingState();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // The older callback reports only main-frame errors; both variants funnel into
            // handleLoadError.
            this.handleLoadError(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            int errorCode = error.getErrorCode();
            // This variant fires for subresources too, and handleLoadError filters them by
            // comparing with lastUrl.
            this.handleLoadError(view, request.getUrl().toString());
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {

            // After a renderer crash the view is unusable, so it is detached and destroyed, and
            // the field is nulled; the other methods check webView for null before use.
            if (Website238918.this.webView != null) {
                if (Website238918.this.webView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) Website238918.this.webView.getParent()).removeView(Website238918.this.webView);
                }
                Website238918.this.webView.destroy();
                Website238918.this.webView = null;
            }

            // If this method returns "false" the system kills the application.
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // From API 24 the request object is used; both overloads share handleUrlLoad.
            return this.handleUrlLoad(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // A null or empty URL is recorded and consumed without loading anything.
            if ((url == null) || url.equals("")) {
                this.lastUrl = url;
                return true;
            } else
                return this.handleUrlLoad(view, Uri.parse(url));
        }
    }
}
