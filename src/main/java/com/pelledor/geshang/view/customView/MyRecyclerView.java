/*
 * A RecyclerView that, when focus is requested for it, never passes that request on to its
 * children.
 */
package com.pelledor.geshang.view.customView;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class MyRecyclerView extends RecyclerView {
    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // report focus as taken without handing it to any child
    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Because super is skipped, no child is tried in the given direction, and the true result
        // tells the caller that focus was handled.
        return true;
    }
}
