/*
 * Checks the root screen and the app's Glide setup under Robolectric. The first test walks the
 * whole path: the root lists one row per entry of screen_classes, a click starts the chosen class,
 * and Up from that screen starts the root again and finishes itself. The second test reads the
 * manifest the way Glide does and expects exactly the app's own module.
 */
package com.mivorio.dev22397.app142264;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.widget.ListView;

import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void rootListsScreensAndOpensTheTappedOneWhoseUpReturns() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Screens", main.getTitle().toString());
        // The root has no parent of its own: no Up there.
        assertFalse((main.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        ListView list = (ListView) main.findViewById(R.id.screen_list);
        String[] screens = main.getResources().getStringArray(R.array.screen_classes);
        assertEquals(screens.length, list.getAdapter().getCount());
        // Finding the row by the class's index in the array keeps the test independent of the
        // array's order; the row itself shows a label, not the class name.
        int position = java.util.Arrays.asList(screens).indexOf(Website_1606849735_b34ec3a7d4.class.getName());
        assertEquals("Website b34ec3a7d4", list.getAdapter().getItem(position));

        list.performItemClick(null, position, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Website_1606849735_b34ec3a7d4.class.getName(), opened.getComponent().getClassName());

        Website_1606849735_b34ec3a7d4 website = Robolectric.buildActivity(Website_1606849735_b34ec3a7d4.class, opened).setup().get();
        assertTrue((website.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        website.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Intent up = shadowOf(website).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        // CLEAR_TOP on the Up intent clears whatever sits above an existing root instead of
        // stacking a new one, and the website screen also finishes itself.
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(website.isFinishing());
    }

    @Test
    public void glideFindsTheAppModuleInTheManifest() {
        List<GlideModule> modules = new ManifestParser(RuntimeEnvironment.getApplication()).parse();
        assertEquals(1, modules.size());
        assertTrue(modules.get(0) instanceof GlideConfiguration);
    }
}
