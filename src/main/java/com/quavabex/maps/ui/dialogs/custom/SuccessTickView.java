package com.quavabex.maps.ui.dialogs.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.quavabex.maps.R;

/**
 * The tick of the success dialog: startTickAnim draws its short stroke and then its long stroke.
 */
public class SuccessTickView extends View {
    private static final long TICK_DURATION = 750;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // 0 = nothing drawn, 1 = the short stroke is done, 2 = the whole tick is drawn.
    private float mProgress = 2f;

    public SuccessTickView(Context context) {
        super(context);
        init();
    }

    public SuccessTickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint.setColor(getResources().getColor(R.color.accounts_success_color));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void startTickAnim() {
        mProgress = 0f;
        invalidate();
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 2f);
        animator.setDuration(TICK_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        mPaint.setStrokeWidth(Math.min(w, h) / 12f);

        // short stroke: from the left down to the bottom point
        float startX = w * 0.25f, startY = h * 0.52f;
        float midX = w * 0.42f, midY = h * 0.68f;
        float endX = w * 0.75f, endY = h * 0.34f;

        float first = Math.min(mProgress, 1f);
        if (first > 0) {
            canvas.drawLine(startX, startY,
                    startX + (midX - startX) * first, startY + (midY - startY) * first, mPaint);
        }
        // long stroke: from the bottom point up to the right
        float second = Math.max(mProgress - 1f, 0f);
        if (second > 0) {
            canvas.drawLine(midX, midY,
                    midX + (endX - midX) * second, midY + (endY - midY) * second, mPaint);
        }
    }
}
