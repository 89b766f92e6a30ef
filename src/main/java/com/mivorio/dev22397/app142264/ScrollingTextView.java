/*
 * TextView that always reports having focus and ignores losing it, so text that scrolls only while
 * focused keeps scrolling.
 */
package com.mivorio.dev22397.app142264;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView {
    public ScrollingTextView(Context context) {
        super(context);
    }

    public ScrollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /*
     * Simulate focus so the text field will scroll to display the text.
     */

    /**
     * @see android.view.View#isFocused
     */
    @Override
    public boolean isFocused() {
        return true;
    }

    /**
     * @see android.view.View#onFocusChanged(boolean, int, android.graphics.Rect)
     */
    @Override
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {
        // Only a gain of focus reaches TextView; a loss is dropped, so the text keeps behaving as
        // focused.
        if (focused) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    /**
     * @see android.view.View#onWindowFocusChanged(boolean)
     */
    @Override
    public void onWindowFocusChanged(boolean focused) {
        // Losing window focus is likewise not passed on, so TextView never handles the window
        // losing focus.
        if (focused) {
            super.onWindowFocusChanged(focused);
        }
    }
}
