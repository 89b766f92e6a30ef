/*
 * Lists every screen class named in the screen_classes array and starts the one the user taps.
 * onCreate reads the class names and turns each into a row label through a title string id from
 * ThemeHelper. It keeps the names in a field so that onItemClick can index them by the tapped row.
 * The other overrides answer the base class's hooks: the toolbar is shown, and Up is offered only
 * when the theme and parent checks pass.
 */
package com.mivorio.dev22397.app142264;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The root screen ("activity 000"): lists every screen of the app and opens the one tapped.
 */
public class MainActivity extends MivorioActivity implements AdapterView.OnItemClickListener {
    private String[] screenClasses;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.MainActivity_activity_title);
        // Kept as a field because onItemClick indexes it, and the labels array runs parallel to
        // it, so row position i always names screenClasses[i].
        screenClasses = getResources().getStringArray(R.array.screen_classes);
        String[] labels = new String[screenClasses.length];
        for (int i = 0; i < screenClasses.length; i++) {
            labels[i] = getString(ThemeHelper.getTitleId(this, screenClasses[i]));
        }
        ListView list = findViewById(R.id.screen_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // setClassName with this context pairs the app's own package with the full class name; a
        // name not declared as an activity makes startActivity throw ActivityNotFoundException.
        startActivity(new Intent().setClassName(this, screenClasses[position]));
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.MainActivity_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Main";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The candidate parents for Up, which the base class's ParentChecker.findParent resolves
        // in array order.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Up is offered only when this activity's manifest theme entry name equals "material",
        // ignoring case, and some parent class resolves.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.main);
    }

    /**
     * One static instance serves every MainActivity; the checker holds no fields, so sharing it
     * carries no state between calls.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
}
