/*
 * A RecyclerView that lets go of its adapter whenever it is detached from its window, so that
 * while detached the view no longer references the adapter.
 */
package com.mivorio.dev22397.app142264;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {
    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passing true removes and recycles the current item views instead of keeping them for a
        // new adapter, so the list stays empty until an adapter is set again.
        swapAdapter(null, true);
    }
}
