/*
 * Hosts a single WebView that shows a bundled asset page named by an intent extra, a restored
 * back/forward state, or a default URL from resources. ViewClient decides for each navigation
 * whether the WebView loads it or an outside activity gets it, tracks loading for the refresh
 * item, and swaps a failed main page for about:blank with a retry dialog. ChromeClient answers
 * storage quota and geolocation prompts; a geolocation callback it cannot answer at once is parked
 * in geoCallback and geoOrigin until onRequestPermissionsResult sees request code 1. The flags
 * currentUrl, pageLoading, refreshItem and resumed are shared between the activity's lifecycle
 * methods and both clients.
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

public class Website238922
        extends MivorioActivity
{
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // -1 marks the title id as not yet resolved.
        if ( titleId == -1 ) 
        {
            // titleId starts at -1, so on a fresh instance this lookup always runs and its result
            // is kept in the field.
            titleId = ThemeHelper.getTitleId(this);
        }
        
        // Load toolbar title
        setToolbarTitle(R.string.Website238922_activity_title);
        
        // Initialize cookie sync manager
        CookieSyncManager.createInstance(this);

        // Find the WebView
        webView = findViewById(R.id.webView1);
        // ChromeClient answers geolocation prompts, which only reach it when the setting below is
        // on.
        webView.setWebChromeClient(new ChromeClient());
        // geolocationEnabled starts as true; when it is false, ChromeClient also denies any prompt
        // that arrives.
        if (geolocationEnabled)
        {
            webView.getSettings().setGeolocationEnabled(true);
        }
        // Every navigation the page starts goes through handleUrl in this client, which also
        // drives the loading indicator and error handling.
        webView.setWebViewClient(new ViewClient());

        // Enable JavaScript and JavaScript window open
        webView.getSettings().setJavaScriptEnabled(true);
        // Lets page scripts open new windows without a user gesture.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);

        // Enable HTML5 Local database and DOM storage with path
        webView.getSettings().setDatabaseEnabled(true);
        // The path is built from the package name, so a package "a.b" gives
        // "/data/data/a.b/databases/".
        webView.getSettings().setDatabasePath("/data/data/"+getPackageName()+"/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        // Enable cookies
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);

        // Mixed content mode and per-WebView third-party cookies exist only from API 21, so older
        // devices skip both.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
        {
            // Enable mixed content
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

            // Allow third-party cookies
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // Enable plugins
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
        {
            // Runs only on API 8 and above, since the check is strictly greater than ECLAIR_MR1.
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // Enable zoom controls
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Zoom stays gesture-only: built-in zoom follows zoomEnabled while the on-screen buttons
        // are always hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        // With overview mode and wide viewport tied to the same flag, a zoomable page opens zoomed
        // out to its full width.
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Enable file download
        webView.setDownloadListener(new android.webkit.DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition,
                                        String mimetype, long contentLength) {
                // A download is handed to another app as a VIEW intent with the server's MIME
                // type, for example a PDF link with "application/pdf". If no app matches that
                // pair, the catch retries with the bare URL through IntentLauncher.openUrl.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // 在没有打开方式的情况下，交给手机机去选择一个
                    IntentLauncher.openUrl(
                            Website238922.this.webView.getContext(), url);
                }
            }
        });

        // Launch any navigation that has been passed
        String navPage = "";
        Intent thisIntent = getIntent();
        if (thisIntent != null)
        {
            // The extra holds a path suffix inside the app's asset folder; it is null when the
            // extra is absent.
            navPage = thisIntent.getStringExtra("com.mivorio.dev22397.app142264.NAVIGATION_PAGE");
        }
        // A null or empty extra both fall through to state restore or the default page.
        if ( navPage != null && !navPage.equals("") ) 
        {
            String targetPage = "file:///android_asset/Website238922" + navPage;
            webView.loadUrl(targetPage);
        }
        else 
        {
            // On re-creation the bundle written by saveState in onSaveInstanceState brings back
            // the back/forward list instead of reloading the default page.
            if ( savedInstanceState != null ) 
            {
                webView.restoreState(savedInstanceState);
            }
            else 
            {
                // Fresh start with no navigation extra: load the default content URL kept in a
                // string resource.
                webView.loadUrl(getString(R.string.Website238922_webview_content));
            }
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor() 
    {
        return false;
    }

    @Override
    protected boolean isParentReachable()
    {
        // Delegates to the single static ParentChecker shared by all instances, with the fixed key
        // "material".
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    public String[] getParentClassNamesArray()
    {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void setContentView() {
        // Supplies the layout that onCreate searches for R.id.webView1.
        setContentView(R.layout.webview_main);
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // Kept so page callbacks can expand and collapse this item's action view as a loading
        // indicator.
        refreshItem = menu.findItem(R.id.refresh);
        // The menu can be built after onPageStarted has already fired, so a load in progress is
        // shown again here.
        if ( pageLoading ) 
        {
            showLoadingIcon();
        }
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        if ( itemId == R.id.refresh ) 
        {
            // webView is null after onRenderProcessGone, in which case the tap is consumed without
            // effect.
            if ( webView != null ) 
            {
                // currentUrl never holds about:blank, so after an error has swapped in the blank
                // page this returns to the failed page rather than reloading the blank one.
                if ( currentUrl != null ) 
                {
                    webView.loadUrl(currentUrl);
                }
                else 
                {   
                    webView.reload();
                }
            }
            return true;
        }
        
        return super.onOptionsItemSelected(item);
    }
    
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    protected String getActivityTypeForAnalytics() 
    {
        return "Website";
    }

    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Website238922_activity_title);
    }
    
    /**
     * Does nothing until onCreateOptionsMenu has stored refreshItem; that method then reapplies
     * the state from pageLoading.
     */
    protected final void showLoadingIcon()
    {
        if ( refreshItem != null ) 
        {
            MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
    }

    public void onStart() 
    {
        super.onStart();
    }

    // Calls a WebView lifecycle method by reflection
    private void invokeWebViewMethod(String methodName)
    {
        // Skipped once the render process is gone and webView is null.
        if ( webView != null )
        {
            try 
            {
                // Finds the public no-argument WebView method by name and calls it; each failure
                // is swallowed so the surrounding lifecycle callback always completes.
                WebView.class.getMethod(methodName).invoke(webView);
            } 
            catch (NoSuchMethodException e) 
            {
                // Ignore
            } 
            catch (IllegalAccessException e) 
            {
                // Ignore
            } 
            catch (InvocationTargetException e) 
            {
                // Ignore
            }
        }
    }

    public void onResume()
    {
        super.onResume();

        // Resumes the WebView to match the activity; onPause below makes the reverse call.
        invokeWebViewMethod("onResume");

        // Cookie syncing runs only between onResume and onPause.
        CookieSyncManager.getInstance().startSync();
        
        // handleLoadError reads this flag and shows its dialog only while the activity is resumed.
        resumed = true;
    }
    
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
    {
        switch ( requestCode )
        {
        // Code 1 is the request code both requestPermissions calls in ChromeClient use.
        case 1:
            // A result with no pending geolocation prompt is left to the base class.
            if ( geoCallback == null || geoOrigin == null ) 
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
            }
            // Granted only if every entry is granted: [GRANTED, DENIED] gives false, and an empty
            // array, returned when the request is interrupted, also counts as denied.
            boolean granted = true;
            if ( grantResults.length > 0 ) 
            {
                for ( int grantResult : grantResults )
                {
                    if ( grantResult != PackageManager.PERMISSION_GRANTED )
                    {
                        granted = false;
                        break;
                    }
                }
            }
            else 
            {
                granted = false;
            }
            
            // The last argument false asks the WebView not to retain the decision, so the page's
            // next request prompts again.
            geoCallback.invoke(geoOrigin, granted, false);
            // Clearing both makes a later code-1 result with no prompt pending go to the base
            // class.
            geoCallback = null;
            geoOrigin = null;
            break;
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }
    }

    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (webView != null) 
        {
            // Writes the back/forward list into the same bundle that onCreate passes to
            // restoreState.
            webView.saveState(outState);
        }
    }

    public void onPause()
    {
        super.onPause();
        // Mirrors onResume in reverse: pause the WebView, stop cookie sync, and clear resumed so
        // no error dialog opens while paused.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    public void onStop()
    {
        super.onStop();
    }

    public void onDestroy()
    {
        super.onDestroy();
    }
    
    public void onBackPressed() 
    {
        super.onBackPressed();
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Standard go back behavior
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) 
        {
            webView.goBack();
            return true;
        }
        else 
        {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    /**
     * Routes each navigation and tracks page loads; lastUrl holds the most recent URL this client
     * loaded or handed off, and it is replayed when about:blank is requested.
     */
    final class ViewClient
    extends WebViewClient 
    {
        String lastUrl = "";

        /**
         * Follows shouldOverrideUrlLoading's contract: true means the app dealt with the URI and
         * the WebView stays put, false lets the WebView load it. Branches are tried in order: app
         * URIs, tel, sms/smsto unless openExternally, mailto, geo, market, vnd.youtube, the
         * openExternally branch, then in-WebView loading.
         */
        private boolean handleUrl(WebView webView, Uri uri)
        {
            String scheme = uri.getScheme();
            String url = uri.toString();
            
            if ( UriUtils.isAppUri(uri) )
            {
                if ( !IntentLauncher.openAppUri(Website238922.this, uri) )
                {
                    // A failed app-URI launch only shows a toast; lastUrl is still updated and the
                    // navigation is still consumed.
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }
            else if ( "tel".equals(scheme) ) 
            {
                // Dial phone
                startIntentWithFallback(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
                // Returns true even when no dialer exists, because startIntentWithFallback has
                // already shown its toast.
                return true;
            }
            else if ( !openExternally && ("sms".equals(scheme) || "smsto".equals(scheme)) ) 
            {
                // Open sms message
                startExternalIntent(IntentFactory.prepareUri(uri, 5432), scheme);
                // When openExternally is set, sms links skip this branch and go through the
                // external conversion below instead.
                return true;
            }
            else if ( "mailto".equals(scheme) ) 
            {
                // Open email
                startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }
            else if ( "geo".equals(scheme) ) 
            {
                // Open map location
                startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }
            else if ( "market".equals(scheme) ) 
            {
                // Open Google play link
                startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }
            else if ( "vnd.youtube".equals(scheme) ) 
            {
                // Open YouTube link
                startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }
            else if ( openExternally ) 
            {
                Uri tempUri = null;
                String intentUrl = null;
                try 
                {
                    if ( UriUtils.isWebUri(uri) )
                    {
                        lastUrl = url;
                        return false;
                    }
                    // The conversion can throw, and the outer catch uses whether tempUri was set
                    // to tell where the failure happened.
                    tempUri = IntentFactory.toExternalUri(uri);
                    intentUrl = tempUri.toString();
                    try 
                	{
                        // Only ActivityNotFoundException is handled here; any other exception from
                        // the launch reaches the outer catch.
                        IntentLauncher.openUrl(webView.getContext(), intentUrl);
                	}
                    catch (ActivityNotFoundException e)
                    {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                	}
                    lastUrl = intentUrl;
                }
                catch ( Exception e )
                {
                    // A web URI reaches the catch only if the isWebUri check itself threw.
                    if ( UriUtils.isWebUri(uri) )
                    {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
                    }
                    else if ( tempUri != null ) 
                    {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(tempUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = intentUrl;
                        return true;
                    }
                    else 
                    {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = url;
                }
                // A non-web URI is never loaded in the WebView, whether or not the handoff worked.
                return true;
            }
            else 
            {
                // This asset base URL loads normally and is not recorded in lastUrl.
                if ( "file:///android_asset/webkit/".equals(url) )
                {
                    return false;
                }
                else if ( "about:blank".equalsIgnoreCase(url) )
                {
                    // Re-handle or reload the last url instead of staying on the blank page
                    Uri lastUri = Uri.parse(lastUrl);
                    // about:blank is what handleLoadError loads after a failure. Instead of
                    // showing it, the last URL is replayed: a scheme this client hands off, such
                    // as "mailto:a@b", is run through handleUrl again and reopens the mail app,
                    // while any other URL is loaded in the WebView.
                    boolean supportedLastUri = false;
                    if ( lastUri != null ) 
                    {
                        String lastScheme = lastUri.getScheme();
                        // The list repeats the hand-off schemes above and adds "mivorio".
                        if ( "mivorio".equals(lastScheme)
                          || "tel".equals(lastScheme)
                          || "mailto".equals(lastScheme) 
                          || "geo".equals(lastScheme)
                          || "market".equals(lastScheme) 
                          || "vnd.youtube".equals(lastScheme) 
                          || "sms".equals(lastScheme) 
                          || "smsto".equals(lastScheme) ) 
                        {
                            supportedLastUri = true;
                        }
                    }
                    if ( supportedLastUri ) 
                    {
                        handleUrl(webView, lastUri);
                    }
                    else 
                    {
                        webView.loadUrl(lastUrl);
                    }
                    // Returning true keeps the WebView from showing the blank page itself.
                    return true;
                }
                else 
                {
                    // Ordinary URLs are recorded and left to the WebView to load.
                    lastUrl = url;
                    return false;
                }
            }
        }

        /**
         * Records the URI as lastUrl before the launch, so an about:blank replay can retry it even
         * if this attempt failed. Any exception counts as no handler and shows the given message,
         * unless its id is 0.
         */
        private boolean startIntentWithFallback(String action, Uri uri, int fallbackNotFound)
        {
            lastUrl = uri.toString();
            try {
                Intent mailIntent = new Intent(action, uri);
                startActivity(mailIntent);
                return true;
            }
            catch (Exception e) {
                if ( fallbackNotFound != 0 ) 
                {
                    Toast.makeText(getApplicationContext(), fallbackNotFound, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * The second parameter receives the URI scheme from its only caller, despite its name.
         */
        private boolean startExternalIntent(Uri uri, String url)
        {
            lastUrl = uri.toString();
            try {
                Intent externalIntent = IntentLauncher.createIntent(uri, url);
                startActivity(externalIntent);
                return true;
            }
            catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // A null or empty URL is consumed without loading, and lastUrl takes that value.
            if ( url != null && !url.equals("") )
            {
                Uri uri = Uri.parse(url);
                return handleUrl(view, uri);
            }
            else 
            {
                lastUrl = url;
                return true;
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {
            // Passes every request through with no interception.
            return super.shouldInterceptRequest(view, url);
        }
        
        /**
         * API 24+ form of the callback; both overloads reach the same handleUrl logic.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request)
        {
            Uri uri = request.getUrl();
            return handleUrl(webView, uri);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) 
        {
            // Skipping about:blank keeps currentUrl on the page that failed, which refresh and the
            // retry dialog reload.
            if ( !url.equals("about:blank")) 
            {
                currentUrl  = url;
            }

            // onCreateOptionsMenu reads this flag if the menu is built while a page is loading.
            pageLoading = true;
            showLoadingIcon();
        }

        @Override
        public void onPageFinished(WebView webView, String url) 
        {
            // Ends the loading state set in onPageStarted and collapses the refresh item's action
            // view.
            pageLoading = false;
            if ( refreshItem != null ) 
            {
                MenuItemCompat.collapseActionView(refreshItem);
            }
            
            // Sync cookies
            CookieSyncManager.getInstance().sync();
            
            // Clearing history after the blank page stops Back from landing on it; this also drops
            // all earlier history entries.
            if ( url.equals("about:blank") )
            {
                webView.clearHistory();
            }
        }

        /**
         * Pre-API 23 callback; both versions share handleLoadError.
         */
        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(final WebView view, int errorCode, String description, final String currentUrl)
        {
            handleLoadError(view, currentUrl);
        }
        
        /**
         * This form also reports errors for sub-resources, which handleLoadError ignores by
         * comparing the failing URL with currentUrl.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error)
        {
            int errorCode = error.getErrorCode();
            final String currentUrl = request.getUrl().toString();
            handleLoadError(view, currentUrl);
        }

        private void handleLoadError(final WebView view, final String currentUrl) 
        {
            // Acts only when the failing URL is the page that started loading, so a broken image
            // or script does not blank the page.
            if ( Website238922.this.currentUrl != null
              && Website238922.this.currentUrl.equals(currentUrl) )
            {
                // The blank load runs before the checks below, so a failed page is hidden even
                // when no dialog can be shown.
                view.loadUrl("about:blank");
                
                // A dialog needs a visible, non-finishing activity to attach its window to.
                if ( !Website238922.this.resumed 
                  || Website238922.this.isFinishing() )
                {
                    // Don't show dialog if Activity is paused or finishing.
                    return;
                }

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Website238922.this);
                alertDialogBuilder
                    .setTitle("No Internet connection")
                    .setMessage("Please check your connection and try again.")
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Retry reloads currentUrl as it stands when the button is pressed,
                            // which may differ from the URL that failed.
                            if ( Website238922.this.currentUrl != null ) 
                            {
                                view.loadUrl(Website238922.this.currentUrl);
                            }
                        }
                    }
                    )
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }
                );

                AlertDialog alertDialog = alertDialogBuilder.create();

                alertDialog.show();
            }
        }
        
        @Override
        public void onLoadResource (WebView view, String url)
        {
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
        {
            // webView here is the activity's field, not the callback's view parameter. It is
            // detached and destroyed, then set to null so the null checks in other methods skip
            // it.
            if ( webView != null ) 
            {
                if (webView.getParent() instanceof ViewGroup)
                {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                webView.destroy();
                webView = null;
            }
            // Returning true reports the crash as handled, so the app process keeps running
            // without this WebView.
            return true;
        }
    }
    
    final class ChromeClient 
    extends WebChromeClient 
    {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
                long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) 
        {
            // Grants twice the page's estimate: an estimate of 5 MB yields a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }
        
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) 
        {
            // With geolocation off, every prompt is denied without asking the user.
            if ( !geolocationEnabled ) 
            {
                callback.invoke(origin, false, false);
                return;
            }
            
            // Both location permissions must already be granted for an immediate allow.
            if ( ContextCompat.checkSelfPermission(Website238922.this, Manifest.permission.ACCESS_FINE_LOCATION)  == PackageManager.PERMISSION_GRANTED 
              && ContextCompat.checkSelfPermission(Website238922.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED )
            {
                callback.invoke(origin, true, false);
                return;
            }
            
            // Parked for onRequestPermissionsResult or the dialog below; a newer prompt overwrites
            // one still pending.
            geoCallback = callback;
            geoOrigin = origin;
            
            // If neither permission needs a rationale, the system request goes out at once with
            // code 1.
            if ( !ActivityCompat.shouldShowRequestPermissionRationale(Website238922.this, Manifest.permission.ACCESS_FINE_LOCATION)
              && !ActivityCompat.shouldShowRequestPermissionRationale(Website238922.this, Manifest.permission.ACCESS_COARSE_LOCATION) )
            {
                ActivityCompat.requestPermissions(Website238922.this, locationPermissions, 1);
                return;
            }
            
            // Otherwise a rationale dialog comes first, and only OK leads to the system request.
            String message = getString(R.string.location_permission_request);
            
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() 
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int buttonPressed) 
                {
                    // OK starts the permission request and Cancel denies the origin; dismissing
                    // the dialog is handled by the cancel listener below.
                    switch ( buttonPressed )
                    {
                    case DialogInterface.BUTTON_POSITIVE:
                        ActivityCompat.requestPermissions(Website238922.this, locationPermissions, 1);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        geoCallback.invoke(geoOrigin, false, false);
                        break;
                    }
                }
            };
            
            new AlertDialog.Builder(Website238922.this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface)
                    {
                        // Back or an outside tap also denies, so the page always gets an answer.
                        geoCallback.invoke(geoOrigin, false, false);
                    }
                }
            )
            .create()
            .show();
        }
    }

    /**
     * Set to null by onRenderProcessGone, which is why the other methods null-check it.
     */
    WebView webView;
    MenuItem refreshItem;
    /**
     * Last page URL from onPageStarted other than about:blank; read by refresh and by load-error
     * handling.
     */
    private String currentUrl;
    /**
     * True only between onResume and onPause; gates the error dialog.
     */
    private boolean resumed;
    int titleId = -1;
    /**
     * Both permissions are requested together with code 1.
     */
    private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    private int pendingCode = -1;
    /**
     * When true, handleUrl keeps only web URIs in the WebView and sends all other URIs to outside
     * apps.
     */
    private boolean openExternally = false;
    /**
     * Set in onPageStarted and cleared in onPageFinished so a later-built menu can show the
     * loading state.
     */
    private boolean pageLoading = false;
    private boolean geolocationEnabled = true;
    private boolean zoomEnabled = true;
    /**
     * Pending geolocation callback and its origin, set together and cleared together after the
     * permission result.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;
}
