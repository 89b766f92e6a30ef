/*
 * Hosts a WebView screen that loads either a default page from the string table or a bundled asset
 * page named by an intent extra, and routes link taps, downloads, load errors and location
 * prompts. onCreate configures the WebView and installs ChromeClient and PageClient. PageClient's
 * page callbacks keep the shared currentUrl and isLoading fields up to date, and the refresh menu
 * item and the error dialog read them. Link navigation goes through handleUrlOverride, which hands
 * non-web schemes to other apps and records each handled URL in lastUrl so that a later
 * about:blank navigation can replay it. A location request keeps the WebView callback and origin
 * in geoCallback and geoOrigin until onRequestPermissionsResult answers it.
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
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class Website148253 extends MivorioActivity {

    /**
     * Assigned in onCreate and set back to null by onRenderProcessGone, which is why most later
     * uses check it for null first.
     */
    WebView webView;

    /**
     * Stays null until onCreateOptionsMenu runs, so setRefreshLoading and onPageFinished check it
     * before expanding or collapsing its action view.
     */
    MenuItem refreshItem;

    /**
     * Both location permissions are requested together under REQUEST_LOCATION_PERMISSION, and a
     * grant counts only if every entry is granted.
     */
    private static String[] locationPermissions = new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION , android.Manifest.permission.ACCESS_COARSE_LOCATION };

    private static MivorioActivity.ParentChecker mivorioHelper = new MivorioActivity.ParentChecker();

    int titleId = -1;

    /**
     * Holds the last URL whose load started, excluding about:blank. Refresh, the Retry button and
     * the error filter in handleLoadError all read it.
     */
    private String currentUrl;

    /**
     * True between onResume and onPause. handleLoadError uses it so the connection dialog is never
     * shown while the screen is paused.
     */
    private boolean isResumed;

    private int lastState = -1;

    /**
     * When true, sms and smsto links skip their own branch, and every URI not matched by an
     * earlier scheme check goes through the external-open branch of handleUrlOverride.
     */
    private boolean useNativeOpener = false;

    /**
     * Set by onPageStarted and cleared by onPageFinished. onCreateOptionsMenu reads it so that a
     * menu created mid-load still shows the loading state.
     */
    private boolean isLoading = false;

    /**
     * Controls both the WebView geolocation setting in onCreate and whether ChromeClient grants
     * location prompts at all.
     */
    private boolean geolocationEnabled = true;

    /**
     * Drives the four zoom and viewport settings in onCreate.
     */
    private boolean zoomEnabled = true;

    /**
     * Holds the pending WebView location answer. It is filled only when a runtime permission
     * request is needed, and cleared once onRequestPermissionsResult answers it.
     */
    private GeolocationPermissions.Callback geoCallback = null;

    private String geoOrigin = null;

    private static boolean isAssetPageUrl(String url) {
        List<String> segments = Uri.parse(url).getPathSegments();
        if (segments.isEmpty() || !"android_asset".equals(segments.get(0))) {
            return false;
        }
        for (String segment : segments) {
            if ("..".equals(segment) || segment.indexOf('/') >= 0 || segment.indexOf('\\') >= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Looks up a public no-argument WebView method by name through reflection and calls it on
     * webView. A missing method or a failed call is swallowed, and nothing happens when webView is
     * null. onPause and onResume use it.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            } catch (NoSuchMethodException e) {
                // method not available on this platform version
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    /**
     * Expands the refresh item's action view as the loading indicator; onPageFinished collapses it
     * again.
     */
    protected final void setRefreshLoading() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Website148253_activity_title);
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
        // Delegates to the shared static helper, passing the fixed key "material".
        return mivorioHelper.isReachable(this, "material");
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

        // -1 means no title id has been set yet; it is replaced by the screen's title id.
        if (this.titleId == -1) {
            this.titleId = ThemeHelper.getTitleId(this);
        }

        setToolbarTitle(R.string.Website148253_activity_title);

        // Must run before onResume, onPause and onPageFinished call
        // CookieSyncManager.getInstance(), which needs an instance to exist.
        CookieSyncManager.createInstance(this);

        webView = findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new PageClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Puts the web database inside the app's own data directory; for a package named
        // com.example.app this gives /data/data/com.example.app/databases/.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        android.webkit.CookieManager.getInstance().setAcceptCookie(true);

        CookieManager.getInstance();
        CookieManager.setAcceptFileSchemeCookies(true);
        // Mixed-content mode and third-party cookie acceptance are only called on Lollipop and
        // above, the level the condition checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // Zoom follows zoomEnabled, but the on-screen zoom buttons stay hidden whatever the flag
        // says, because the next line turns them off.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads are not saved by the WebView. The URL and MIME type go to another app through
        // ACTION_VIEW, and if no app accepts them, IntentLauncher.openUrl is tried with the bare
        // URL.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    IntentLauncher.openUrl(webView.getContext(), url);
                }
            }
        });

        String pagename = "";
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra gives null when the extra is absent, and the check below treats null
            // the same as an empty name.
            pagename = intent.getStringExtra("com.mivorio.dev22397.app142264.NAVIGATION_PAGE");
        }
        // If the incoming URL doesn't include a pagename then we must load the regular content from string table
        if (pagename == null || pagename.equals("")) {
            // If we have an instance state then restore that and exit
            if (savedInstanceState != null) {
                // Restoring the saved back/forward state replaces loading the default page, so
                // rotation keeps the user's place. This only happens when no page name was passed.
                webView.restoreState(savedInstanceState);
                return;
            }

            // use the default URL
            webView.loadUrl(getString(R.string.Website148253_webview_content));

            // all done
            return;
        }

        // look up the next page
        String starturl = "file:///android_asset/Website148253" + pagename;
        // A page name such as "/../x" produces a ".." segment and is rejected, so the default page
        // loads instead of anything outside the asset folder.
        if (!isAssetPageUrl(starturl)) {
            webView.loadUrl(getString(R.string.Website148253_webview_content));
            return;
        }
        webView.loadUrl(starturl);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        // The menu can be built after a load has already started, so the loading state is applied
        // here as well as in onPageStarted.
        refreshItem = menu.findItem(R.id.refresh);
        if (isLoading) {
            setRefreshLoading();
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
        // Check if the key event was the Back button
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            // If it was, go back in the webview
            webView.goBack();

            // Exit the standard keypress handler
            return true;
        }

        // Let the Android handle the remaining keypresses
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the refresh item is handled here; every other item goes to the base class.
        if (item.getItemId() != R.id.refresh) {
            return super.onOptionsItemSelected(item);
        }

        // reload the current page
        if (webView != null) {
            // Reloading currentUrl rather than calling reload() matters after an error: the page
            // is then about:blank, but currentUrl still holds the failed URL because onPageStarted
            // skips about:blank.
            if (currentUrl != null) {
                webView.loadUrl(currentUrl);
            } else {
                webView.reload();
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses the WebView, stops cookie syncing and clears isResumed. Error dialogs raised
        // while paused are then suppressed.
        invokeWebViewMethod("onPause");

        CookieSyncManager.getInstance().stopSync();

        isResumed = false;
    }

    private static final int REQUEST_LOCATION_PERMISSION = 1;

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
        // Only the location request with a pending callback and origin is handled here; any other
        // result goes to the base class.
        if (requestCode != REQUEST_LOCATION_PERMISSION || geoCallback == null || geoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        boolean success = false;
        // A grant needs a non-empty result with every entry granted. For example, [GRANTED,
        // DENIED] gives false, and an empty array (an interrupted request) also gives false.
        if (grantResults.length > 0) {
            success = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    success = false;
                }
            }
        }

        // The third argument false means the WebView does not retain the answer, so later prompts
        // are asked again. The pending fields are then cleared so a stale callback is not answered
        // twice.
        geoCallback.invoke(geoOrigin, success, false);
        geoCallback = null;
        geoOrigin = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Mirrors onPause: resumes the WebView, restarts cookie syncing and sets isResumed again.
        invokeWebViewMethod("onResume");

        CookieSyncManager.getInstance().startSync();

        isResumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        if (webView != null) {
            // Writes the WebView history into the same bundle that onCreate restores when no page
            // name is given.
            webView.saveState(state);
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

    @Override
    protected void setContentView() {
        // The layout must contain the R.id.webView1 view that onCreate looks up right after this.
        setContentView(R.layout.webview_main);
    }

    /**
     * Answers WebView requests for more database storage and for location access, using the
     * activity's permission handling.
     */
    final class ChromeClient extends WebChromeClient {

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size, so an estimate of 5 MB raises the quota to 10 MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (!geolocationEnabled) {
                // do nothing
                callback.invoke(origin, false, false);
                return;
            }

            // check if already allowed
            if (ContextCompat.checkSelfPermission(Website148253.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Website148253.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                callback.invoke(origin, true, false);
                return;
            }

            // store callback
            geoCallback = callback;
            geoOrigin = origin;

            // try getting permission
            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(Website148253.this, Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(Website148253.this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (!showRationale) {
                ActivityCompat.requestPermissions(Website148253.this, locationPermissions, REQUEST_LOCATION_PERMISSION);
                return;
            }

            // OK starts the permission request, whose result arrives later in
            // onRequestPermissionsResult. Cancel, or dismissing the dialog, denies the stored
            // callback straight away.
            String message = getString(R.string.location_permission_request);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            ActivityCompat.requestPermissions(Website148253.this, locationPermissions, REQUEST_LOCATION_PERMISSION);
                            return;
                        case DialogInterface.BUTTON_NEGATIVE:
                            geoCallback.invoke(geoOrigin, false, false);
                            break;
                    }
                }
            };
            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    geoCallback.invoke(geoOrigin, false, false);
                }
            };
            new android.support.v7.app.AlertDialog.Builder(Website148253.this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
        }
    }

    /**
     * Tracks page loads for the loading indicator and refresh, turns load failures into a retry
     * dialog, and decides for each navigation whether the WebView loads it or another app gets it.
     */
    final class PageClient extends WebViewClient {

        /**
         * The last URL this client handled or let through. It starts empty and is replayed when
         * the page navigates to about:blank.
         */
        String lastUrl = "";

        private void handleLoadError(final WebView view, String url) {
            // Errors for any URL other than the current page are ignored, so a failing
            // sub-resource such as an image does not blank the whole page.
            if (currentUrl == null || !currentUrl.equals(url)) {
                return;
            }

            // clear html
            view.loadUrl("about:blank");

            // prompt for no connectivity
            boolean showError = isResumed && !isFinishing();
            if (showError) {
                android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(Website148253.this);
                dialogBuilder.setTitle("No Internet connection");
                dialogBuilder.setMessage("Please check your connection and try again.");
                dialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry reloads currentUrl, which still names the failed page because
                        // onPageStarted does not record about:blank.
                        if (currentUrl != null) {
                            view.loadUrl(currentUrl);
                        }
                    }
                });
                dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialogBuilder.create().show();
            }
        }

        private boolean launchUriIntent(Uri uri, String scheme) {
            // lastUrl is recorded before the attempt, so it is updated even when no app can open
            // the URI.
            lastUrl = uri.toString();

            try {
                // Any exception while building or starting the intent is caught. The user gets a
                // toast and the method returns false, but handleUrlOverride ignores that value and
                // still reports the link as handled.
                Intent intent = IntentLauncher.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Returns true when the WebView must not load the URI itself (another app got it, or it
         * was replayed), and false to let the WebView load it. Checks run in order, so app URIs
         * and the fixed schemes win before useNativeOpener is consulted.
         */
        private boolean handleUrlOverride(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();

            // See if this is an Mivorio app URI
            if (UriUtils.isAppUri(uri)) {
                if (!IntentLauncher.openAppUri(Website148253.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }

            // look for dialer intents
            if ("tel".equals(scheme)) {
                // The tel URI is converted to a dial URI and opened with ACTION_DIAL, so the
                // dialer opens with the number but no call is placed.
                Uri intentUri = IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432);
                startIntentWithFallback(Intent.ACTION_DIAL, intentUri, R.string.dialer_not_available);
                return true;
            }

            // look for SMS intents
            if (!useNativeOpener && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                Uri modUri = IntentFactory.prepareUri(uri, 5432);
                launchUriIntent(modUri, scheme);
                return true;
            }

            // look for email intent
            if ("mailto".equals(scheme)) {
                Uri modUri = IntentFactory.prepareUri(uri, 5418);
                startIntentWithFallback(Intent.ACTION_VIEW, modUri, R.string.no_email_clients_configured);
                return true;
            }

            // look for map location intents
            if ("geo".equals(scheme)) {
                Uri modUri = IntentFactory.prepareUri(uri, 5418);
                startIntentWithFallback(Intent.ACTION_VIEW, modUri, R.string.no_app_found_to_open_map_location);
                return true;
            }

            // Open google play store intents
            if ("market".equals(scheme)) {
                Uri modUri = IntentFactory.prepareUri(uri, 5432);
                startIntentWithFallback(Intent.ACTION_VIEW, modUri, R.string.no_app_found_to_open_market_link);
                return true;
            }

            // Open youtube intents
            if ("vnd.youtube".equals(scheme)) {
                Uri modUri = IntentFactory.prepareUri(uri, 5383);
                startIntentWithFallback(Intent.ACTION_VIEW, modUri, R.string.no_app_found_to_open_url);
                return true;
            }

            // In this mode web URIs stay in the WebView and every other URI is converted and sent
            // out. If anything throws, a toast shows a display form of the URI and the link still
            // counts as handled.
            if (useNativeOpener) {
                // get the processed URL for execution
                Uri nativeUri = null;
                String nativeUrl = null;

                try {
                    if (UriUtils.isWebUri(uri)) {
                        // let the WebView load it
                        lastUrl = url;
                        return false;
                    }
                    // handle the URI
                    nativeUri = IntentFactory.toExternalUri(uri);
                    nativeUrl = nativeUri.toString();
                    try {
                        IntentLauncher.openUrl(view.getContext(), nativeUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = nativeUrl;
                    return true;
                } catch (Exception e) {
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
                    } else {
                        if (nativeUri != null) {
                            Object[] args = { UriUtils.getDisplayUrl(nativeUri) };
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, args), Toast.LENGTH_SHORT).show();
                            lastUrl = nativeUrl;
                            return true;
                        }
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = url;
                    return true;
                }
            }

            // let the WebView load its internal webkit asset page
            if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            }

            // on a blank page, replay the last handled URL
            if ("about:blank".equalsIgnoreCase(url)) {
                boolean openMailToDefault = false;
                Uri lastUri = Uri.parse(lastUrl);
                if (lastUri != null) {
                    String lastScheme = lastUri.getScheme();
                    openMailToDefault = "mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme);
                }
                if (openMailToDefault) {
                    handleUrlOverride(view, lastUri);
                    return true;
                }

                // reload the last raw url
                view.loadUrl(lastUrl);
                return true;
            }

            // store the lastURL
            lastUrl = url;

            // let the default handler show the url in the web browser
            return false;
        }

        /**
         * Records lastUrl before trying, starts the action with the URI, and on any failure shows
         * the given message. Passing 0 as the message id suppresses the toast.
         */
        private boolean startIntentWithFallback(final String action, final Uri uri, int failMessageFallbackId) {
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                // launch the failed message
                if (failMessageFallbackId != 0) {
                    Toast.makeText(getApplicationContext(), failMessageFallbackId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // do nothing
        }

        /**
         * Clears the loading state, collapses the indicator and flushes cookies to storage.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // looks like content has loaded out
            isLoading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            CookieSyncManager.getInstance().sync();

            // After the error blank page loads, history is cleared, so canGoBack in onKeyDown is
            // false and Back leaves the screen instead of revisiting the failed page.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is not recorded, so refresh and Retry keep aiming at the real page after
            // an error blanked it.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            isLoading = true;
            setRefreshLoading();
        }

        /**
         * Both the older string-based and the newer request-based error callbacks feed
         * handleLoadError, which matches the error by URL only.
         */
        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            handleLoadError(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            // let's process it in the same method
            handleLoadError(view, request.getUrl().toString());
        }

        /**
         * Detaches and destroys the dead WebView and clears the field. Returning true tells the
         * framework the app has dealt with the crash, so the app process is not killed.
         * Null-checked uses of webView then do nothing.
         */
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // The renderer has crashed|was killed so remove it
            if (webView != null) {
                if (webView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                webView.destroy();
                webView = null;
            }
            return true;
        }

        @SuppressWarnings("deprecation")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * The request-based callback and the string-based callback below both route into
         * handleUrlOverride, so navigation rules stay the same on every platform level.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrlOverride(view, request.getUrl());
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // ignore item
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }

            return handleUrlOverride(view, Uri.parse(url));
        }
    }
}
