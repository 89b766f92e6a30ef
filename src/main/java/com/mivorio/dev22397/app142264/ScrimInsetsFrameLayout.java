/*
 * FrameLayout that paints a drawable, read from the insetForeground attribute, over the strips of
 * the view covered by system window insets. fitSystemWindows records the insets, enables drawing
 * when a drawable exists and requests a redraw. draw then paints the children first and the four
 * inset strips over them.
 */
package com.mivorio.dev22397.app142264;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ScrimInsetsFrameLayout extends FrameLayout {
    private InsetsCallback insetsCallback;
    private Drawable scrimDrawable;
    /**
     * Reused for each strip, so draw allocates nothing per frame.
     */
    private Rect scrimBounds = new Rect();
    /**
     * Null until fitSystemWindows runs; draw paints no scrim before then.
     */
    private Rect systemInsets;

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs, 0);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readAttributes(context, attrs, defStyle);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray styledAttrs =
              context.obtainStyledAttributes(attrs,
                    R.styleable.ScrimInsetsFrameLayout, defStyle, 0);
        if (styledAttrs == null) {
            return;
        }

        scrimDrawable = styledAttrs.getDrawable(R.styleable.ScrimInsetsFrameLayout_insetForeground);

        styledAttrs.recycle();

        // Drawing stays off until fitSystemWindows turns it on, which it does only when a drawable
        // was found.
        setWillNotDraw(true);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        int width = getWidth();
        int height = getHeight();

        if ((systemInsets != null) && (scrimDrawable != null)) {
            int saveCount = canvas.save();
            // Shifting by the scroll offset keeps the strips at the visible edges when the content
            // is scrolled.
            canvas.translate(getScrollX(), getScrollY());

            // Example: a 1080 x 1920 view with insets top 63 and bottom 126 gets a top strip
            // (0,0,1080,63) and a bottom strip (0,1794,1080,1920); with left and right of 0 the
            // side strips are empty.
            scrimBounds.set(0, 0, width, systemInsets.top);
            scrimDrawable.setBounds(scrimBounds);
            scrimDrawable.draw(canvas);

            scrimBounds.set(0, height - systemInsets.bottom, width, height);
            scrimDrawable.setBounds(scrimBounds);
            scrimDrawable.draw(canvas);

            // The side strips run only between the top and bottom strips, so the corners are not
            // painted twice.
            scrimBounds.set(0, systemInsets.top, systemInsets.left, height
                  - systemInsets.bottom);
            scrimDrawable.setBounds(scrimBounds);
            scrimDrawable.draw(canvas);

            scrimBounds.set(width - systemInsets.right, systemInsets.top, width, height
                  - systemInsets.bottom);
            scrimDrawable.setBounds(scrimBounds);
            scrimDrawable.draw(canvas);

            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // A copy is kept, so later changes to the passed Rect do not alter it.
        this.systemInsets = new Rect(insets);

        setWillNotDraw(scrimDrawable == null);

        android.support.v4.view.ViewCompat.postInvalidateOnAnimation(this);

        // Returning true marks the insets as consumed by this view.
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (scrimDrawable != null) {
            // The callback lets the drawable invalidate this view, for example while animating; it
            // is cleared on detach so the drawable holds no reference to a detached view.
            scrimDrawable.setCallback(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (scrimDrawable != null) {
            scrimDrawable.setCallback(null);
        }
    }

    public void setOnInsetsCallback(InsetsCallback callback) {
        this.insetsCallback = callback;
    }

    public static interface InsetsCallback {
    }
}
