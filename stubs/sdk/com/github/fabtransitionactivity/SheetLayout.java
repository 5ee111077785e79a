/*
 * Stand-in for SheetLayout of fabtransitionactivity (com.github.fabtransitionactivity), which is
 * not served here. It holds only what the app calls: a FrameLayout, hidden until expandFab(), that
 * grows as a circle out of the centre of its fab until it covers itself (the fab is hidden
 * meanwhile) and then calls the listener's onFabAnimationEnd(); contractFab() shrinks an expanded
 * sheet back into the fab, hides the sheet and shows the fab again.
 */
package com.github.fabtransitionactivity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SheetLayout extends FrameLayout {

    private static final int ANIMATION_DURATION = 350;

    public interface OnFabAnimationEndListener {
        void onFabAnimationEnd();
    }

    private View mFab;
    private OnFabAnimationEndListener mListener;
    private boolean mExpanded;
    private ValueAnimator mAnimator;
    /** Radius of the revealed circle while animating; negative when nothing is clipped. */
    private float mRevealRadius = -1f;
    private float mCenterX;
    private float mCenterY;
    private final Path mClip = new Path();

    public SheetLayout(Context context) {
        this(context, null);
    }

    public SheetLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SheetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(INVISIBLE);
    }

    public void setFab(View fab) {
        mFab = fab;
    }

    public void setFabAnimationEndListener(OnFabAnimationEndListener listener) {
        mListener = listener;
    }

    public boolean isFabExpanded() {
        return mExpanded;
    }

    public void expandFab() {
        mExpanded = true;
        float fabRadius = locateFabCenter();
        float fullRadius = farthestCornerDistance();
        if (mFab != null) {
            mFab.setVisibility(INVISIBLE);
        }
        setVisibility(VISIBLE);
        animateReveal(fabRadius, fullRadius, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mListener != null) {
                    mListener.onFabAnimationEnd();
                }
            }
        });
    }

    public void contractFab() {
        if (!mExpanded) {
            return;
        }
        mExpanded = false;
        float fabRadius = locateFabCenter();
        float fullRadius = farthestCornerDistance();
        animateReveal(fullRadius, fabRadius, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(INVISIBLE);
                if (mFab != null) {
                    mFab.setVisibility(VISIBLE);
                }
            }
        });
    }

    /** Sets the reveal centre to the fab's centre (in this layout's coordinates); returns its radius. */
    private float locateFabCenter() {
        if (mFab == null) {
            mCenterX = getWidth() / 2f;
            mCenterY = getHeight() / 2f;
            return 0f;
        }
        int[] fabLocation = new int[2];
        int[] sheetLocation = new int[2];
        mFab.getLocationInWindow(fabLocation);
        getLocationInWindow(sheetLocation);
        mCenterX = fabLocation[0] - sheetLocation[0] + mFab.getWidth() / 2f;
        mCenterY = fabLocation[1] - sheetLocation[1] + mFab.getHeight() / 2f;
        return Math.min(mFab.getWidth(), mFab.getHeight()) / 2f;
    }

    private float farthestCornerDistance() {
        float dx = Math.max(mCenterX, getWidth() - mCenterX);
        float dy = Math.max(mCenterY, getHeight() - mCenterY);
        return (float) Math.hypot(dx, dy);
    }

    private void animateReveal(float from, float to, AnimatorListenerAdapter endListener) {
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(from, to);
        mAnimator.setDuration(ANIMATION_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRevealRadius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mRevealRadius = -1f;
                mAnimator = null;
                invalidate();
            }
        });
        mAnimator.addListener(endListener);
        mAnimator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        if (mRevealRadius < 0f) {
            super.draw(canvas);
            return;
        }
        mClip.reset();
        mClip.addCircle(mCenterX, mCenterY, mRevealRadius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClip);
        super.draw(canvas);
        canvas.restore();
    }
}
