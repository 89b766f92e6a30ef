/*
 * An activity that shows one WebView and loads either a bundled asset page named by an intent
 * extra or a configured start URL. PageClient decides for each link whether the WebView loads it
 * or another app gets it through an intent, with a toast when no app can. ChromeClient answers
 * location prompts and keeps the pending callback and origin in activity fields until a permission
 * result or a dialog settles them. The clients and the activity share currentUrl, loading, resumed
 * and refreshItem, so the refresh action, error dialog and progress item follow each page load.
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

public class Website66894 extends MivorioActivity {
    /**
     * Answers the page's storage-quota and location-access requests on behalf of the WebView.
     */
    final class ChromeClient extends WebChromeClient {
        private ChromeClient() {
        }
        
        /**
         * Package-visible constructor that ignores its byte and delegates to the private
         * no-argument one.
         */
        ChromeClient(byte b) {
            this();
        }
        
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size each time the quota is exceeded, ignoring the other
            // arguments; an estimate of 5 MB yields a 10 MB quota.
            quotaUpdater.updateQuota(2 * estimatedDatabaseSize);
        }
    
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (Website66894.this.geolocationEnabled) {
                // Both fine and coarse location must already be granted to allow the origin at
                // once; the last argument false means the WebView does not remember the decision.
                if (ContextCompat.checkSelfPermission(Website66894.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Website66894.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                } else {
                    // Kept in activity fields because the answer comes later, in
                    // onRequestPermissionsResult or a dialog listener; a second prompt before then
                    // overwrites the first.
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;
                    // When the system asks for no rationale for either permission, the request
                    // goes straight out; request code 1 is the one onRequestPermissionsResult
                    // checks for.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(Website66894.this, Manifest.permission.ACCESS_FINE_LOCATION) && !ActivityCompat.shouldShowRequestPermissionRationale(Website66894.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        ActivityCompat.requestPermissions(Website66894.this, locationPermissions, 1);
                    } else {
                        // A rationale is wanted, so an explanation dialog comes first and the
                        // system request is made only after OK.
                        String msg = Website66894.this.getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Cancel denies the stored origin without requesting any
                                        // permission.
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Website66894.this, locationPermissions, 1);
                                        break;
                                }
                            }
                        };
                        // Dismissing the dialog by back or an outside touch also denies, so a
                        // dismissed dialog still gives the page an answer.
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };
                        // Both buttons share one listener, which tells them apart by the which
                        // argument.
                        new AlertDialog.Builder(Website66894.this).setMessage(msg).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
                    }
                }
            } else {
                callback.invoke(origin, false, false);
            }
        }
    }

    /**
     * Routes every navigation either into the WebView or out to another app, records the last URL
     * it handled, and reports page start, finish and load errors back to the activity.
     */
    final class PageClient extends WebViewClient {
        /**
         * Last URL seen by the routing code, including ones sent to other apps; read when
         * navigation lands on about:blank so that URL can be handled again.
         */
        String lastUrl = "";

        private PageClient() {
        }

        PageClient(byte b) {
            this();
        }

        /**
         * Reacts only when the failed URL is the main page in currentUrl, so a failed image or
         * script does nothing; the error page is replaced by a blank one and, while the activity
         * is in the foreground, a Retry dialog is offered.
         */
        private void showNetworkErrorDialog(final WebView webView, String failedUrl) {
            if (Website66894.this.currentUrl != null && Website66894.this.currentUrl.equals(failedUrl)) {
                // The blank page leaves currentUrl alone in onPageStarted, and onPageFinished
                // clears history for it, so back does not return to the failed load.
                webView.loadUrl("about:blank");
                // resumed is set in onResume and cleared in onPause, so no dialog is built for a
                // paused or finishing activity.
                if (Website66894.this.resumed && !Website66894.this.isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Website66894.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            // Retry reads currentUrl when clicked, not when the dialog was built.
                            if (Website66894.this.currentUrl != null) {
                                webView.loadUrl(Website66894.this.currentUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }

        /**
         * Starts an activity for the action and URI and returns whether it started; any exception
         * becomes a toast unless toastResID is 0. lastUrl is set before trying, so a failed launch
         * is still remembered. Callers ignore the result.
         */
        private boolean launchIntentOrToast(String intentName, Uri uri, int toastResID) {
            this.lastUrl = uri.toString();
            try {
                Website66894.this.startActivity(new Intent(intentName, uri));
                return true;
            } catch (Exception e) {
                if (toastResID != 0) {
                    Toast.makeText(Website66894.this.getApplicationContext(), toastResID, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Like launchIntentOrToast, but the intent comes from IntentLauncher.createIntent for the
         * scheme, and a failure always shows the generic toast.
         */
        private boolean launchIntentForUri(Uri uri, String scheme) {
            this.lastUrl = uri.toString();
            try {
                Website66894.this.startActivity(IntentLauncher.createIntent(uri, scheme));
                return true;
            } catch (Exception e) {
                Toast.makeText(Website66894.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Shared by both shouldOverrideUrlLoading overloads; true means the WebView must not load
         * the URI itself. Checks run in order: app URIs, tel, sms and smsto, mailto, geo, market,
         * vnd.youtube, then the externalSchemesOnly path or the default path.
         */
        private boolean handleUrlLoading(WebView view, Uri uri) {
            // Read only in the about:blank branch below.
            boolean knownScheme = false;
            String scheme = uri.getScheme();
            String uriString = uri.toString();
            // App URIs are always consumed; a failed open shows a toast with the display form of
            // the URL, and lastUrl is set either way.
            if (UriUtils.isAppUri(uri)) {
                if (!IntentLauncher.openAppUri(Website66894.this, uri)) {
                    Toast.makeText(Website66894.this.getApplicationContext(), Website66894.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.getDisplayUrl(uri)}), Toast.LENGTH_SHORT).show();
                }
                this.lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // ACTION_DIAL opens the dialer with the converted number and places no call.
                launchIntentOrToast(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
                return true;
            } else {
                // With externalSchemesOnly set, SMS links skip this branch and go to the external
                // path below.
                if (!Website66894.this.externalSchemesOnly && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                    launchIntentForUri(IntentFactory.prepareUri(uri, 5432), scheme);
                    return true;
                }
                if ("mailto".equals(scheme)) {
                    launchIntentOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                    return true;
                }
                if ("geo".equals(scheme)) {
                    launchIntentOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                    return true;
                }
                if ("market".equals(scheme)) {
                    launchIntentOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                    return true;
                }
                if ("vnd.youtube".equals(scheme)) {
                    launchIntentOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                    return true;
                }
                // Web URIs still load in the WebView; anything else is converted by toExternalUri
                // and opened outside, and lastUrl becomes the converted URL.
                if (Website66894.this.externalSchemesOnly) {
                    String newUrl = null;
                    Uri intentUri = null;
                    try {
                        if (UriUtils.isWebUri(uri)) {
                            this.lastUrl = uriString;
                            return false;
                        }
                        intentUri = IntentFactory.toExternalUri(uri);
                        newUrl = intentUri.toString();
                        try {
                            // A missing handler only shows a toast; the link is still consumed.
                            IntentLauncher.openUrl(view.getContext(), newUrl);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(Website66894.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        this.lastUrl = newUrl;
                        return true;
                    } catch (Exception e) {
                        if (UriUtils.isWebUri(uri)) {
                            Toast.makeText(Website66894.this.getApplicationContext(), Website66894.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.formatForDisplay(UriUtils.getDisplayUrl(uri))}), Toast.LENGTH_SHORT).show();
                        } else if (intentUri != null) {
                            Toast.makeText(Website66894.this.getApplicationContext(), Website66894.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.getDisplayUrl(intentUri)}), Toast.LENGTH_SHORT).show();
                            this.lastUrl = newUrl;
                            return true;
                        } else {
                            Toast.makeText(Website66894.this.getApplicationContext(), Website66894.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.getDisplayUrl(uri)}), Toast.LENGTH_SHORT).show();
                        }
                        this.lastUrl = uriString;
                        return true;
                    }
                } else if ("file:///android_asset/webkit/".equals(uriString)) {
                    return false;
                } else {
                    if ("about:blank".equalsIgnoreCase(uriString)) {
                        // Going back to a blank page: re-handle the last URL if it used an external scheme, else reload it
                        uri = Uri.parse(this.lastUrl);
                        if (uri == null) {
                            view.loadUrl(this.lastUrl);
                        } else {
                            String lastScheme = uri.getScheme();
                            // The same schemes the routing above sends to other apps; with lastUrl
                            // "tel:123", reaching about:blank opens the dialer again instead of
                            // loading the blank page.
                            if ("mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
                                knownScheme = true;
                            }
                            if (knownScheme) {
                                handleUrlLoading(view, uri);
                            } else {
                                view.loadUrl(this.lastUrl);
                            }
                        }
                        // The blank page itself is always consumed in this branch.
                        return true;
                    }
                    // Ordinary URLs are recorded and loaded by the WebView.
                    this.lastUrl = uriString;
                    return false;
                }
            }
        }

        public void onLoadResource(WebView view, String url) {
        }

        /**
         * Clears the loading flag and collapses the refresh item, syncs cookies to storage, and
         * when the blank page from showNetworkErrorDialog finishes, clears history.
         */
        public void onPageFinished(WebView view, String url) {
            Website66894.this.loading = false;
            if (Website66894.this.refreshItem != null) {
                MenuItemCompat.collapseActionView(Website66894.this.refreshItem);
            }
            CookieSyncManager.getInstance().sync();
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        /**
         * about:blank never replaces currentUrl, so refresh and Retry still target the failed
         * page; loading is set and the refresh item expanded for the menu.
         */
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!url.equals("about:blank")) {
                Website66894.this.currentUrl = url;
            }
            Website66894.this.loading = true;
            Website66894.this.updateRefreshItem();
        }

        /**
         * Older overload; sends the failing URL to the dialog check.
         */
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showNetworkErrorDialog(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            showNetworkErrorDialog(view, request.getUrl().toString());
        }

        /**
         * When the renderer is gone the WebView is detached, destroyed and nulled, and true tells
         * the system the app has handled it; the other members that use webView check it for null.
         */
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            if (Website66894.this.webView != null) {
                if (Website66894.this.webView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) Website66894.this.webView.getParent()).removeView(Website66894.this.webView);
                }
                Website66894.this.webView.destroy();
                Website66894.this.webView = null;
            }
            return true;
        }

        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Newer overload passes the request URI straight to the shared routing.
            return handleUrlLoading(view, request.getUrl());
        }

        /**
         * Older overload; a null or empty URL is consumed without loading and still recorded in
         * lastUrl.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null && !url.equals("")) {
                return handleUrlLoading(view, Uri.parse(url));
            }
            this.lastUrl = url;
            return true;
        }
    }

    /**
     * Shared checker used by isParentReachable.
     */
    private static MivorioActivity.ParentChecker parentHelper = new MivorioActivity.ParentChecker();

    /**
     * Requested together under request code 1.
     */
    private static String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Selects the external-scheme path in handleUrlLoading; no code in this class assigns it, so
     * the default path applies.
     */
    private boolean externalSchemesOnly = false;
    WebView webView;
    /**
     * Last main-page URL other than about:blank; the target of refresh and Retry.
     */
    private String currentUrl;
    /**
     * True between onPageStarted and onPageFinished; lets onCreateOptionsMenu show progress when
     * the menu is built during a load.
     */
    private boolean loading = false;
    private boolean geolocationEnabled = true;
    /**
     * Null until the options menu is inflated; every use checks for null.
     */
    MenuItem refreshItem;
    private boolean resumed;
    int titleId = -1;
    private int pendingCode = -1;
    private boolean zoomEnabled = true;
    /**
     * Set with pendingGeoOrigin when a location request is pending and cleared once
     * onRequestPermissionsResult answers.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    // Calls a no-argument WebView method by reflection, ignoring failures
    private void callWebViewMethod(String name) {
        if (this.webView != null) {
            try {
                WebView.class.getMethod(name, new Class[0]).invoke(this.webView, new Object[0]);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    // Checks that a page path has no parent-directory segments, so it stays inside the asset folder
    private static boolean isAssetPagePath(String page) {
        // Percent-escapes are decoded and backslashes treated as slashes before splitting, so
        // "/a/%2E%2E/b" becomes "/a/../b", yields a ".." segment and is rejected.
        String decoded = Uri.decode(page).replace('\\', '/');
        for (String segment : decoded.split("/")) {
            if ("..".equals(segment)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Expands the refresh item's action view as a progress indicator while a page loads;
     * onPageFinished collapses it.
     */
    protected final void updateRefreshItem() {
        if (this.refreshItem != null) {
            MenuItemCompat.expandActionView(this.refreshItem);
        }
    }

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Website66894_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Website";
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean isParentReachable() {
        return parentHelper.isReachable(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 marks the title as not yet looked up, so the lookup runs once.
        if (this.titleId == -1) {
            this.titleId = ThemeHelper.getTitleId(this);
        }
        setToolbarTitle(R.string.Website66894_activity_title);
        // The cookie sync instance has to exist before getInstance is called in onPause, onResume
        // and onPageFinished.
        CookieSyncManager.createInstance(this);
        this.webView = findViewById(R.id.webView1);
        // Both clients are installed before the first loadUrl, so routing applies to the first
        // page too.
        this.webView.setWebChromeClient(new ChromeClient());
        if (this.geolocationEnabled) {
            this.webView.getSettings().setGeolocationEnabled(true);
        }
        this.webView.setWebViewClient(new PageClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        this.webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance();
        CookieManager.setAcceptFileSchemeCookies(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        // Downloads go to an app that can view the URL as the given MIME type; if none exists, the
        // URL is opened through IntentLauncher.
        this.webView.setDownloadListener(new DownloadListener() {
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    Website66894.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    IntentLauncher.openUrl(Website66894.this.webView.getContext(), url);
                }
            }
        });
        String strPage = "";
        Intent intent = getIntent();
        if (intent != null) {
            strPage = intent.getStringExtra("com.mivorio.dev22397.app142264.NAVIGATION_PAGE");
        }
        if (strPage == null || strPage.equals("") || !isAssetPagePath(strPage)) {
            if (savedInstanceState != null) {
                this.webView.restoreState(savedInstanceState);
            } else {
                this.webView.loadUrl(getString(R.string.Website66894_webview_content));
            }
        } else {
            // The extra is appended with no separator, so it needs a leading slash to land inside
            // the folder.
            this.webView.loadUrl("file:///android_asset/Website66894" + strPage);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        this.refreshItem = menu.findItem(R.id.refresh);
        // A load may already be under way when the menu is built, so progress is shown at once.
        if (this.loading) {
            updateRefreshItem();
        }
        return super.onCreateOptionsMenu(menu);
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history while there is any; otherwise the key gets default
        // handling.
        if (keyCode != KeyEvent.KEYCODE_BACK || this.webView == null || !this.webView.canGoBack()) {
            return super.onKeyDown(keyCode, event);
        }
        this.webView.goBack();
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.refresh) {
            return super.onOptionsItemSelected(item);
        }
        // Refresh loads currentUrl instead of the WebView's own page, so after an error it retries
        // the failed URL rather than the blank page; reload is used only when no URL has started
        // yet.
        if (this.webView != null) {
            if (this.currentUrl != null) {
                this.webView.loadUrl(this.currentUrl);
            } else {
                this.webView.reload();
            }
        }
        return true;
    }

    public void onPause() {
        super.onPause();
        // Pauses the WebView, stops cookie syncing, and clears resumed so the error dialog is not
        // shown while in the background.
        callWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        this.resumed = false;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles only the location request it made and only while a callback is pending; anything
        // else goes to the superclass.
        if (requestCode != 1 || this.pendingGeoCallback == null || this.pendingGeoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty result, as for an interrupted request, means denied; otherwise every entry must
        // be 0, so [0, -1] gives false.
        boolean allGranted = grantResults.length > 0;
        if (grantResults.length > 0) {
            for (int i : grantResults) {
                if (i != 0) {
                    allGranted = false;
                    break;
                }
            }
        }
        // The page is answered once, then the pending fields are cleared so a later result cannot
        // reuse them.
        this.pendingGeoCallback.invoke(this.pendingGeoOrigin, allGranted, false);
        this.pendingGeoCallback = null;
        this.pendingGeoOrigin = null;
    }

    public void onResume() {
        super.onResume();
        callWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        this.resumed = true;
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.webView != null) {
            // Saves WebView history into the bundle so onCreate can restore it when no asset page
            // is requested.
            this.webView.saveState(outState);
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    protected void setContentView() {
        // The layout must contain webView1, which onCreate looks up.
        setContentView(R.layout.webview_main);
    }
}
