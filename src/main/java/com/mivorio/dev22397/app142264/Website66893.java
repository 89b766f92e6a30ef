/*
 * Shows a WebView screen whose first content is a bundled asset page named by an intent extra, the
 * saved WebView state, or a URL from a string resource. WebViewClientImpl routes each navigation:
 * app URIs and the tel, sms, mailto, geo, market and vnd.youtube schemes go to other activities
 * through intents, while other URLs load in the WebView, and lastLoadedUrl remembers the last
 * routed target so a following about:blank can be replaced. Page start and finish callbacks keep
 * currentUrl, pageLoading and the refresh action view in step, and a load error on the current
 * page blanks the view and offers a retry dialog. ChromeClientImpl answers geolocation prompts,
 * parking the WebView callback in pendingGeoCallback and pendingGeoOrigin until
 * onRequestPermissionsResult reports the runtime permission outcome. The lifecycle methods pause
 * and resume the WebView by reflection and start or stop cookie syncing.
 */
package com.mivorio.dev22397.app142264;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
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

public class Website66893 extends MivorioActivity {
    
    /**
     * Shared by every instance of this class; isParentReachable passes this activity and the fixed
     * key "material" to it.
     */
    private static MivorioActivity.ParentChecker reachabilityChecker = new MivorioActivity.ParentChecker();
    
    /**
     * Assigned in onCreate from the layout and set to null in onRenderProcessGone, which is why
     * later uses check it for null.
     */
    WebView webView;
    /**
     * Null until onCreateOptionsMenu runs; its action view is expanded while a page loads and
     * collapsed when the page finishes.
     */
    MenuItem refreshItem;

    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult to recognise
     * the location request.
     */
    private static final int PERMISSION_REQUEST_ACCESS_SYSTEM_LOCATION = 1;
    /**
     * Both permissions are requested together, and the result loop requires every returned entry
     * to be granted.
     */
    private static String[] locationPermissions = { 
            Manifest.permission.ACCESS_FINE_LOCATION, 
            Manifest.permission.ACCESS_COARSE_LOCATION};


    /**
     * Decides for each navigation whether the WebView loads it (returns false) or the app consumes
     * it (returns true), and tracks the last routed target in lastLoadedUrl.
     */
    final class WebViewClientImpl extends WebViewClient {

        /**
         * Starts empty; updated by nearly every branch of handleUrlOverride and by both launch
         * helpers, and read when about:blank arrives.
         */
        String lastLoadedUrl = "";

        /**
         * Newer overload: takes the Uri from the request and shares all routing with the string
         * overload.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
            Uri url = webResourceRequest.getUrl();
            return handleUrlOverride(webView, url);
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView webView, String urlString) {
            // A null or empty URL is recorded and swallowed, so the WebView does not navigate.
            if (urlString == null || urlString.equals("")) {
                lastLoadedUrl = urlString;
                return true; // Ignore empty URLs
            }

            Uri uri = Uri.parse(urlString);
            return handleUrlOverride(webView, uri);
        }

        /**
         * Tests are made in a fixed order, so an app URI wins over every scheme check, and tel is
         * tried before the useExternalHandler split; only the later branches decide between
         * WebView loading and external launching.
         */
        private boolean handleUrlOverride(WebView webView, Uri uri) {
            String urlScheme = uri.getScheme();
            String urlString = uri.toString();
            Context windowContext = webView.getContext();

            // A failed app launch only shows a toast; the navigation is consumed either way.
            if (UriUtils.isAppUri(uri)) {
                if (!IntentLauncher.openAppUri(Website66893.this, uri))
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)),
                        Toast.LENGTH_SHORT).show();
                }

                lastLoadedUrl = uri.toString();
                return true;
            }

            // ACTION_DIAL opens the dialer with the number filled in without placing a call;
            // launchIntent records the target before starting.
            if ("tel".equals(urlScheme)) {
                String url = UriUtils.toDialUri(uri);
                Uri telUri = IntentFactory.prepareUri(url, 5432);
                launchIntent(Intent.ACTION_DIAL, telUri, R.string.dialer_not_available);
                return true;
            }

            // sms and smsto are routed here only in the internal mode; in the external mode they
            // fall through to the generic external launch below.
            if (!useExternalHandler) {
                // SMS and SMSTO URLs are handled here only when not using the external handler
                if ("sms".equals(urlScheme) || "smsto".equals(urlScheme)) {
                    Uri smsUri = IntentFactory.prepareUri(uri, 5432);
                    launchIntentForUri(smsUri, urlScheme);
                    return true;
                }
            }

            // mailto, geo, market and vnd.youtube each use ACTION_VIEW with their own failure
            // toast, and all return true even when no app handles them, so the WebView never tries
            // to render these schemes.
            if ("mailto".equals(urlScheme)) {
                Uri mailUri = IntentFactory.prepareUri(uri, 5418);
                launchIntent(Intent.ACTION_VIEW, mailUri, R.string.no_email_clients_configured);
                return true;
            }

            if ("geo".equals(urlScheme)) {
                Uri geoUri = IntentFactory.prepareUri(uri, 5418);
                launchIntent(Intent.ACTION_VIEW, geoUri, R.string.no_app_found_to_open_map_location);
                return true;
            }

            if ("market".equals(urlScheme)) {
                Uri marketUri = IntentFactory.prepareUri(uri, 5432);
                launchIntent(Intent.ACTION_VIEW, marketUri, R.string.no_app_found_to_open_market_link);
                return true;
            }

            if ("vnd.youtube".equals(urlScheme)) {
                Uri youtubeUri = IntentFactory.prepareUri(uri, 5383);
                launchIntent(Intent.ACTION_VIEW, youtubeUri, R.string.no_app_found_to_open_url);
                return true;
            }

            // Internal mode: whatever reaches this point loads in the WebView, apart from the two
            // special cases below.
            if (!useExternalHandler) {
                // This asset URL is let through without touching lastLoadedUrl, so a later
                // about:blank still refers to the page before it.
                if ("file:///android_asset/webkit/".equals(urlString)) {
                    return false;
                }

                // Example: after mailto:a@b, lastLoadedUrl is "mailto:a@b", so a following
                // about:blank relaunches the mail intent instead of showing a blank page; if
                // lastLoadedUrl is a web page, that page is loaded again instead.
                if ("about:blank".equalsIgnoreCase(urlString)) {
                    // about:blank right after one of the externally handled schemes
                    Uri lastLoadedUri = Uri.parse(lastLoadedUrl);
                    boolean loadLastUrl = false;
                    if (lastLoadedUri != null) {
                        String lastLoadedUrlScheme = lastLoadedUri.getScheme();
                        if ("mivorio".equals(lastLoadedUrlScheme)
                                || "tel".equals(lastLoadedUrlScheme)
                                || "mailto".equals(lastLoadedUrlScheme)
                                || "geo".equals(lastLoadedUrlScheme)
                                || "market".equals(lastLoadedUrlScheme)
                                || "vnd.youtube".equals(lastLoadedUrlScheme)
                                || "sms".equals(lastLoadedUrlScheme)
                                || "smsto".equals(lastLoadedUrlScheme)) {
                            loadLastUrl = true;
                        }
                    }

                    if (loadLastUrl) {
                        // skip about:blank and handle the URL which came before
                        handleUrlOverride(webView, lastLoadedUri);
                    } else {
                        // handle about:blank normally, by reverting to the last loaded URL
                        webView.loadUrl(lastLoadedUrl);
                    }

                    return true;
                }

                // Recorded before the WebView loads it so a later about:blank can return to this
                // page.
                lastLoadedUrl = urlString;
                return false;
            }

            // External mode: bSuccess stays false only when something in the try block throws an
            // exception other than the ActivityNotFoundException caught around openUrl.
            boolean bSuccess = false;
            Uri intentUri = null;
            String intentUrl = null;

            try {
                // let the WebView load these itself
                if (UriUtils.isWebUri(uri)) {
                    lastLoadedUrl = urlString;
                    return false;
                }

                // Any non-web URI is converted and opened externally; a missing app gives a toast
                // but still counts as success because the launch was attempted.
                intentUri = IntentFactory.toExternalUri(uri);
                intentUrl = intentUri.toString();

                try {
                    IntentLauncher.openUrl(windowContext, intentUrl);
                }
                catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                }
                bSuccess = true;
            }
            catch (Exception e) {
            }

            // The failure toast shows the most specific URI available: the formatted display form
            // for web URIs, the converted URI if conversion finished, otherwise the original.
            if (!bSuccess) {
                if(UriUtils.isWebUri(uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.getDisplayUrl(uri))),
                        Toast.LENGTH_SHORT).show();
                }
                else if (intentUri != null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(intentUri)),
                        Toast.LENGTH_SHORT).show();
                    // When conversion finished, the converted URL rather than the original becomes
                    // lastLoadedUrl.
                    lastLoadedUrl = intentUrl;
                    return true;
                }
                else {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)),
                        Toast.LENGTH_SHORT).show();
                }

                lastLoadedUrl = urlString;
                return true;
            }

            lastLoadedUrl = intentUrl;
            return true;
        }

        /**
         * Records the target before starting, so about:blank replay works even if the start fails;
         * every Exception from startActivity is caught, and a zero resource id shows no toast.
         */
        private boolean launchIntent(String action, Uri uri, int failToastResId) {
            lastLoadedUrl = uri.toString();
            try {
                Intent i = new Intent(action, uri);
                startActivity(i);
                return true;
            } catch (Exception e) {
                if (failToastResId != 0) {
                    Toast.makeText(getApplicationContext(), failToastResId, Toast.LENGTH_SHORT).show();
                }

                return false;
            }
        }

        /**
         * Same pattern for sms and smsto, but the intent is built by IntentLauncher.createIntent
         * from the Uri and scheme, and the failure toast is fixed.
         */
        private boolean launchIntentForUri(Uri uri, String urlScheme) {
            lastLoadedUrl = uri.toString();
            try {
                Intent intent = IntentLauncher.createIntent(uri, urlScheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Defers to the default, so no request is intercepted.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String urlString) {
            return super.shouldInterceptRequest(view, urlString);
        }

        @Override
        public void onLoadResource(WebView webView, String url) {
        }

        /**
         * Clears the loading flag, collapses the refresh view and flushes cookies; clearing
         * history after about:blank keeps Back from stepping onto the blank page left by an error.
         */
        @Override
        public void onPageFinished(WebView webView, String url) {
            pageLoading = false;
            if (refreshItem != null) {
                MenuItemCompat.collapseActionView(refreshItem);
            }

            CookieSyncManager.getInstance().sync();

            if (url.equals("about:blank")) {
                webView.clearHistory();
            }
        }

        /**
         * about:blank is excluded so that after an error blanks the view, currentUrl still names
         * the failed page for retry, refresh and error matching.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }

            // The flag is set before updateRefreshItem; onCreateOptionsMenu checks the same flag
            // in case the menu is created after loading began.
            pageLoading = true;
            updateRefreshItem();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            handleLoadError(view, failingUrl);
        }

        /**
         * Newer overload forwards the request URL to the same error handling as the older one.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            handleLoadError(view, request.getUrl().toString());
        }

        /**
         * Here webView is the activity field, not the view parameter: it is detached from its
         * parent, destroyed and nulled, and returning true tells the system the crash was handled.
         */
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            if (webView != null) {
                if (webView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                webView.destroy();
                webView = null;
            }

            // We handled the crash and released all resources to prevent the app from crash.
            return true;
        }

        /**
         * Only an error whose URL equals currentUrl counts as a main-page failure; subresource
         * errors with other URLs are ignored. The dialog is shown only while the activity is
         * resumed and not finishing.
         */
        private void handleLoadError(final WebView view, String urlString) {
            if (currentUrl != null && currentUrl.equals(urlString)) {
                // we failed for the main content
                // attempt to blank the display
                view.loadUrl("about:blank");

                if (resumed && !isFinishing()) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(Website66893.this);
                    alertDialog.setTitle("No Internet connection");
                    alertDialog.setMessage("Please check your connection and try again.");
                    alertDialog.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry reloads currentUrl, which the about:blank load above did not
                            // overwrite because onPageStarted skips about:blank.
                            if (currentUrl != null) {
                                view.loadUrl(currentUrl);
                            }
                        }
                    });
                    alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.create().show();
                }

            }
        }
    }

    /**
     * Handles database quota requests and geolocation prompts for the WebView.
     */
    final class ChromeClientImpl extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // The quota is set to twice the estimate, e.g. an estimatedSize of 5 MB gives a quota
            // of 10 MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        /**
         * With geolocation off, the origin is denied at once; with both runtime permissions held,
         * it is allowed with retain false, so the WebView asks again next time; otherwise the
         * answer waits for a permission request, sometimes after a rationale dialog.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback pendingCallback) {
            if (geolocationEnabled) {
                if (ContextCompat.checkSelfPermission(Website66893.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(Website66893.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, yay! Do the location-related task you need to do.
                    pendingCallback.invoke(origin, true, false);
                } else {

                    // Stored before any dialog or request, because the answer arrives later in a
                    // dialog listener or in onRequestPermissionsResult.
                    pendingGeoCallback = pendingCallback;
                    pendingGeoOrigin = origin;

                    // permission denied, boo! Disable the functionality that depends on this permission.
                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Website66893.this, Manifest.permission.ACCESS_FINE_LOCATION)
                            || ActivityCompat.shouldShowRequestPermissionRationale(Website66893.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // Show an explanation to the user *asynchronously* -- don't block
                        // this thread waiting for the user's response! After the user
                        // sees the explanation, try again to request the permission.

                        final String message = getString(R.string.location_permission_request);

                        // OK starts the runtime request; Cancel denies the origin at once; any
                        // other button id does nothing.
                        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                switch (which){
                                    case DialogInterface.BUTTON_POSITIVE:
                                        //Yes button clicked
                                        ActivityCompat.requestPermissions(Website66893.this,
                                                locationPermissions,
                                                PERMISSION_REQUEST_ACCESS_SYSTEM_LOCATION);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        //No button clicked
                                        // User declined to use location services
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;

                                    default:
                                        break;
                                }
                            }
                        };
                        // Dismissing the dialog by back or outside touch also denies the origin,
                        // so the WebView callback still gets an answer.
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // User declined to use location services
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };
                        new AlertDialog.Builder(Website66893.this).
                                setMessage(message)
                                .setPositiveButton(android.R.string.ok, listener)
                                .setNegativeButton(android.R.string.cancel, listener)
                                .setOnCancelListener(cancelListener)
                                .create().show();

                    } else {
                        // No explanation needed, we can request the permission.
                        ActivityCompat.requestPermissions(Website66893.this,
                                locationPermissions,
                                PERMISSION_REQUEST_ACCESS_SYSTEM_LOCATION);
                    }
                }
            } else {
                // Geolocation disabled: deny without involving the user.
                pendingCallback.invoke(origin, false, false);
            }
        }
    }

    // callback to invoke when we get the results of request for permissions via the WebView client
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    /**
     * Set together with pendingGeoCallback and cleared together after the callback fires in
     * onRequestPermissionsResult.
     */
    private String pendingGeoOrigin = null;

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * True between onResume and onPause; gates the connection error dialog.
     */
    private boolean resumed;

    /**
     * Last non-blank page that started loading; used by refresh, retry and load error matching.
     */
    private String currentUrl;
    private int lastRequestCode = -1;
    /**
     * Chooses between the two routing modes in handleUrlOverride; starts as false, the internal
     * mode.
     */
    private boolean useExternalHandler = false;
    private boolean pageLoading = false;
    /**
     * Read in onCreate to enable WebView geolocation and in the prompt handler to allow or deny.
     */
    private boolean geolocationEnabled = true;
    /**
     * Drives the built-in zoom, zoom support, overview mode and wide viewport settings in
     * onCreate.
     */
    private boolean zoomEnabled = true;

    /**
     * The expanded action view serves as the loading indicator; onPageFinished collapses it.
     */
    protected final void updateRefreshItem() {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
        }
    }

    /**
     * Looks up a public no-argument WebView method by name at runtime and calls it; a missing
     * method or an access or invocation failure is ignored, and nothing happens when webView is
     * null.
     */
    private void invokeWebViewMethod(String methodName) {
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
     * -1 means not yet resolved; onCreate fills it once per instance.
     */
    int titleId = -1;
            

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Website";
    }



    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Website66893_activity_title);
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent class names come from a string array resource rather than from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return reachabilityChecker.isReachable(this, "material");
    }

    /**
     * Clients and settings are all applied before any loadUrl, so the first navigation already
     * goes through WebViewClientImpl and ChromeClientImpl.
     */
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        // titleId starts at -1 for each instance, so the title id is resolved once per activity
        // instance.
        if (titleId == -1) {
            titleId = ThemeHelper.getTitleId(this);
        }

        
    	setToolbarTitle(R.string.Website66893_activity_title);

        // Creates the CookieSyncManager instance that onResume, onPause and onPageFinished later
        // fetch with getInstance.
        CookieSyncManager.createInstance(this);
        webView = findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClientImpl());

        // Geolocation is only switched on here; when disabled the setting keeps its default.
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new WebViewClientImpl());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The database path is built from the package name, e.g. package p gives
        // /data/data/p/databases/.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // Mixed content mode and third-party cookies are set only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 2 = MIXED_CONTENT_COMPATIBILITY_MODE
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // Plugin state is set only above ECLAIR_MR1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // The on-screen zoom buttons stay hidden even when pinch zoom is enabled.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // A download is handed to an activity as ACTION_VIEW with its URL and MIME type; when no
        // activity matches, the URL is passed to IntentLauncher.openUrl instead.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Context context = webView.getContext();
                    IntentLauncher.openUrl(context, url);
                }
            }
        });

        String navigationPage =  "";
        Intent intent =getIntent();
        if (intent != null) {
            navigationPage = intent.getStringExtra("com.mivorio.dev22397.app142264.NAVIGATION_PAGE");
        }

        if (navigationPage != null && !navigationPage.equals("")) {
            String urlString = "file:///android_asset/Website66893" + navigationPage;
            webView.loadUrl(urlString);
        }
        else {
            // plain vanilla, no navigation instructions
            if (state != null) {
                // Saved state is used only when no navigation extra was given; a fresh start loads
                // the URL from the string resource.
                webView.restoreState(state);
            } else {
                webView.loadUrl(getString(R.string.Website66893_webview_content));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        
    }

    

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }




    /**
     * The menu can be built after a page has started loading, so pageLoading is checked to expand
     * the refresh view at once.
     */
    @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            getMenuInflater().inflate(R.menu.webview_options_menu, menu);
            refreshItem = menu.findItem(R.id.refresh);
            if (pageLoading) {
                updateRefreshItem();
            }
            return super.onCreateOptionsMenu(menu);
        }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * The WebView is resumed and cookie syncing started before resumed is set, which enables the
     * error dialog.
     */
    @Override
    public void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();

        resumed = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Mirrors onResume: the WebView is paused, cookie syncing stopped and the error dialog
     * disabled.
     */
    @Override
    public void onPause() {
        super.onPause();
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();

        resumed = false;
    }

    /**
     * The WebView history is stored in the bundle that onCreate restores when no navigation extra
     * is present.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            webView.saveState(outState);
        }
    }


    @Override
    public void onStop() {
        super.onStop();

        
    }

    /**
     * Back steps through web history first and reaches the superclass only when none is left, e.g.
     * after onPageFinished cleared it on about:blank.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            // let the app intercept the back button if we can go back in web history
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Refresh loads currentUrl rather than calling reload, so after an error it returns to the
     * failed page instead of reloading about:blank; reload is used only before any page has
     * started.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.refresh) {
            if (webView != null) {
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

    /**
     * Only a matching request code with a pending prompt is handled here. An empty result array,
     * as on cancellation, counts as denied; e.g. [GRANTED, DENIED] gives false and [GRANTED,
     * GRANTED] gives true. Clearing the pending fields afterwards keeps a later result from
     * answering the same prompt twice.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                String permissions[], int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_ACCESS_SYSTEM_LOCATION
                    && pendingGeoCallback != null
                    && pendingGeoOrigin != null) {
            // If request is cancelled, the result arrays are empty.
            boolean allGranted = grantResults.length > 0;
            if (grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    allGranted = (grantResult == PackageManager.PERMISSION_GRANTED);
                    if (!allGranted) {
                        break;
                    }
                }
            }

            // report the result to the WebView
            pendingGeoCallback.invoke(pendingGeoOrigin, allGranted, false);
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        } else {
            // Add other 'else if' statements to check for other permission requests you may add in your app
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        
    }

    
}
