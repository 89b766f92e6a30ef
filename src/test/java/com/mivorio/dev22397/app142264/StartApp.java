/*
 * Builds the root activity from a launcher intent, prints its title and the text of each row in
 * screen_list, and, when the tap property is set, clicks that row and catches the intent the root
 * started instead of letting Robolectric launch it. That intent goes to a PodcastHost, whose
 * startServices must run before open and whose finish runs last. The opened screen is then
 * printed: its WebView's last loaded page if it has webView1, and each row's title_text if it has
 * recycler.
 */
package com.mivorio.dev22397.app142264;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app from its launcher entry under Robolectric (the Android host here) and prints what
 * the root screen shows; with -Dtap=N it taps row N and prints the screen that opens.
 * Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Activity root = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        System.out.println("== " + root.getTitle());
        ListView list = (ListView) root.findViewById(R.id.screen_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("[" + i + "] " + list.getAdapter().getItem(i));
        }
        String tap = System.getProperty("tap");
        if (tap != null) {
            // A tap value that is not a number makes parseInt throw and ends the run.
            list.performItemClick(null, Integer.parseInt(tap), 0);
            Intent intent = shadowOf(root).getNextStartedActivity();
            // The podcast screens bind the app's services: the host makes and runs them.
            PodcastHost host = new PodcastHost();
            host.startServices();
            Activity screen = host.open(intent);
            System.out.println("== " + screen.getTitle() + " (" + screen.getClass().getSimpleName() + ")");
            WebView web = (WebView) screen.findViewById(R.id.webView1);
            if (web != null) {
                System.out.println("page: " + shadowOf(web).getLastLoadedUrl());
            }
            if (screen.findViewById(R.id.recycler) != null) {
                RecyclerView rows = PodcastHost.rows(screen);
                for (int i = 0; i < rows.getChildCount(); i++) {
                    // Each row is cast to TextView through title_text, so a row without that view
                    // fails here.
                    System.out.println("[" + i + "] " + ((TextView) rows.getChildAt(i).findViewById(R.id.title_text)).getText());
                }
            }
            host.finish();
        }
    }
}
