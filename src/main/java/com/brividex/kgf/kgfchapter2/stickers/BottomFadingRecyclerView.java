package com.brividex.kgf.kgfchapter2.stickers;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView whose fading edge is shown only at the bottom.
 */
public class BottomFadingRecyclerView extends RecyclerView {
    public BottomFadingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Zero strength suppresses the top fade, so only the bottom edge ever fades.
     */
    @Override
    protected float getTopFadingEdgeStrength() {
        return 0f;
    }
}
