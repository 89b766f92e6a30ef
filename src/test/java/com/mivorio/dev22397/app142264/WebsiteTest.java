/*
 * Drives every screen class in screen_classes whose name contains .Website through the same
 * checks, each test looping over them and opening one at a time. open builds the activity, keeps
 * its WebView, the shadow that records loads and history, and the app's WebViewClient, and derives
 * the page it should show from the class's simple name. Tests then call the client's callbacks
 * directly, as the real WebView would, and read back loads, started intents, toasts and dialogs.
 * Each assertion carries the class name as its message.
 */
package com.mivorio.dev22397.app142264;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Runs each job over every website screen that the root screen lists. */
@RunWith(RobolectricTestRunner.class)
public class WebsiteTest {
    /**
     * Both location permissions, in the order the grant results are given to
     * onRequestPermissionsResult below.
     */
    private static final String[] LOCATION = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
    private Activity activity;
    private WebView webView;
    private ShadowWebView web;
    private WebViewClient client;
    private String page;

    private static List<String> websites() {
        List<String> names = new ArrayList<String>();
        for (String name : RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.screen_classes)) {
            if (name.contains(".Website")) {
                names.add(name);
            }
        }
        return names;
    }

    private void open(String name, Intent intent) throws ClassNotFoundException {
        // setup runs the activity up to resumed, so its first page load has already happened when
        // the fields are read; a class that is not an Activity fails at asSubclass.
        activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        webView = (WebView) activity.findViewById(R.id.webView1);
        web = shadowOf(webView);
        client = web.getWebViewClient();
        // The page is the asset folder named after the simple class name, e.g. a class ending in
        // .Website_1606849735_b34ec3a7d4 gives index.html inside the folder
        // Website_1606849735_b34ec3a7d4.
        page = "file:///android_asset/" + name.substring(name.lastIndexOf('.') + 1) + "/index.html";
    }

    /** Follows a link as the WebView does: the app decides, and the page loads unless it took it. */
    private boolean click(String url) {
        return client.shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void showsItsPageAndReloadsItFromTheMenu() throws Exception {
        for (String name : websites()) {
            open(name, null);
            assertEquals(name, page, web.getLastLoadedUrl());
            // The shadow does not raise the page callbacks itself, so they are called here in the
            // order a real load would.
            client.onPageStarted(webView, page, null);
            client.onPageFinished(webView, page);
            // Loading a blank page first makes the refresh visible: only a new load of the page
            // restores the last loaded address.
            webView.loadUrl("about:blank");
            activity.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
            assertEquals(name, page, web.getLastLoadedUrl());
        }
    }

    @Test
    public void backStepsThroughThePagesBeforeLeaving() throws Exception {
        for (String name : websites()) {
            open(name, null);
            // Two history entries give the WebView a page to go back to.
            web.pushEntryToHistory(page);
            web.pushEntryToHistory("https://example.com/next");
            assertTrue(name, activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            assertEquals(name, 1, web.getGoBackInvocations());
            assertFalse(name, activity.isFinishing());

            // Once the renderer is gone, Back leaves the screen.
            assertTrue(name, client.onRenderProcessGone(webView, null));
            // Down and up are both sent so the activity's normal Back handling runs and finishes
            // it.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertTrue(name, activity.isFinishing());
        }
    }

    @Test
    public void schemeLinksGoToTheirAppOrAToast() throws Exception {
        for (String name : websites()) {
            open(name, null);
            // With checks off, startActivity succeeds for intents no app could take, so the
            // started intents can be read back.
            shadowOf(activity.getApplication()).checkActivities(false);
            assertTrue(name, click("tel:5550100"));
            Intent dial = shadowOf(activity).getNextStartedActivity();
            assertEquals(name, Intent.ACTION_DIAL, dial.getAction());
            assertEquals(name, Uri.parse("tel:5550100"), dial.getData());

            assertTrue(name, click("smsto:5550100"));
            assertEquals(name, Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());

            // With no app for them, each kind names what is missing.
            shadowOf(activity.getApplication()).checkActivities(true);
            // With checks on, startActivity for an intent nothing resolves throws, and each toast
            // below shows the app catching that.
            assertTrue(name, click("mailto:info@example.com"));
            assertEquals(name, "No email app is set up", ShadowToast.getTextOfLatestToast());
            assertTrue(name, click("geo:0,0?q=x"));
            assertEquals(name, "No map app found to show this location", ShadowToast.getTextOfLatestToast());
            assertTrue(name, click("market://details?id=x"));
            assertEquals(name, "No app store found to open this link", ShadowToast.getTextOfLatestToast());
            assertTrue(name, click("vnd.youtube:abc"));
            assertEquals(name, "No app found to open this link", ShadowToast.getTextOfLatestToast());

            // An ordinary page stays in the WebView, and a blank page replays it.
            assertFalse(name, click("https://example.com/a"));
            assertTrue(name, click("about:blank"));
            assertEquals(name, "https://example.com/a", web.getLastLoadedUrl());
            assertTrue(name, click(""));
        }
    }

    @Test
    public void appLinksOpenTheNamedScreenAtItsPage() throws Exception {
        for (String name : websites()) {
            open(name, null);
            String simpleName = name.substring(name.lastIndexOf('.') + 1);
            // An app link names the target screen class as its host and the asset page as its
            // path; the app starts that screen, whose intent then makes it load that page.
            assertTrue(name, click("mivorio://" + simpleName + "/about.html"));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(name, started.getComponent().getClassName());
            open(name, started);
            assertEquals(name, "file:///android_asset/" + simpleName + "/about.html", web.getLastLoadedUrl());

            // A host naming no class starts nothing and shows a toast with the whole address.
            assertTrue(name, click("mivorio://NoSuchScreen/x.html"));
            assertNull(name, shadowOf(activity).getNextStartedActivity());
            assertEquals(name, "Failed to open mivorio://NoSuchScreen/x.html", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aFailedPageShowsTheRetryDialog() throws Exception {
        for (String name : websites()) {
            open(name, null);
            client.onPageStarted(webView, page, null);
            // An error for the page being shown swaps in a blank page and offers a retry dialog.
            client.onReceivedError(webView, -2, "offline", page);
            assertEquals(name, "about:blank", web.getLastLoadedUrl());
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(name, dialog.isShowing());
            dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
            // Idling lets any work the button queued on the main looper run before the check.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(name, page, web.getLastLoadedUrl());

            // An error of another address than the page shown brings no dialog.
            ShadowDialog.reset();
            client.onReceivedError(webView, -2, "offline", "https://example.com/img.png");
            assertNull(name, ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void downloadsGoToAViewerApp() throws Exception {
        for (String name : websites()) {
            open(name, null);
            // The arguments are address, user agent, content disposition, MIME type and length;
            // only the MIME type is checked on the view intent.
            web.getDownloadListener().onDownloadStart("https://example.com/a.pdf", "ua", "", "application/pdf", 10);
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(name, Intent.ACTION_VIEW, view.getAction());
            assertEquals(name, "application/pdf", view.getType());
        }
    }

    /** The system's rationale flag outlives a screen: each screen starts from its own first ask. */
    private void showRationale(boolean show) {
        for (String permission : LOCATION) {
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, show);
        }
    }

    @Test
    public void geolocationAsksForThePermissionAndAnswersThePage() throws Exception {
        for (String name : websites()) {
            open(name, null);
            // Rationale off marks this as the first ask for this screen.
            showRationale(false);
            final List<Boolean> answers = new ArrayList<Boolean>();
            // Collects each allow answer in order; the retain flag is ignored.
            GeolocationPermissions.Callback callback = new GeolocationPermissions.Callback() {
                @Override
                public void invoke(String origin, boolean allow, boolean retain) {
                    answers.add(allow);
                }
            };
            web.getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com", callback);
            // An answer already given during the prompt call means the screen answered without
            // asking the system.
            if (!answers.isEmpty()) {
                // A screen with geolocation off tells the page no at once.
                assertEquals(name, 1, answers.size());
                assertFalse(name, answers.get(0));
                continue;
            }
            // The first ask goes straight to the system, and its answer reaches the page.
            assertEquals(name, 1, shadowOf(activity).getLastRequestedPermission().requestCode);
            activity.onRequestPermissionsResult(1, LOCATION, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
            assertEquals(name, java.util.Collections.singletonList(true), answers);

            // A second ask explains first; declining tells the page no.
            showRationale(true);
            web.getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com", callback);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(name, activity.getString(R.string.location_permission_request), ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The earlier grant stays first; the decline appends false.
            assertEquals(name, java.util.Arrays.asList(true, false), answers);
        }
    }
}
