/*
 * Hosts one WebView page: it sets up JavaScript, storage, cookies and zoom, then loads a bundled
 * asset page named by an intent extra, restores saved WebView state, or loads a configured start
 * URL. A chrome client answers database quota and geolocation prompts. It bridges geolocation to
 * runtime location permissions through pendingGeoCallback and pendingGeoOrigin, which
 * onRequestPermissionsResult later consumes. A view client keeps currentUrl and isLoading up to
 * date to drive the refresh menu item, replaces a failed main-page load with a blank page and a
 * retry dialog, and sends links with special schemes to other apps. Lifecycle callbacks pause and
 * resume both the WebView and cookie syncing.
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

/**
 * The two inner client classes read and write this activity's fields directly: currentUrl,
 * isLoading, refreshItem, webView and the pending geolocation pair.
 */
public class Website79584 extends MivorioActivity {

    /**
     * Both permissions are requested together under request code 1; onRequestPermissionsResult
     * grants the page location only if every entry comes back granted.
     */
    private static String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Static, so every instance of this activity shares it; only isParentReachable uses it, with
     * the key "material".
     */
    private static ParentChecker appHelper = new ParentChecker();
    WebView webView;
    /**
     * -1 means unset; onCreate fills it from ThemeHelper only while it is still -1.
     */
    int titleId = -1;
    MenuItem refreshItem;
    private int pendingId = -1;
    /**
     * Chooses the branch of handleUrlOverride. When true, non-web links are converted and opened
     * in other apps, and sms links skip their own branch. When false, a navigation to about:blank
     * replays lastUrl.
     */
    private boolean externalLinkMode = false;
    /**
     * Set in onPageStarted and cleared in onPageFinished; onCreateOptionsMenu reads it so that a
     * menu built during a load still shows the loading state.
     */
    private boolean isLoading = false;

    /**
     * When false, the WebView geolocation setting is left untouched and every page prompt is
     * denied without asking the user.
     */
    private boolean geolocationEnabled = true;
    /**
     * One switch for built-in zoom, zoom support, overview mode and wide viewport together; the
     * on-screen zoom buttons stay hidden either way.
     */
    private boolean zoomEnabled = true;

    /**
     * Lets handleLoadError show its retry dialog only while the activity is in the foreground.
     */
    private boolean isResumed;

    /**
     * The last URL other than about:blank whose load started. Refresh and Retry reload this
     * address, because error handling swaps the visible page for about:blank.
     */
    private String currentUrl;
    /**
     * Set when a geolocation prompt has to wait for the system permission dialog.
     * onRequestPermissionsResult routes a result here only if this callback and pendingGeoOrigin
     * are both non-null, then clears both.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    /** Invokes a no-argument WebView method by reflection, ignoring failures. */
    private void callWebViewMethod(String method) {
        // webView is null after onRenderProcessGone destroyed it, and then the lifecycle
        // forwarding does nothing.
        if (this.webView != null) {
            try {
                // The method is looked up by name, so a name WebView lacks throws
                // NoSuchMethodException and is swallowed like the other two failures.
                WebView.class.getMethod(method).invoke(this.webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    /**
     * Loading is shown by expanding the refresh item's action view, and onPageFinished collapses
     * it again. Before onCreateOptionsMenu runs, refreshItem is null and this call does nothing.
     */
    protected final void updateRefreshItem() {
        if (this.refreshItem != null) {
            MenuItemCompat.expandActionView(this.refreshItem);
        }
    }

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Website79584_activity_title);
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
        return appHelper.isReachable(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps a titleId set before onCreate and only falls back to ThemeHelper when none was
        // set.
        if (this.titleId == -1) {
            this.titleId = ThemeHelper.getTitleId(this);
        }
        setToolbarTitle(R.string.Website79584_activity_title);
        // CookieSyncManager.getInstance() throws unless createInstance ran first, and onPause,
        // onResume and onPageFinished all depend on that.
        CookieSyncManager.createInstance(this);
        this.webView = findViewById(R.id.webView1);
        this.webView.setWebChromeClient(new ChromeWebClient());
        // The setting alone does not expose location; each origin still has to pass
        // ChromeWebClient.onGeolocationPermissionsShowPrompt.
        if (this.geolocationEnabled) {
            this.webView.getSettings().setGeolocationEnabled(true);
        }
        this.webView.setWebViewClient(new PageWebViewClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        // Puts web SQL databases under the app's own data directory, built from the package name.
        this.webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.setAcceptFileSchemeCookies(true);
        // The mixed-content and third-party-cookie APIs exist only from Lollipop. Compatibility
        // mode lets some insecure subresources load inside secure pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        // Built-in zoom keeps pinch gestures working, and setDisplayZoomControls(false) hides the
        // on-screen +/- buttons.
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        // Downloads are handed off as an ACTION_VIEW intent carrying the server's MIME type. If no
        // app claims that type, IntentLauncher.openUrl gets the bare URL instead.
        this.webView.setDownloadListener(new DownloadListener() {
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    Website79584.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    IntentLauncher.openUrl(Website79584.this.webView.getContext(), url);
                }
            }
        });
        String action = "";
        Intent intent = getIntent();
        if (intent != null) {
            action = intent.getStringExtra("com.mivorio.dev22397.app142264.NAVIGATION_PAGE");
        }
        String runOnOpenUrl;
        // Saved state is used only when no navigation extra is present; an explicit page is always
        // loaded fresh. The early return skips loadUrl so the restored page and history stay.
        if (action == null || action.equals("")) {
            if (savedInstanceState != null) {
                this.webView.restoreState(savedInstanceState);
                return;
            } else {
                runOnOpenUrl = getString(R.string.Website79584_webview_content);
            }
        } else {
            runOnOpenUrl = "file:///android_asset/Website79584" + action;
        }
        this.webView.loadUrl(runOnOpenUrl);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // The item is cached so page callbacks can expand or collapse it. If a load started before
        // the menu existed, it is expanded right away.
        this.refreshItem = menu.findItem(R.id.refresh);
        if (this.isLoading) {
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
        // Back steps through WebView history first. The default handling runs only for other keys,
        // when the view has been destroyed, or when there is no history left.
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
        if (this.webView != null) {
            // currentUrl is preferred over reload() because after an error the WebView is showing
            // about:blank, and reload() would only reload the blank page.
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
        // Pauses the WebView by reflection and stops background cookie syncing; onResume reverses
        // both and sets isResumed again.
        callWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        this.isResumed = false;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int i = 0;
        // Code 1 is the only code this class requests with. Any other code, or a result that
        // arrives with nothing pending, goes to the superclass.
        if (requestCode != 1 || this.pendingGeoCallback == null || this.pendingGeoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        boolean allow = false;
        // An empty grantResults leaves allow false. Otherwise a single non-granted entry denies:
        // fine granted plus coarse denied gives false.
        if (grantResults.length > 0) {
            allow = true;
            int length = grantResults.length;
            while (i < length) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allow = false;
                    break;
                }
                i++;
            }
        }
        // The third argument, false, means the decision is not retained, so the next request from
        // the same origin prompts again.
        this.pendingGeoCallback.invoke(this.pendingGeoOrigin, allow, false);
        this.pendingGeoCallback = null;
        this.pendingGeoOrigin = null;
    }

    public void onResume() {
        super.onResume();
        callWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        this.isResumed = true;
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.webView != null) {
            // The saved back/forward list is what onCreate restores when it is recreated without a
            // navigation extra.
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
        setContentView((int) R.layout.webview_main);
    }

    /**
     * Answers page storage and location requests for the WebView.
     */
    final class ChromeWebClient extends WebChromeClient {
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size each time a database outgrows its quota; an estimate
            // of 5 MB becomes a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // Three outcomes: the origin is denied when geolocation is off, granted at once when
            // both location permissions are already held, or parked in the pending fields until a
            // dialog answers.
            if (!Website79584.this.geolocationEnabled) {
                callback.invoke(origin, false, false);
            } else if (ContextCompat.checkSelfPermission(Website79584.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Website79584.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                callback.invoke(origin, true, false);
            } else {
                Website79584.this.pendingGeoCallback = callback;
                Website79584.this.pendingGeoOrigin = origin;
                // The explanation dialog appears only when the system asks for a rationale. OK
                // goes on to the permission request, while Cancel or dismissing the dialog denies
                // the origin.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Website79584.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        || ActivityCompat.shouldShowRequestPermissionRationale(Website79584.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    new AlertDialog.Builder(Website79584.this).setMessage(
                            Website79584.this.getString(R.string.location_permission_request))
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            Website79584.this.pendingGeoCallback.invoke(Website79584.this.pendingGeoOrigin, false, false);
                                            break;
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // ActivityCompat.requestPermissions answers later
                                            // through onRequestPermissionsResult, which completes
                                            // the parked callback.
                                            ActivityCompat.requestPermissions(Website79584.this, Website79584.locationPermissions, 1);
                                            return;
                                        default:
                                            break;
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialog, int which) {
                                    Website79584.this.pendingGeoCallback.invoke(Website79584.this.pendingGeoOrigin, false, false);
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public final void onCancel(DialogInterface dialog) {
                                    Website79584.this.pendingGeoCallback.invoke(Website79584.this.pendingGeoOrigin, false, false);
                                }
                            })
                            .create().show();
                } else {
                    ActivityCompat.requestPermissions(Website79584.this, Website79584.locationPermissions, 1);
                }
            }
        }
    }

    /**
     * lastUrl holds the most recent link target this client handled; a later navigation to
     * about:blank uses it to replay that link.
     */
    final class PageWebViewClient extends WebViewClient {
        String lastUrl = "";

        public final void onLoadResource(WebView view, String url) {
        }

        public final void onPageFinished(WebView view, String url) {
            // Clears the loading state, collapses the refresh item, and flushes cookies to storage
            // at the end of each page.
            Website79584.this.isLoading = false;
            if (Website79584.this.refreshItem != null) {
                MenuItemCompat.collapseActionView(Website79584.this.refreshItem);
            }
            CookieSyncManager.getInstance().sync();
            // about:blank is the placeholder loaded after an error. Clearing history keeps Back
            // from landing on it, but it also drops the earlier entries.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is not recorded, so currentUrl still points at the page that failed, and
            // refresh or Retry reload the real address.
            if (!url.equals("about:blank")) {
                Website79584.this.currentUrl = url;
            }
            Website79584.this.isLoading = true;
            Website79584.this.updateRefreshItem();
        }

        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Both error callbacks pass the failing URL to handleLoadError, which ignores failures
            // whose URL differs from currentUrl.
            handleLoadError(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            handleLoadError(view, request.getUrl().toString());
        }

        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Returning true tells WebView that the app handled the renderer loss, so the process
            // survives. The dead view is detached, destroyed and nulled, and the null checks
            // elsewhere then skip it.
            if (Website79584.this.webView != null) {
                if (Website79584.this.webView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) Website79584.this.webView.getParent()).removeView(Website79584.this.webView);
                }
                Website79584.this.webView.destroy();
                Website79584.this.webView = null;
            }
            return true;
        }

        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrlOverride(view, request.getUrl());
        }

        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed without loading anything, and lastUrl records it.
            if (url == null || url.equals("")) {
                this.lastUrl = url;
                return true;
            }
            return handleUrlOverride(view, Uri.parse(url));
        }

        /** Shows a blank page and a retry dialog when the current page fails to load. */
        private void handleLoadError(final WebView view, String failingUrl) {
            // Only a failure of the main page reacts here, judged by an exact match with
            // currentUrl; a failed image or script with another URL changes nothing.
            if (Website79584.this.currentUrl != null && Website79584.this.currentUrl.equals(failingUrl)) {
                view.loadUrl("about:blank");
                // The dialog is skipped while the activity is paused or finishing, and the blank
                // page still replaces the error.
                if (Website79584.this.isResumed && !Website79584.this.isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Website79584.this);
                    builder.setTitle((CharSequence) "No Internet connection");
                    builder.setMessage((CharSequence) "Please check your connection and try again.");
                    builder.setPositiveButton((CharSequence) "Retry", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            if (Website79584.this.currentUrl != null) {
                                // currentUrl is read when Retry is clicked, not when the dialog
                                // was built.
                                view.loadUrl(Website79584.this.currentUrl);
                            }
                        }
                    });
                    builder.setNegativeButton((CharSequence) "Cancel", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }

        /**
         * Returns true when the WebView must not load the link itself, because it was handed off
         * or replayed, and false to let it load. Scheme branches are checked before
         * externalLinkMode, so tel, mailto, geo, market and vnd.youtube links go to other apps in
         * either mode.
         */
        private boolean handleUrlOverride(WebView view, Uri uri) {
            int validAppFound = 0;
            String scheme = uri.getScheme();
            String urlString = uri.toString();
            Uri clickedLink;
            if (UriUtils.isAppUri(uri)) {
                if (!IntentLauncher.openAppUri(Website79584.this, uri)) {
                    Toast.makeText(Website79584.this.getApplicationContext(), Website79584.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.getDisplayUrl(uri)}), Toast.LENGTH_SHORT).show();
                }
                // lastUrl is updated whether or not the app URI could be opened.
                this.lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // The tel URI is rewritten by UriUtils.toDialUri and opened with ACTION_DIAL,
                // which shows the dialer without placing the call.
                startIntentOrToast(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
                return true;
            } else if (!Website79584.this.externalLinkMode && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                openExternalUri(IntentFactory.prepareUri(uri, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                startIntentOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                startIntentOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                startIntentOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                startIntentOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            } else if (Website79584.this.externalLinkMode) {
                String newUrl = null;
                Uri newUri = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        this.lastUrl = urlString;
                        return false;
                    }
                    newUri = IntentFactory.toExternalUri(uri);
                    newUrl = newUri.toString();
                    try {
                        IntentLauncher.openUrl(view.getContext(), newUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(Website79584.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    this.lastUrl = newUrl;
                    return true;
                } catch (Exception e) {
                }
                // Opening the link failed: report which address could not be opened
                Object failedTarget;
                // Reached only when something in the try threw. A web URI is reported in formatted
                // display form. If conversion succeeded, the converted address is reported.
                // Otherwise the original URI is reported.
                if (UriUtils.isWebUri(uri)) {
                    failedTarget = UriUtils.formatForDisplay(UriUtils.getDisplayUrl(uri));
                } else if (newUri != null) {
                    Toast.makeText(Website79584.this.getApplicationContext(), Website79584.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.getDisplayUrl(newUri)}), Toast.LENGTH_SHORT).show();
                    this.lastUrl = newUrl;
                    return true;
                } else {
                    failedTarget = UriUtils.getDisplayUrl(uri);
                }
                Toast.makeText(Website79584.this.getApplicationContext(), Website79584.this.getString(R.string.failed_to_open_url, new Object[]{failedTarget}), Toast.LENGTH_SHORT).show();
                this.lastUrl = urlString;
                return true;
            } else {
                // This exact asset directory URL loads in place and leaves lastUrl unchanged.
                if ("file:///android_asset/webkit/".equals(urlString)) {
                    return false;
                }
                if ("about:blank".equalsIgnoreCase(urlString)) {
                    clickedLink = Uri.parse(this.lastUrl);
                    if (clickedLink != null) {
                        scheme = clickedLink.getScheme();
                        if ("mivorio".equals(scheme) || "tel".equals(scheme)
                                || "mailto".equals(scheme) || "geo".equals(scheme)
                                || "market".equals(scheme) || "vnd.youtube".equals(scheme)
                                || "sms".equals(scheme) || "smsto".equals(scheme)) {
                            validAppFound = 1;
                        }
                    }
                    if (validAppFound != 0) {
                        handleUrlOverride(view, clickedLink);
                    } else {
                        view.loadUrl(this.lastUrl);
                    }
                    return true;
                }
                // Ordinary links are remembered and loaded by the WebView itself.
                this.lastUrl = urlString;
                return false;
            }
        }

        /**
         * lastUrl records the prepared URI before the attempt. Any exception, not only a missing
         * activity, shows the toast, and errorResId 0 suppresses it. Callers here return true
         * whatever this returns.
         */
        private boolean startIntentOrToast(String action, Uri data, int errorResId) {
            this.lastUrl = data.toString();
            try {
                Website79584.this.startActivity(new Intent(action, data));
                return true;
            } catch (Exception e) {
                if (errorResId != 0) {
                    Toast.makeText(Website79584.this.getApplicationContext(), errorResId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * The intent comes from IntentLauncher.createIntent with the link's scheme as logAction. A
         * failure shows the generic no-app toast.
         */
        private boolean openExternalUri(Uri uri, String logAction) {
            this.lastUrl = uri.toString();
            try {
                Website79584.this.startActivity(IntentLauncher.createIntent(uri, logAction));
                return true;
            } catch (Exception e) {
                Toast.makeText(Website79584.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
    }
}
