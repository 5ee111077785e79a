/*
 * Draws a circular track, a progress arc over it and a centred label, all sized from the smaller
 * side of the view so the ring stays round in a non-square view. setProgress and setText only
 * store values and call invalidate. onDraw works out the stroke width, text size and oval again on
 * every draw, so size changes need no extra handling.
 */
package com.quavabex.maps.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.quavabex.maps.R;

/**
 * A ring filled clockwise from the top by the progress (0..100), with a text in its middle.
 */
public class CircleProgressBar extends View {

    private static final int MAX = 100;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private int progress = 0;
    private String text = "";

    public CircleProgressBar(Context context) {
        super(context);
        init(context);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(ContextCompat.getColor(context, R.color.player_ring));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        textPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        // The value is clamped to 0..MAX: setProgress(150) stores 100 and setProgress(-5) stores
        // 0.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // The stroke is a tenth of the smaller side: a 200x300 view has size 200, stroke 20 and
        // text size 50.
        float stroke = size / 10f;
        ringPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);
        textPaint.setTextSize(size / 4f);

        // A stroke is centred on its path, so the oval is inset by half the stroke to keep the
        // ring inside the centred square; for 200x300 the oval spans 10..190 across and 60..240
        // down.
        float left = (getWidth() - size) / 2f + stroke / 2f;
        float top = (getHeight() - size) / 2f + stroke / 2f;
        oval.set(left, top, left + size - stroke, top + size - stroke);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        // -90 degrees starts the arc at the top and sweeps clockwise; progress 25 gives 360 * 25 /
        // 100 = 90 degrees, ending at the right. The 360f keeps the division in floating point.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, arcPaint);

        // Ascent is negative and descent positive, so subtracting their half-sum moves the
        // baseline down until the glyphs sit centred on the ring.
        float y = oval.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, oval.centerX(), y, textPaint);
    }
}
