/*
 * Hosts one WebView that shows a page and decides where each link goes. PageClient records the
 * current page URL and a loading flag that drive the refresh menu item. It turns special schemes
 * (app URIs, tel, sms, mailto, geo, market, vnd.youtube) into Android intents, and it swaps a
 * failed main page for about:blank with a retry dialog. ChromeClient answers geolocation prompts,
 * keeping the WebView callback and origin in fields until onRequestPermissionsResult brings the
 * runtime-permission answer under request code 1. onCreate configures the WebView before loading
 * an asset page from the launching intent, saved state or a default URL; onResume and onPause
 * forward to the WebView and toggle cookie syncing and the isResumed flag that gates dialogs.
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

public class Website79585 extends MivorioActivity
{
	/**
	 * Both location permissions are requested together under request code 1, and
	 * onRequestPermissionsResult counts the prompt as granted only when every result comes back
	 * granted.
	 */
	private static String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
	        Manifest.permission.ACCESS_COARSE_LOCATION};
	
	/**
	 * Set in onCreate from the layout and set to null in onRenderProcessGone, which is why the
	 * back key, refresh, state saving and invokeWebViewMethod check it for null.
	 */
	WebView webView;
	/**
	 * Filled only by onCreateOptionsMenu, so page events can fire while it is still null;
	 * startRefresh and onPageFinished check it before touching it.
	 */
	MenuItem refreshItem;
	/**
	 * URL of the last page that started loading, other than about:blank; the refresh item, the
	 * Retry button and the error check in showOfflineDialog all read it.
	 */
	private String currentUrl;
	
	int titleId = -1;

    private int lastRequestCode = -1;
    /**
     * When true, sms and smsto links skip their own branch in handleUrl, and every non-web URI
     * that no earlier branch matched is sent to an external app.
     */
    private boolean openExternally = false;
    private boolean isLoading = false;
    /**
     * Read in onCreate to turn on WebView geolocation, and in onGeolocationPermissionsShowPrompt,
     * where false denies every prompt without asking.
     */
    private boolean geolocationEnabled = true;
    /**
     * Drives built-in zoom, zoom support, overview mode and wide viewport together in onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * True only between onResume and onPause; showOfflineDialog opens its dialog only while this
     * is true.
     */
    private boolean isResumed;
    /**
     * This field and the origin below hold a geolocation prompt while the system permission dialog
     * or the rationale dialog is open; onRequestPermissionsResult answers the prompt and then
     * clears both.
     */
    private GeolocationPermissions.Callback pendingLocationCallback = null;
    private String pendingLocationOrigin = null;

    private static ParentChecker themeHelper = new ParentChecker();

    final class PageClient extends WebViewClient
     {
    	/**
    	 * Last URL that was handed to another app or let through to load. When the WebView later
    	 * navigates to about:blank, handleUrl replays it.
    	 */
    	String lastUrl = "";
    	@Override
        public void onLoadResource(WebView wv, String url)
    	{
    	}
    	
    	 @Override
         public void onPageStarted(WebView view, String url, Bitmap favicon) 
    	 {
    	    // about:blank is skipped so that, after an error swaps in the blank page, currentUrl
    	    // still names the failed page that Retry and refresh reload.
    	    if (url.equals("about:blank") == false)
    	    	currentUrl = url;
    	    // Set before startRefresh because onCreateOptionsMenu reads it to expand the refresh
    	    // item if the menu is built after loading has begun.
    	    isLoading = true;
    	    startRefresh();
    	 }
    	 
    	@Override
        public void onPageFinished(WebView view, String url) 
    	{
    		isLoading = false;
    		// Collapses the action view that startRefresh expanded as the loading indicator.
    		if (refreshItem != null)
    			android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
    		// Writes cookies to storage after every finished page.
    		CookieSyncManager.getInstance().sync();
    		
    		// The blank page only comes from showOfflineDialog or a replayed navigation. Clearing
    		// history here makes canGoBack false, so the back key in onKeyDown reaches the
    		// activity instead of the blank page.
    		if (url.equals("about:blank"))
    		{
    			view.clearHistory();
    		}
    	}

        @Override
        @TargetApi(android.os.Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            // Both overloads end in handleUrl. Returning true stops the WebView from loading the
            // URL itself; false lets it load.
            return handleUrl(view, request.getUrl());
        }

        @SuppressWarnings("deprecation")
        @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) 
	    {
	    	// A null or empty URL skips handleUrl. It is stored in lastUrl and the load is
	    	// blocked.
	    	if (url != null && url.equals("") == false) {
                return handleUrl(view, Uri.parse(url));
            }

            lastUrl = url;
	    	return true;
	    }
    	
    	@Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    	{
    		// Older error callback. Like the newer one, it only passes the failing URL on.
    		showOfflineDialog(view, failingUrl);
    	}

        @Override
        @TargetApi(android.os.Build.VERSION_CODES.N)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            int errorCode = error.getErrorCode();
            String url = request.getUrl().toString();
            // Only the request URL matters here, because showOfflineDialog reacts just when it
            // matches the current page.
            showOfflineDialog(view, url);
        }

        private void showOfflineDialog(final WebView view, String url)
    	{
            if (currentUrl != null && currentUrl.equals(url)) {
                view.loadUrl("about:blank");
                // When the activity is paused or finishing, the page stays blank with no dialog;
                // refresh can still reload currentUrl later.
                if (isResumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website79585.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if (currentUrl != null) {
                                // currentUrl still holds the failed address, because onPageStarted
                                // ignored the about:blank load.
                                view.loadUrl(currentUrl);
                            }

                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
    	}

    	 @Override
         public WebResourceResponse shouldInterceptRequest(WebView view, String url)
    	     {
    	        return super.shouldInterceptRequest(view, url);
    	      }

         @Override
         public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
             // 确保 View 被销毁
             if (webView != null) {
                 // The view is detached from its parent before being destroyed. Returning true
                 // tells the WebView framework the app dealt with the dead renderer, so the app
                 // process keeps running.
                 if (webView.getParent() instanceof ViewGroup) {
                     ((ViewGroup) webView.getParent()).removeView(webView);
                 }
                 webView.destroy();
                 webView = null;
             }
             return true;
         }

        /**
         * Checks the URI against the cases in a fixed order: app URIs, tel, sms/smsto (unless
         * openExternally), mailto, geo, market, vnd.youtube, the openExternally branch, the webkit
         * asset URL, about:blank, then the default load. The first match decides. True means
         * handled here; false means the WebView loads it.
         */
        private boolean handleUrl(WebView view, Uri uri)
        {
            String scheme = uri.getScheme();
            String url = uri.toString();

            // App URIs never load in the WebView. If IntentLauncher cannot open one, a toast shows
            // its display form.
            if (UriUtils.isAppUri(uri)) {
                if (!IntentLauncher.openAppUri(Website79585.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                }

                lastUrl = uri.toString();
                return true;
            }

            if ("tel".equals(scheme)) {
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call.
                Uri phoneUri = IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432);
                launchIntent(Intent.ACTION_DIAL, phoneUri, R.string.dialer_not_available);
                return true;
            }

            // Only reached when openExternally is false; otherwise sms links fall through to the
            // openExternally branch.
            if (!openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                Uri smsUri = IntentFactory.prepareUri(uri, 5432);
                launchUri(smsUri, scheme);
                return true;
            }

            if ("mailto".equals(scheme)) {
                Uri targetUri = IntentFactory.prepareUri(uri, 5418);
                launchIntent(Intent.ACTION_VIEW, targetUri, R.string.no_email_clients_configured);
                return true;
            }

            if ("geo".equals(scheme)) {
                Uri targetUri = IntentFactory.prepareUri(uri, 5418);
                launchIntent(Intent.ACTION_VIEW, targetUri, R.string.no_app_found_to_open_map_location);
                return true;
            }

            if ("market".equals(scheme)) {
                Uri targetUri = IntentFactory.prepareUri(uri, 5432);
                launchIntent(Intent.ACTION_VIEW, targetUri, R.string.no_app_found_to_open_market_link);
                return true;
            }

            if ("vnd.youtube".equals(scheme)) {
                Uri targetUri = IntentFactory.prepareUri(uri, 5383);
                launchIntent(Intent.ACTION_VIEW, targetUri, R.string.no_app_found_to_open_url);
                return true;
            }

            // In this branch, web URIs still load in place (false). Every other URI is converted
            // by IntentFactory.toExternalUri and opened outside, and the method returns true.
            if (openExternally) {
                Uri myIntentUri = null;
                String myIntentUrl = null;
                try {

                    if (UriUtils.isWebUri(uri)) {
                        lastUrl = url;
                        return false;
                    }

                    myIntentUri = IntentFactory.toExternalUri(uri);
                    myIntentUrl = myIntentUri.toString();

                    try {
                        IntentLauncher.openUrl(view.getContext(), myIntentUrl);
                    }
                    catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = myIntentUrl;
                    return true;
                } catch (Exception e) {
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
                            UriUtils.formatForDisplay(UriUtils.getDisplayUrl(uri))),
                            Toast.LENGTH_SHORT).show();
                    } else if (myIntentUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(myIntentUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = myIntentUrl;
                        return true;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = url;
                }

                return true;
            }

            // This asset URL loads in place without changing lastUrl.
            if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            }

            if ("about:blank".equalsIgnoreCase(url)) {
                final Uri lastUri = Uri.parse(lastUrl);
                boolean handled = false;
                if (lastUri != null) {
                    final String lastScheme = lastUri.getScheme();
                    if ("mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) ||
                        "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
                        handled = true;
                    }
                }
                if (handled) {
                    handleUrl(view, lastUri);
                }
                else {
                    view.loadUrl(lastUrl);
                }

                return true;
            }

            lastUrl = url;
            return false;
        }

        /**
         * Records lastUrl before trying, so an about:blank replay can repeat the launch.
         * IntentLauncher.createIntent builds the intent, and any failure shows a generic toast and
         * returns false.
         */
        private boolean launchUri(Uri uri, String scheme)
        {
            lastUrl = uri.toString();

            try {
                Intent intent = IntentLauncher.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            }
            catch (Exception ae) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }

            return false;
        }

        /**
         * Same pattern as launchUri but with an explicit action; an errorMessage of 0 suppresses
         * the toast.
         */
        private boolean launchIntent(String action, Uri uri, int errorMessage)
        {
            lastUrl = uri.toString();

            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            }
            catch (Exception ae) {
                if (errorMessage != 0)
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
            }

            return false;
        }
    }
    
	final class ChromeClient extends WebChromeClient
	{
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater)
		{
			// Always grants twice the estimated size; for example, an estimate of 5 MB becomes a
			// 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

        @Override
        public void onGeolocationPermissionsShowPrompt(java.lang.String origin, GeolocationPermissions.Callback callback)
        {
            // There are three outcomes: deny when geolocation is off, allow when both permissions
            // are already held, otherwise store the prompt and ask. The final false in each invoke
            // means the WebView does not remember the answer.
            if (!geolocationEnabled)
                callback.invoke(origin, false, false);

            else if(ContextCompat.checkSelfPermission(Website79585.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
            	    ContextCompat.checkSelfPermission(Website79585.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                callback.invoke(origin, true, false);

            else {
                pendingLocationCallback = callback;
                pendingLocationOrigin = origin;
                // When neither permission needs a rationale, the request goes out directly;
                // otherwise the rationale dialog is shown first and its OK button makes the same
                // request.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(Website79585.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(Website79585.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    ActivityCompat.requestPermissions(Website79585.this, locationPermissions, 1);
                    return;
                }

                String message = getString(R.string.location_permission_request);
                DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(final DialogInterface dialog, final int button)
                    {
                        // OK hands the decision to the system request, whose result arrives in
                        // onRequestPermissionsResult; Cancel denies the stored prompt at once.
                        switch(button)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Website79585.this, locationPermissions, 1);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
                                break;
                        }
                    }
                };

                // Dismissing the dialog with back or an outside tap also denies, so the page gets
                // an answer.
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(final DialogInterface dialog)
                    {
                        pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
                    }
                };
                
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website79585.this);
                builder.setMessage(message)
                    .setPositiveButton(android.R.string.ok, buttonListener)
                    .setNegativeButton(android.R.string.cancel, buttonListener)
                    .setOnCancelListener(cancelListener)
                    .create().show();
            }
        }
    }

    // Calls a no-argument WebView method by name, ignoring it if unavailable
    private void invokeWebViewMethod(String method)
    {
        try {
            if (webView == null)
                return;

            // Looked up by name at run time, so a name that WebView lacks, or any failure during
            // the call, is silently ignored.
            Method m = WebView.class.getMethod(method);
            m.invoke(webView);
        }
        catch (NoSuchMethodException e) {
        }
        catch (IllegalAccessException e) {
        }
        catch (InvocationTargetException e) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only a result for request code 1 with a stored prompt is handled here; anything else
        // goes to the superclass.
        if (requestCode == 1 && pendingLocationCallback != null && pendingLocationOrigin != null) {
            // Granted only if every requested permission was granted
            boolean hasPermission = false;
            // An empty result array, which Android returns when the request was interrupted,
            // counts as denied.
            if (grantResults.length > 0) {
                hasPermission = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        hasPermission = false;
                        break;
                    }
                }
            }

            pendingLocationCallback.invoke(pendingLocationOrigin, hasPermission, false);
            // Cleared after answering, so a later result cannot reuse this callback.
            pendingLocationCallback = null;
            pendingLocationOrigin = null;
        }
        else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// -1 means no title id has been set yet.
		if (titleId == -1) {
			titleId = ThemeHelper.getTitleId(this);
		}

		setToolbarTitle(R.string.Website79585_activity_title);

		// The CookieSyncManager instance must exist before onPageFinished, onResume and onPause
		// call getInstance.
		CookieSyncManager.createInstance(this);
		webView = findViewById(R.id.webView1);
		// Both clients are attached before any loadUrl at the end of onCreate, so the first page
		// already passes through handleUrl and the error handling.
		webView.setWebChromeClient(new ChromeClient());
		
		if (geolocationEnabled)
			webView.getSettings().setGeolocationEnabled(true);
			
		webView.setWebViewClient(new PageClient());
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		
		webView.getSettings().setDatabaseEnabled(true);
		// The database directory is built from the package name under the app's data folder.
		String databasePath = "/data/data/" + getPackageName() + "/databases/";
		webView.getSettings().setDatabasePath(databasePath);
		
		// Support for DOM Storage / LocalStorage for webkit
		webView.getSettings().setDomStorageEnabled(true);

		CookieManager.getInstance().setAcceptCookie(true);
		// Also accepts cookies for file: URLs, which is how the asset pages below are loaded.
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // set mixed content mode as compatible mode
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

		// The plugin state is set only above ECLAIR_MR1.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) 
		{
			WebSettings websettings = webView.getSettings();
			WebSettings.PluginState pluginstate = WebSettings.PluginState.ON;

			websettings.setPluginState(pluginstate);
		}
		
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// Built-in zoom follows zoomEnabled, but the on-screen zoom buttons are always hidden, so
		// only pinch zoom remains.
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Downloads are offered to any app that views the MIME type; if no app claims it,
		// IntentLauncher.openUrl opens the raw URL instead.
		webView.setDownloadListener(new DownloadListener()
		{
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
			{
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				
				try
				{
					startActivity(i);
				}
				catch (ActivityNotFoundException ae)
				{
					IntentLauncher.openUrl(webView.getContext(), url);					
				}
			}
		});

		// The URL to load is chosen in order: the intent's page extra, then saved state, then the
		// default URL resource. An empty extra counts as absent.
		String page = "";
		Intent intent = getIntent();
		if (intent != null)
			page = intent.getStringExtra("com.mivorio.dev22397.app142264.NAVIGATION_PAGE");
		
		if (page != null && page.equals("") == false)
		{
			String url = "file:///android_asset/Website79585" + page;
			webView.loadUrl(url);
		}
		else if (savedInstanceState != null)
			webView.restoreState(savedInstanceState);
		else
			webView.loadUrl(getString(R.string.Website79585_webview_content));
	}

	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// If a page started loading before the menu existed, startRefresh found no item then, so
		// the indicator is expanded now.
		refreshItem = menu.findItem(R.id.refresh);
		if (isLoading)
			startRefresh();
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back steps through WebView history first and only reaches the activity when there is no
		// history.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) 
		{
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.webview_main);
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected boolean isParentReachable()
	{
        // Delegates to the shared ParentChecker with the "material" key.
        return themeHelper.isReachable(this, "material");
    }

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from a resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Website79585_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Website";
	}


	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
    public void onStart()
    {
    	super.onStart();
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	
    	// The WebView is resumed, cookie syncing restarts and isResumed is set, which allows the
    	// offline dialog again.
    	invokeWebViewMethod("onResume");
    	CookieSyncManager.getInstance().startSync();
    	isResumed = true;
    }
    
    @Override
    public void onPause()
    {
    	super.onPause();
    	// The mirror of onResume: it pauses the WebView, stops cookie syncing and blocks the
    	// offline dialog.
    	invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        isResumed = false;
    }
	
    @Override
    public void onStop()
    {
    	super.onStop();
    }
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    }
    
    @Override
    public void onDelayedAdLoad()
    {
    	super.onDelayedAdLoad();
    }
    
    @Override
	public void onSaveInstanceState(Bundle outState) 
    {
    	super.onSaveInstanceState(outState);
    	// The WebView's history goes into the same bundle; onCreate restores it only when no page
    	// extra is given.
    	if (webView != null)
    		webView.saveState(outState);
	}
    
    /**
     * The expanded action view serves as the loading indicator while a page loads; onPageFinished
     * collapses it.
     */
    protected final void startRefresh()
    {
    	if(refreshItem != null)
	    {
		    android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
	    }		    
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
		int itemId = item.getItemId();
		if (itemId == R.id.refresh)
		{
			if (webView != null) {
				// Loading currentUrl instead of calling reload means that, after an error blank
				// page, refresh goes back to the failed page rather than reloading about:blank;
				// reload is used only when no page has started yet.
				if (currentUrl != null)
					webView.loadUrl(currentUrl);
				else
					webView.reload();
			}
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
