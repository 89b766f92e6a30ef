package com.mivorio.dev22397.app142264;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebsiteTest {
    private static final String PAGE = "file:///android_asset/Website_1606849735_b34ec3a7d4/index.html";

    private ActivityController<Website_1606849735_b34ec3a7d4> controller;
    private Website_1606849735_b34ec3a7d4 activity;
    private ShadowWebView web;
    private WebViewClient client;

    @Before
    public void open() {
        controller = Robolectric.buildActivity(Website_1606849735_b34ec3a7d4.class).setup();
        activity = controller.get();
        web = shadowOf(activity.webView);
        client = web.getWebViewClient();
    }

    /** Follows a link as the WebView does: the app decides, and the page loads unless it took it. */
    private boolean click(String url) {
        return client.shouldOverrideUrlLoading(activity.webView, url);
    }

    @Test
    public void showsItsPageAndReloadsItFromTheMenu() {
        assertEquals(PAGE, web.getLastLoadedUrl());
        client.onPageStarted(activity.webView, PAGE, null);
        client.onPageFinished(activity.webView, PAGE);
        activity.webView.loadUrl("about:blank");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        assertEquals(PAGE, web.getLastLoadedUrl());
    }

    @Test
    public void backStepsThroughThePagesBeforeLeaving() {
        web.pushEntryToHistory(PAGE);
        web.pushEntryToHistory("https://example.com/next");
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void schemeLinksGoToTheirAppOrAToast() {
        assertTrue(click("tel:5550100"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:5550100"), dial.getData());

        assertTrue(click("smsto:5550100"));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());

        // With no app for them, each kind names what is missing.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(click("mailto:info@example.com"));
        assertEquals("No email app is set up", ShadowToast.getTextOfLatestToast());
        assertTrue(click("geo:0,0?q=x"));
        assertEquals("No map app found to show this location", ShadowToast.getTextOfLatestToast());
        assertTrue(click("market://details?id=x"));
        assertEquals("No app store found to open this link", ShadowToast.getTextOfLatestToast());
        assertTrue(click("vnd.youtube:abc"));
        assertEquals("No app found to open this link", ShadowToast.getTextOfLatestToast());

        // An ordinary page stays in the WebView, and a blank page replays it.
        assertFalse(click("https://example.com/a"));
        assertTrue(click("about:blank"));
        assertEquals("https://example.com/a", web.getLastLoadedUrl());
        assertTrue(click(""));
    }

    @Test
    public void appLinksOpenTheNamedScreenAtItsPage() {
        assertTrue(click("mivorio://Website_1606849735_b34ec3a7d4/about.html"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Website_1606849735_b34ec3a7d4.class.getName(), started.getComponent().getClassName());
        Website_1606849735_b34ec3a7d4 second = Robolectric.buildActivity(Website_1606849735_b34ec3a7d4.class, started).setup().get();
        assertEquals("file:///android_asset/Website_1606849735_b34ec3a7d4/about.html", shadowOf(second.webView).getLastLoadedUrl());

        assertTrue(click("mivorio://NoSuchScreen/x.html"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Failed to open mivorio://NoSuchScreen/x.html", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedPageShowsTheRetryDialog() {
        client.onPageStarted(activity.webView, PAGE, null);
        client.onReceivedError(activity.webView, -2, "offline", PAGE);
        assertEquals("about:blank", web.getLastLoadedUrl());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PAGE, web.getLastLoadedUrl());

        // An error of another address than the page shown brings no dialog.
        ShadowDialog.reset();
        client.onReceivedError(activity.webView, -2, "offline", "https://example.com/img.png");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void downloadsGoToAViewerApp() {
        web.getDownloadListener().onDownloadStart("https://example.com/a.pdf", "ua", "", "application/pdf", 10);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void geolocationIsAnswered() {
        final boolean[] answer = {true};
        web.getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com", new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                answer[0] = allow;
            }
        });
        // This screen has geolocation off, so the page is told no at once.
        assertFalse(answer[0]);
    }
}
