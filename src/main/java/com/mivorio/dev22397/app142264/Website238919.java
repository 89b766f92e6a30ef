/*
 * Hosts one WebView screen inside the app's activity framework. onCreate configures it for
 * JavaScript, storage, cookies, zoom and geolocation, then picks the first page from an intent
 * extra naming a bundled asset, from saved state, or from a string resource. ChromeClient grows
 * storage quotas and answers geolocation prompts, parking a pending callback that
 * onRequestPermissionsResult completes for request code 1. PageWebViewClient routes navigations
 * through handleUrl, which hands non-web schemes to other apps and records lastUrl, while its page
 * callbacks track currentUrl and the loading flag behind the refresh item. The lifecycle methods
 * pause and resume the WebView and cookie syncing and keep the resumed flag that gates the
 * connection error dialog.
 */
package com.mivorio.dev22397.app142264;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Website238919 extends MivorioActivity {
    /**
     * Created in onCreate and set to null in onRenderProcessGone, which is why the lifecycle, key,
     * save and menu handlers check it for null before use.
     */
    WebView webView;

    /**
     * -1 marks an unresolved id; onCreate resolves it once from ThemeHelper.
     */
    int titleId = -1;

    private int pendingRequestCode = -1;

    /**
     * URL of the last page whose load started, excluding about:blank (see onPageStarted). The
     * refresh item reloads it, and handleLoadError compares failures against it so that only the
     * main page triggers the error dialog.
     */
    private String currentUrl;

    /**
     * Both location permissions are requested together under request code 1, and
     * onRequestPermissionsResult treats the request as granted only when every entry is granted.
     */
    private static String[] permissionNames = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * True between onResume and onPause; handleLoadError shows its dialog only while this is true.
     */
    private boolean resumed;

    /**
     * When true, handleUrl sends non-web links to other apps, and sms/smsto links fall through to
     * that external branch instead of their own case.
     */
    private boolean useExternalHandler = false;

    /**
     * Set in onPageStarted and cleared in onPageFinished; onCreateOptionsMenu reads it so that a
     * menu created mid-load still starts the refresh animation.
     */
    private boolean loading = false;
    MenuItem refreshItem;

    /**
     * Controls both the WebView geolocation setting in onCreate and whether ChromeClient grants or
     * denies prompts.
     */
    private boolean geolocationEnabled = true;
    /**
     * Drives built-in zoom, zoom support, overview mode and wide viewport together in onCreate.
     */
    private boolean zoomEnabled = true;

    /**
     * Held while a permission request or rationale dialog is open, and completed later from
     * onRequestPermissionsResult or the dialog buttons.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    /**
     * Shared by all instances; isParentReachable asks it, with the fixed key "material", whether
     * the parent page can be reached.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    // Calls a no-argument WebView method by reflection, ignoring failures.
    private void invokeWebViewMethod(final String method) {
        if (webView != null) {
            try {
                // getMethod finds only public methods, including inherited ones. Looking them up
                // by name lets one helper serve both onPause and onResume, and a missing method
                // simply leaves the WebView untouched.
                Method pauseMethod = WebView.class.getMethod(method);
                pauseMethod.invoke(webView);
            }
            catch (NoSuchMethodException e) {}
            catch (IllegalAccessException e) {}
            catch (InvocationTargetException e) {}
        }
    }

    /**
     * @param savedInstanceState
     *            Bundle
     */
    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        // Call the superclass implementation.
        super.onCreate (savedInstanceState);
        // -1 means the title id has not been resolved yet.
        if (titleId == -1) {
            Context context = this;
            titleId = ThemeHelper.getTitleId(context);
        }

        setToolbarTitle(R.string.Website238919_activity_title);

        // The CookieSyncManager instance must exist before onPause, onResume and onPageFinished
        // call getInstance on it.
        CookieSyncManager.createInstance(this);
        webView = findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());
        // Geolocation is switched on only when the flag allows it; prompts then reach
        // ChromeClient.onGeolocationPermissionsShowPrompt.
        if (geolocationEnabled)
            webView.getSettings().setGeolocationEnabled(true);
        webView.setWebViewClient(new PageWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Database files go under the app's private data directory, built from the package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // Mixed content mode and third-party cookies need API 21, so they are set only from
        // LOLLIPOP on.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // The plugin state is set only on versions above ECLAIR_MR1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1){
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // The on-screen zoom buttons stay hidden whatever zoomEnabled says, so zooming is by pinch
        // only.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // The WebView does not download files itself. The URL and MIME type are offered to any app
        // that can view them, and when none exists, IntentLauncher.openUrl gets the bare URL.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                //try to find suitable app to handle this URL
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);

                try {
                    startActivity(i);
                }
                catch (ActivityNotFoundException e) {
                    IntentLauncher.openUrl(webView.getContext(), url);
                }
            }
        });

        // Defaults to "" so that a missing intent falls to the later branches. getStringExtra can
        // also return null, which the check below handles.
        String navigationPage = "";
        Intent intent = getIntent();
        if (intent != null)
            navigationPage = intent.getStringExtra("com.mivorio.dev22397.app142264.NAVIGATION_PAGE");

        if (navigationPage != null && !navigationPage.equals("")) {
            String url = "file:///android_asset/" + "Website238919" + navigationPage;
            webView.loadUrl(url);
        }
        else if (savedInstanceState != null) {
            // Saved history is restored only when no page was named, so an explicit navigation
            // wins over restored state.
            webView.restoreState(savedInstanceState);
        } else {
            String url = getString(R.string.Website238919_webview_content);
            webView.loadUrl(url);
        }
    }

    /**
     * @param outState
     *            Bundle
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // saveState writes the back/forward list into the bundle that onCreate restores from.
        if (webView != null)
            webView.saveState(outState);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    /**
     * Returns the array of class names for activities representing pages that can be
     * reached by using the Android "UP" button.
     *
     * @return The array of class names.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Indicates whether the activity is simply a detail page, or whether it presents a summary
     * or list of child pages.
     *
     * @return True if the activity represents a detail page.
     */
    @Override
    protected boolean isDetailActivity() { return false; }

    /**
     * Indicates whether or not a toolbar is required for this activity.
     *
     * @return True if toolbar is required, false otherwise.
     */
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    /**
     * Returns the title of the activity. The value is used in
     * reports treating an activity as a page.
     *
     * @return The activity title.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Website238919_activity_title);
    }

    /**
     * Returns the static text "Website" used for reporting.
     *
     * @return The activity type.
     */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Website";
    }

    /**
     * Expands the refresh item's action view to show progress. It does nothing before the menu
     * exists, a gap onCreateOptionsMenu covers by checking loading.
     */
    protected final void startRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        // The page client keeps this reference to expand and collapse the refresh view as pages
        // start and finish.
        refreshItem = menu.findItem(R.id.refresh);
        if (loading) {
            startRefreshAnimation();
        }

        return super.onCreateOptionsMenu (menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Called when the activity is about to be torn down.
     */
    @Override
    public void onDestroy ()
    {
        // Call the superclass implementation.
        super.onDestroy ();
    }

    /**
     * @param keyCode
     *            int
     * @param event
     *            KeyEvent
     *
     * @return Boolean
     */
    @SuppressLint("NewApi")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's own history; only when there is nothing to go back to
        // does the key reach the superclass, which may leave the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * @param item
     *            MenuItem
     *
     * @return Boolean
     */
    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        // Refresh loads currentUrl rather than calling reload(). After a connection error the
        // WebView shows about:blank, which onPageStarted never stores in currentUrl, so this
        // re-requests the failed page instead of reloading the blank one.
        switch (item.getItemId ())
        {
            case R.id.refresh:
                if (webView != null) {
                    if (currentUrl != null) {
                        webView.loadUrl(currentUrl);
                    }
                    else {
                        webView.reload();
                    }
                }
                return true;
        }

        return super.onOptionsItemSelected (item);
    }

    /**
     * Called when the activity is pausing in preparation for another activity coming to the
     * foreground.
     */
    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        super.onPause();

        // The superclass pauses first, then the WebView, then cookie syncing stops; resumed turns
        // false last, so load errors after this point no longer open dialogs.
        invokeWebViewMethod("onPause");

        CookieSyncManager.getInstance().stopSync();

        resumed = false;
    }

    /**
     * Receives the result of your permission request.
     *
     * @param requestCode
     *            The request code passed in ActivityCompat.requestPermissions(android.app.Activity, String[], int).
     * @param permissions
     *            The requested permissions. Never null.
     * @param grantResults
     *            The grant results for the corresponding permissions which is either PERMISSION_GRANTED or PERMISSION_DENIED. Never
     *            null.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 with a parked geolocation callback is handled here; every other
        // result goes to the superclass.
        if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {

            boolean granted = false;
            // An empty result array, as when the request is interrupted, leaves granted false. For
            // example, [GRANTED, DENIED] breaks at index 1 and denies, while [GRANTED, GRANTED]
            // allows.
            if (grantResults.length > 0) {
                granted = true;
                for (int i=0; i<grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            }
            // The third argument false tells WebView not to remember the decision, so the origin
            // is asked again on its next request.
            pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
            // Clearing both fields stops a later result with code 1 from reusing a callback that
            // has already been answered.
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Called each time the activity is started or the user returns from some other activity.
     */
    @SuppressLint("NewApi")
    @Override
    public void onResume ()
    {
        super.onResume ();

        invokeWebViewMethod("onResume");

        // Cookie syncing restarts here and is stopped again in onPause, so it runs only while the
        // activity is in the foreground.
        CookieSyncManager.getInstance().startSync();

        resumed = true;
    }

    @Override
    public void onStart ()
    {
        // Call the superclass implementation.
        super.onStart ();

    }

    @Override
    public void onStop ()
    {
        // Call the superclass implementation.
        super.onStop ();

    }

    /**
     * Answers WebView storage quota and geolocation prompts on behalf of the activity, using its
     * flags and permission state.
     */
    final class ChromeClient extends WebChromeClient {

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                                            long currentQuota, long estimatedSize,
                                            long totalUsedQuota,
                                            WebStorage.QuotaUpdater quotaUpdater) {
            // Each quota overflow grants twice the estimated size; for example, an estimate of 5
            // MB yields a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                Context context = Website238919.this;
                // Both location permissions must already be granted for the origin to be allowed
                // at once, without remembering the decision.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                } else {
                    // Parking the callback and origin lets the asynchronous permission result or
                    // dialog answer this prompt later.
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;

                    // When the system wants no rationale for either permission, the request goes
                    // out directly; otherwise an explanation dialog comes first, and OK issues the
                    // same request.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(Website238919.this, Manifest.permission.ACCESS_FINE_LOCATION)
                            && !ActivityCompat.shouldShowRequestPermissionRationale(Website238919.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        ActivityCompat.requestPermissions(Website238919.this, permissionNames, 1);
                    } else {

                        String message = getString(R.string.location_permission_request);
                        // One listener serves both buttons and tells them apart by whichButton:
                        // positive requests the permissions, negative denies the origin.
                        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                switch (whichButton) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Website238919.this, permissionNames, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        new android.support.v7.app.AlertDialog.Builder(Website238919.this)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, okListener)
                                .setNegativeButton(android.R.string.cancel, okListener)
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    // Dismissing the dialog with back or an outside tap denies the
                                    // origin, just like Cancel.
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                    }
                                })
                                .create()
                                .show();
                    }
                }
            } else {
                // With geolocation disabled every origin is denied, and the denial is not
                // remembered.
                callback.invoke(origin, false, false);
            }
        }
    }

    /**
     * Decides which navigations the WebView loads itself and which go to other apps, tracks the
     * current and last URLs, and turns main-page load errors into a retry dialog.
     */
    final class PageWebViewClient extends WebViewClient {

        /**
         * Last URL this client handled or handed to another app. The about:blank branch of
         * handleUrl uses it to repeat that action.
         */
        String lastUrl = "";

        /**
         * Acts only when the failure is for currentUrl, so errors for other URLs are ignored. The
         * page is swapped for about:blank, which onPageStarted does not record and whose finish
         * clears history, and a dialog then offers to retry currentUrl.
         */
        private void handleLoadError(final WebView view, final String failingUrl) {
            //reload last URL on connection failure
            if (currentUrl != null && currentUrl.equals(failingUrl)) {
                view.loadUrl("about:blank");

                //exit if we are not resumed or activity is finishing
                if (!resumed || isFinishing())
                    return;

                android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(Website238919.this);
                alertDialogBuilder.setTitle("No Internet connection");
                alertDialogBuilder.setMessage("Please check your connection and try again.");

                alertDialogBuilder.setPositiveButton("Retry",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // currentUrl is read when Retry is clicked, not when the dialog is
                                // built.
                                if (currentUrl != null) {
                                    view.loadUrl(currentUrl);
                                }
                            }
                        });

                alertDialogBuilder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                alertDialogBuilder.create().show();
            }
        }

        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
            // Older callback for main-frame errors; both overloads share handleLoadError.
            handleLoadError(view, failingUrl);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error) {
            int errorCode = error.getErrorCode();
            // This overload also reports subresource failures, and the currentUrl comparison in
            // handleLoadError filters them out.
            handleLoadError(view, request.getUrl().toString());
        }

        @Override
        public boolean onRenderProcessGone(WebView view,
                                           RenderProcessGoneDetail detail) {
            // The crashed WebView is detached from its layout and destroyed. Returning true tells
            // the system the crash was handled, so the app process keeps running.
            if (webView != null) {
                if (webView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                webView.destroy();
                webView = null;
            }
            return true;
        }

        private boolean openExternalUri(Uri external, String scheme) {
            // lastUrl is recorded before launching so that a later about:blank can replay the
            // hand-off. Any launch failure shows a toast and returns false.
            lastUrl = external.toString();
            try {
                Intent i = IntentLauncher.createIntent(external, scheme);
                startActivity(i);
                return true;
            }
            catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }

            return false;
        }

        /**
         * Returns true when the WebView must not load the URL itself and false when it should. The
         * checks run in a fixed order: app URIs, then specific schemes, then the external handler,
         * then the asset root, then about:blank, and finally plain loading.
         */
        private boolean handleUrl(WebView webView, Uri url) {
            String scheme = url.getScheme();
            String urlString = url.toString();

            // App URIs are always consumed; when IntentLauncher cannot open one, a toast shows its
            // display form.
            if (UriUtils.isAppUri(url)) {
                if (!IntentLauncher.openAppUri(Website238919.this, url)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(url)), Toast.LENGTH_SHORT).show();
                }

                lastUrl = url.toString();
                return true;
            }

            // tel links are turned into dial URIs; ACTION_DIAL opens the dialer with the number
            // filled in but does not place the call.
            if ("tel".equals(scheme)) {
                //open dialer
                Uri intentUri = IntentFactory.prepareUri(UriUtils.toDialUri(url), 5432);
                startIntentAction(Intent.ACTION_DIAL, intentUri, R.string.dialer_not_available);
                return true;
            }
            else if (!useExternalHandler && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                //open sms message
                Uri smsUri = IntentFactory.prepareUri(url, 5432);
                openExternalUri(smsUri, scheme);
                return true;
            }
            else if ("mailto".equals(scheme)) {
                //open mail
                Uri mailUri = IntentFactory.prepareUri(url, 5418);
                startIntentAction(Intent.ACTION_VIEW, mailUri, R.string.no_email_clients_configured);
                return true;
            }
            else if ("geo".equals(scheme)) {
                //open maps
                Uri uri = IntentFactory.prepareUri(url, 5418);
                startIntentAction(Intent.ACTION_VIEW, uri, R.string.no_app_found_to_open_map_location);
                return true;
            }
            else if ("market".equals(scheme)) {
                //open market
                Uri uri = IntentFactory.prepareUri(url, 5432);
                startIntentAction(Intent.ACTION_VIEW, uri, R.string.no_app_found_to_open_market_link);
                return true;
            }
            else if ("vnd.youtube".equals(scheme)) {
                //open youtube app
                Uri uri = IntentFactory.prepareUri(url, 5383);
                startIntentAction(Intent.ACTION_VIEW, uri, R.string.no_app_found_to_open_url);
                return true;
            }
            else if (useExternalHandler) {
                Uri externalUri = null;
                String strURL = null;
                try {
                    //try to find suitable app to handle this URL
                    if (UriUtils.isWebUri(url)) {
                        lastUrl = urlString;
                        return false;
                    }

                    externalUri = IntentFactory.toExternalUri(url);
                    strURL=externalUri.toString();
                    try {IntentLauncher.openUrl(webView.getContext(), strURL);}
                    catch (ActivityNotFoundException e){Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();}

                    lastUrl = strURL;
                }
                catch (Exception e) {
                    if (UriUtils.isWebUri(url)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.getDisplayUrl(url))), Toast.LENGTH_SHORT).show();
                    }
                    else if (externalUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(externalUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = strURL;
                        return true;
                    }
                    else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(url)), Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = urlString;
                }

                return true;
            }

            else if ("file:///android_asset/webkit/".equals(urlString)) {
                return false;
            }

            // A blank page re-handles the last URL
            else if ("about:blank".equalsIgnoreCase(urlString)) {
                boolean handled = false;
                Uri lastURI = Uri.parse(lastUrl);
                if (lastURI != null) {
                    String uriScheme = lastURI.getScheme();
                    handled = ("mivorio".equals(uriScheme) ||
                            "tel".equals(uriScheme) ||
                            "mailto".equals(uriScheme) ||
                            "geo".equals(uriScheme) ||
                            "market".equals(uriScheme) ||
                            "vnd.youtube".equals(uriScheme) ||
                            "sms".equals(uriScheme) ||
                            "smsto".equals(uriScheme)
                    );
                }

                if (handled) {
                    handleUrl(webView, lastURI);
                }
                else {
                    webView.loadUrl(lastUrl);
                }
                return true;
            }
            // Any remaining URL is recorded and left for the WebView to load.
            lastUrl = urlString;
            return false;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            Uri url = request.getUrl();
            // Newer overload; it passes the request's URI straight to handleUrl.
            return handleUrl(webView, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // A null or empty URL is consumed so nothing loads, and lastUrl takes that same value.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }
            return handleUrl(webView, Uri.parse(url));
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            // Clearing loading and collapsing the refresh view undoes onPageStarted, and sync
            // flushes cookies from this page load to storage.
            loading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            CookieSyncManager.getInstance().sync();

            // If we are clearing the blank page, clear the history as well
            if (url.equals("about:blank"))
                webView.clearHistory();
        }

        /**
         * Records lastUrl before launching. An errorMessage of 0 fails silently; otherwise the
         * resource is shown as a toast. Returns false on failure, a value the callers in handleUrl
         * do not check.
         */
        private boolean startIntentAction(String action, Uri uri, int errorMessage) {
            lastUrl = uri.toString();
            try {
                Intent i = new Intent(action, uri);
                startActivity(i);
                return true;
            }
            catch (Exception e) {
                if (errorMessage != 0)
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        @Override
        public android.webkit.WebResourceResponse shouldInterceptRequest (WebView view, String url){
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onLoadResource (WebView view, String url) {

        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            // about:blank is excluded so that the error page never replaces the URL that refresh
            // and retry should load. Every start, blank or not, sets loading and starts the
            // refresh animation.
            if (!url.equals("about:blank"))
                currentUrl = url;
            loading = true;
            startRefreshAnimation();
        }
    }

}
