/*
 * Shows web content in a WebView, loading a bundled asset page named by an intent extra, a saved
 * WebView state, or a default address from resources. AppWebViewClient routes each navigation:
 * special schemes go to other apps through intents, ordinary pages load in place, and a failed
 * page is replaced by a blank one with a retry dialog. AppWebChromeClient answers page geolocation
 * requests after checking or requesting the two location permissions, keeping the callback in
 * fields until onRequestPermissionsResult replies. Lifecycle methods pause and resume the WebView
 * and cookie syncing, and the refresh menu item shows progress from page start to page finish.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Website66891 extends MivorioActivity
{
    /**
     * -1 means the title id has not been looked up yet; onCreate fills it from ThemeHelper only in
     * that case.
     */
    int titleId = -1;
    WebView webView;
    MenuItem refreshItem;
    /**
     * Both location permissions are always requested together under request code 1, which
     * onRequestPermissionsResult uses to recognize the geolocation reply.
     */
    private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Address of the last page whose load started, except about:blank, so that the blank page
     * shown after an error does not replace it; refresh and Retry reload this address.
     */
    private String currentUrl;
    /**
     * True between onResume and onPause; handleLoadError shows its dialog only while this is set.
     */
    private boolean resumed;
    private int lastRequestCode = -1;
    private boolean externalUrlHandling = false;
    /**
     * True from onPageStarted until onPageFinished, so a menu built in the middle of a load can
     * still show the progress view.
     */
    private boolean loading = false;
    private boolean geolocationEnabled = true;
    private boolean zoomEnabled = true;
    /**
     * Callback and origin are set together while a permission request or rationale dialog is open,
     * and are cleared together once onRequestPermissionsResult answers.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    // Invokes a no-argument WebView method by name, ignoring any failure
    private void callWebViewMethod(String name)
    {
        // webView is null after the renderer is lost, and then nothing is called; getMethod finds
        // only public methods, inherited ones included.
        if (webView != null)
        {
            try
            {
                Method method = WebView.class.getMethod(name);
                method.invoke(webView);
            }
            catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e)
            {
            }
        }
    }

    /**
     * lastUrl holds the last address routed by handleUrlScheme or its launch helpers, so that a
     * later about:blank navigation can replay it.
     */
    final class AppWebViewClient extends WebViewClient
    {
        String lastUrl = "";

        private void handleLoadError(final WebView view, String failUrl)
        {
            // Only a failure of the page being loaded is handled; if a sub-resource such as an
            // image at another address fails, failUrl differs from currentUrl and the page stays
            // as it is.
            if (currentUrl != null && currentUrl.equals(failUrl))
            {
                // Because onPageStarted skips about:blank, currentUrl still holds the failed
                // address, and Retry reloads it.
                view.loadUrl("about:blank");
                // The dialog is shown only while the activity is in the foreground and not
                // finishing, so it is never attached to an activity that is going away.
                if (resumed && !isFinishing())
                {
                    AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(Website66891.this);
                    dlgBuilder.setTitle("No Internet connection");
                    dlgBuilder.setMessage("Please check your connection and try again.");
                    dlgBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if (currentUrl != null)
                            {
                                view.loadUrl(currentUrl);
                            }
                        }
                    });
                    dlgBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    dlgBuilder.create().show();
                }
            }
        }

        @Override
        public void onLoadResource(android.webkit.WebView view, java.lang.String url)
        {
        }

        @Override
        public void onPageFinished(android.webkit.WebView view, java.lang.String url)
        {
            loading = false;
            if (refreshItem != null)
            {
                // Ends the progress view that showRefreshLoading expanded when the page started.
                MenuItemCompat.collapseActionView(refreshItem);
            }
            // Writes the cookies gathered during this page to storage;
            // CookieSyncManager.createInstance in onCreate must have run before this.
            CookieSyncManager.getInstance().sync();
            if (url.equals("about:blank"))
            {
                // After an error the whole back history is cleared, so the back key no longer
                // steps through it and falls through to super.onKeyDown.
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(android.webkit.WebView view, java.lang.String url, android.graphics.Bitmap favicon)
        {
            if (!url.equals("about:blank"))
            {
                currentUrl = url;
            }
            loading = true;
            showRefreshLoading();
        }

        @Override
        public void onReceivedError(android.webkit.WebView view, int errorCode, java.lang.String description, java.lang.String failingUrl)
        {
            // Older error callback: the failing address arrives as a string and takes the same
            // path as the newer callback below.
            handleLoadError(view, failingUrl);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public void onReceivedError(android.webkit.WebView view, WebResourceRequest request, android.webkit.WebResourceError error) {
            error.getErrorCode();
            // Newer error callback: the request URL is turned into a string so handleLoadError can
            // compare it with currentUrl.
            handleLoadError(view, request.getUrl().toString());
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
        {
            // After a renderer crash the WebView is detached, destroyed and the field nulled;
            // returning true tells the system the crash is handled so the app process is not
            // ended. Later null checks on webView then turn refresh, back and lifecycle calls into
            // no-ops.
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
        public WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, java.lang.String url)
        {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Builds the intent through IntentLauncher.createIntent and returns true only if an
         * activity started; any failure shows one fixed toast. lastUrl is set before trying, so it
         * is recorded even when the launch fails.
         */
        private boolean launchUriIntent(Uri uri, String uriScheme)
        {
            boolean result = false;
            lastUrl = uri.toString();
            try
            {
                Intent intent = IntentLauncher.createIntent(uri, uriScheme);
                startActivity(intent);
                result = true;
            }
            catch (Exception ex)
            {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            return result;
        }

        /**
         * Sends a plain intent with the given action; on failure a toast is shown only when
         * fallbackErrorId is nonzero. Returns true only if an activity started.
         */
        private boolean launchIntentWithFallback(String action, Uri uri, int fallbackErrorId)
        {
            boolean result = false;
            lastUrl = uri.toString();
            try
            {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                result = true;
            }
            catch (Exception ex)
            {
                if (fallbackErrorId != 0)
                {
                    Toast.makeText(getApplicationContext(), fallbackErrorId, Toast.LENGTH_SHORT).show();
                }
            }
            return result;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, WebResourceRequest request) {
            // Returning true from either overload cancels the WebView load, and false lets it go
            // on.
            return handleUrlScheme(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, java.lang.String url)
        {
            // A null or empty address is never loaded; it is only stored in lastUrl.
            if (!(url == null || url.equals("")))
            {
                return handleUrlScheme(view, Uri.parse(url));
            }
            else
            {
                lastUrl = url;
            }
            return true;
        }

        /**
         * Schemes are tested in a fixed order: app URIs, tel, sms and smsto (only when
         * externalUrlHandling is off), mailto, geo, market, vnd.youtube, then the external branch,
         * then in-place loading. Every branch before the last two returns true, so the WebView
         * never loads those schemes itself.
         */
        private boolean handleUrlScheme(android.webkit.WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();

            // App URIs are checked before any scheme test, so they win over every other branch; a
            // failed open shows a toast with the display form of the URI.
            if (UriUtils.isAppUri(uri)) {
                if (!IntentLauncher.openAppUri(Website66891.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // The tel URI is converted to a dial URI and opened with ACTION_DIAL, which shows
                // the number in the dialer rather than calling it.
                launchIntentWithFallback(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
                return true;
            } else if (!externalUrlHandling && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                Uri newUri = IntentFactory.prepareUri(uri, 5432);
                launchUriIntent(newUri, scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                Uri newUri = IntentFactory.prepareUri(uri, 5418);
                launchIntentWithFallback(Intent.ACTION_VIEW, newUri, R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                Uri newUri = IntentFactory.prepareUri(uri, 5418);
                launchIntentWithFallback(Intent.ACTION_VIEW, newUri, R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                Uri newUri = IntentFactory.prepareUri(uri, 5432);
                launchIntentWithFallback(Intent.ACTION_VIEW, newUri, R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                Uri newUri = IntentFactory.prepareUri(uri, 5383);
                launchIntentWithFallback(Intent.ACTION_VIEW, newUri, R.string.no_app_found_to_open_url);
                return true;

            } else if (externalUrlHandling) {
                String externalUrl = null;
                Uri externalUri = null;
                try {
                    // Web addresses still load inside the WebView even when external handling is
                    // on.
                    if (UriUtils.isWebUri(uri)) {
                        lastUrl = url;
                        return false;
                    }
                    // Any other scheme is converted to an external URI and opened outside; only
                    // ActivityNotFoundException is caught here, so other failures reach the outer
                    // catch.
                    externalUri = IntentFactory.toExternalUri(uri);
                    externalUrl = externalUri.toString();

                    try {
                        IntentLauncher.openUrl(view.getContext(), externalUrl);
                    } catch (ActivityNotFoundException notFound) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = externalUrl;
                    return true;
                } catch (Exception ex) {
                    // Report the URI that could not be opened
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
                    } else if (externalUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(externalUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = externalUrl;
                        return true;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = url;
                    return true;
                }
            } else {
                // This asset address always loads in place and is not stored in lastUrl.
                if ("file:///android_asset/webkit/".equals(url)) {
                    return false;
                } else if ("about:blank".equalsIgnoreCase(url)) {
                    // Check if the last url has a handled scheme, and if so, launch the url
                    Uri lastUri = Uri.parse(lastUrl);
                    boolean handled = false;
                    if (lastUri != null) {
                        scheme = lastUri.getScheme();
                        handled = "mivorio".equals(scheme) || "tel".equals(scheme) || "mailto".equals(scheme) ||
                                "geo".equals(scheme) || "market".equals(scheme) || "vnd.youtube".equals(scheme) ||
                                "sms".equals(scheme) || "smsto".equals(scheme);
                        if (handled) {
                            uri = lastUri;
                        }
                    }

                    if (handled) {
                        // Process the URI as if shouldOverrideUrlLoading had been called with it
                        handleUrlScheme(view, uri);
                    } else {
                        view.loadUrl(lastUrl);
                    }
                    return true;
                }

                // Any other address loads in place and becomes lastUrl.
                lastUrl = url;
                return false;
            }
        }
    }

    final class AppWebChromeClient extends WebChromeClient
    {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
        {
            // Grants twice the estimated size, e.g. an estimate of 5 MB gets a quota of 10 MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
        {
            // With geolocation off, every request is denied at once without asking the user.
            if (geolocationEnabled)
            {
                boolean permissionAlreadyGranted = false;
                // Access counts as granted only if both the fine and the coarse permission are
                // held.
                if (ContextCompat.checkSelfPermission(Website66891.this,
                                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                         ContextCompat.checkSelfPermission(Website66891.this,
                                 Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                {
                    permissionAlreadyGranted = true;
                }

                if (!permissionAlreadyGranted)
                {
                    // The callback is stored first because the answer arrives later, in
                    // onRequestPermissionsResult or in a dialog listener.
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;
                    // If no rationale is needed for either permission, the system request starts
                    // at once; otherwise an explanation dialog comes first, and its OK button
                    // starts the same request.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Website66891.this,
                                Manifest.permission.ACCESS_FINE_LOCATION) == false &&
                                    ActivityCompat.shouldShowRequestPermissionRationale(Website66891.this,
                                Manifest.permission.ACCESS_COARSE_LOCATION) == false)
                    {
                        ActivityCompat.requestPermissions(Website66891.this, locationPermissions, 1);
                    }
                    else
                    {
                        String message = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener alertListener = new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                switch (which)
                                {
                                    case AlertDialog.BUTTON_POSITIVE: {
                                        ActivityCompat.requestPermissions(Website66891.this, locationPermissions, 1);
                                        break;
                                    }
                                    case AlertDialog.BUTTON_NEGATIVE:
                                        // Cancel, like dismissing the dialog below, denies the
                                        // page without asking the system for the permission.
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        new AlertDialog.Builder(Website66891.this)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, alertListener)
                                .setNegativeButton(android.R.string.cancel, alertListener)
                                .setOnCancelListener(new DialogInterface.OnCancelListener()
                                {
                                    @Override
                                    public void onCancel(DialogInterface dialog)
                                    {
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                    }
                                })
                                .create()
                                .show();
                    }
                }
                else
                {
                    // The last argument false means the WebView does not remember the grant, so
                    // the page's next request comes back here.
                    callback.invoke(origin, true, false);
                }
            }
            else
            {
                callback.invoke(origin, false, false);
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Website66891_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Website";
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    private static MivorioActivity.ParentChecker activityHelper = new MivorioActivity.ParentChecker();
    @Override
    protected boolean isParentReachable()
    {
        // Reachability of the parent is decided by the shared ParentChecker using the literal key
        // given here.
        return activityHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (titleId == -1)
        {
            // Looked up after super.onCreate so the theme is already applied to the activity.
            titleId = ThemeHelper.getTitleId(this);
        }
        setToolbarTitle(R.string.Website66891_activity_title);
        // Must run before the getInstance calls in onPageFinished, onPause and onResume.
        CookieSyncManager.createInstance(this);
        webView = findViewById(R.id.webView1);
        // Both clients are attached before any load below, so the first navigation already passes
        // through them.
        webView.setWebChromeClient(new AppWebChromeClient());
        if (geolocationEnabled)
        {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new AppWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Web database files go in the app's own databases folder under its package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets a secure page load some insecure content; third-party
            // cookies are accepted on the same API levels.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
        {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // zoomEnabled sets five zoom settings together; the on-screen zoom buttons are always
        // hidden while pinch zoom follows the flag.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        webView.setDownloadListener(new DownloadListener()
        {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
            {
                // Tries an app that handles the download's MIME type; if none exists, the URL is
                // passed to IntentLauncher.openUrl.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(url);
                intent.setDataAndType(uri, mimetype);
                try
                {
                    startActivity(intent);
                }
                catch (android.content.ActivityNotFoundException e)
                {
                    IntentLauncher.openUrl(webView.getContext(), url);
                }
            }
        });
        String pageUrl = "";
        Intent intent = getIntent();
        // A missing intent or missing extra leaves pageUrl empty or null, and both fall through to
        // the next cases.
        if (intent != null)
        {
            pageUrl = intent.getStringExtra("com.mivorio.dev22397.app142264.NAVIGATION_PAGE");
        }
        if ((pageUrl != null) && !pageUrl.equals(""))
        {
            pageUrl = "file:///android_asset/Website66891" + pageUrl;
            webView.loadUrl(pageUrl);
        }
        else if (savedInstanceState != null)
        {
            // Saved state is used only when no page was requested through the intent.
            webView.restoreState(savedInstanceState);
        }
        else
        {
            // With neither an extra nor saved state, the start address comes from a string
            // resource.
            webView.loadUrl(getString(R.string.Website66891_webview_content));

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        // The menu can be built after a load has begun, so the loading flag replays the progress
        // view that onPageStarted could not show.
        refreshItem = menu.findItem(R.id.refresh);
        if (loading)
        {
            showRefreshLoading();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back steps through WebView history first; only with no history, or no WebView, does the
        // activity handle the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack())
        {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        int id = item.getItemId();
        if (id == R.id.refresh)
        {
            if (webView != null)
            {
                // Reloads the last real page address, so refresh after an error loads the failed
                // page again and not about:blank.
                if (currentUrl != null)
                {
                    webView.loadUrl(currentUrl);
                }
                else
                {
                    webView.reload();
                }
            }
        }
        else
        {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pauses the WebView through reflection, then stops cookie syncing, then clears resumed so
        // no error dialog opens while paused.
        callWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only a reply to the geolocation request with a callback still waiting is handled here;
        // other replies go to the base class.
        if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null)
        {
            boolean allow = false;
            // An empty result array, as after an interrupted request, counts as denied; otherwise
            // every entry must be granted.
            if (grantResults.length > 0)
            {
                allow = true;
                for (int grantResult : grantResults)
                {
                    if (grantResult != PackageManager.PERMISSION_GRANTED)
                    {
                        allow = false;
                        break;
                    }
                }
            }
            // The waiting page gets its answer once, and the fields are cleared so a repeated
            // reply is passed to the base class.
            pendingGeoCallback.invoke(pendingGeoOrigin, allow, false);
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        } else
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Resumes the WebView, restarts cookie syncing and sets resumed, the reverse of onPause.
        callWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The WebView history and state go into the same bundle that onCreate restores from when
        // no page extra is given.
        super.onSaveInstanceState(outState);
        if (webView != null)
            webView.saveState(outState);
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
    protected void setContentView()
    {
        setContentView(R.layout.webview_main);
    }

    protected final void showRefreshLoading()
    {
        // Does nothing until onCreateOptionsMenu has set refreshItem; onPageFinished collapses the
        // view again.
        if (refreshItem != null)
            MenuItemCompat.expandActionView(refreshItem);
    }
}
