/*
 * Gives every screen the same lifecycle. onCreate asks the subclass for its layout through
 * setContentView(), then hides the action bar or shows the Up arrow according to isToolbarEnabled
 * and isParentReachable. onPostCreate then calls onDelayedAdLoad and onToolbarSwatchReady, empty
 * hooks that subclasses may override. Up either finishes a detail screen, or starts the first
 * resolvable parent class from getParentClassNamesArray and then finishes. ParentChecker holds the
 * class lookup that both the reachability test and the Up handler use.
 */
package com.mivorio.dev22397.app142264;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Base of every screen: sets the content view and the action bar, offers Up to the parent screen
 * named by getParentClassNamesArray(), and calls the delayed hooks once the layout is up.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract void setContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass's layout is set before getSupportActionBar is read, so the action bar is
        // configured after the content view exists.
        setContentView();
        ActionBar actionBar = getSupportActionBar();
        if (!isToolbarEnabled()) {
            // With the toolbar disabled, isParentReachable is never consulted and no Up arrow is
            // set.
            actionBar.hide();
        } else if (isParentReachable()) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onDelayedAdLoad();
        // No palette library: -1 means the colour comes from the toolbar_theme attribute.
        onToolbarSwatchReady(-1, -1);
    }

    public void onDelayedAdLoad() {
    }

    protected void onToolbarSwatchReady(int color, int textColor) {
    }

    protected void setToolbarTitle(int resId) {
        setTitle(resId);
    }

    /**
     * The subclass has inflated its menu with the inflater; show tells whether the menu is displayed.
     */
    protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean show) {
        // Activity's default returns true, so the result is simply show; a false from the
        // superclass would still suppress the menu.
        return super.onCreateOptionsMenu(menu) && show;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up arrow is handled here; every other item goes to the default handling.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // A detail page returns to the list that opened it; any other page goes to its parent.
        if (!isDetailActivity()) {
            Class<?> parent = ParentChecker.findParent(this);
            if (parent != null) {
                // CLEAR_TOP with SINGLE_TOP reuses a parent instance already on the back stack and
                // removes the screens above it, instead of stacking a new copy of the parent.
                startActivity(new Intent(this, parent)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
        }
        // Reached in every Up case: a detail screen simply closes, and a screen whose parent
        // cannot be resolved closes without starting anything.
        finish();
        return true;
    }

    /**
     * Decides whether Up is offered: the key must name the app's theme, and a parent screen other
     * than the activity itself must exist.
     */
    public static class ParentChecker {
        public boolean isReachable(Activity activity, String key) {
            int theme;
            try {
                // The theme resource declared for this activity in the manifest, read back through
                // PackageManager.
                theme = activity.getPackageManager()
                        .getActivityInfo(activity.getComponentName(), 0).getThemeResource();
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
            // Example: a theme whose entry name is "Material" matches the key "material" ignoring
            // case; any other theme returns false without trying findParent.
            return key.equalsIgnoreCase(activity.getResources().getResourceEntryName(theme))
                    && findParent((MivorioActivity) activity) != null;
        }

        static Class<?> findParent(MivorioActivity activity) {
            // Names are tried in array order, and the first that loads and is not this activity's
            // own class wins. Example: an activity listed first in its own array falls through to
            // the second name.
            for (String name : activity.getParentClassNamesArray()) {
                try {
                    Class<?> parent = Class.forName(name);
                    if (parent != activity.getClass()) {
                        return parent;
                    }
                } catch (ClassNotFoundException e) {
                    // Try the next name.
                }
            }
            // Null when the array is empty, or every name is unloadable or is the activity itself;
            // Up then only finishes.
            return null;
        }
    }
}
