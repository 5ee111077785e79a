/*
 * Stand-in for Melnykov's FloatingActionButton (com.melnykov.fab), which is served only for the
 * old support RecyclerView. It holds only what the app calls: an ImageButton usable in layouts
 * that slides out of sight below its place on hide() and back on show(), and that, once attached
 * to a RecyclerView, hides while the list scrolls down and shows while it scrolls up.
 */
package com.melnykov.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

public class FloatingActionButton extends ImageButton {

    private static final int ANIMATION_DURATION = 200;

    private boolean mVisible = true;
    private final int mScrollThreshold;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScrollThreshold = (int) (4 * getResources().getDisplayMetrics().density);
    }

    public void show() {
        toggle(true);
    }

    public void hide() {
        toggle(false);
    }

    private void toggle(boolean visible) {
        if (mVisible == visible) {
            return;
        }
        mVisible = visible;
        int marginBottom = 0;
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            marginBottom = ((ViewGroup.MarginLayoutParams) lp).bottomMargin;
        }
        float translationY = visible ? 0 : getHeight() + marginBottom;
        animate().setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(ANIMATION_DURATION)
                .translationY(translationY);
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (Math.abs(dy) > mScrollThreshold) {
                    if (dy > 0) {
                        hide();
                    } else {
                        show();
                    }
                }
            }
        });
    }
}
