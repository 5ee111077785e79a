/*
 * Stand-in for captain_miao's TopAlignedTextView (com.github.captain_miao.view), which is not
 * served here. It holds only what the app calls: a TextView (usable in layouts) whose text starts
 * at the top of the view: when font padding is included, the space the font keeps above its
 * ascent is taken off when drawing.
 */
package com.github.captain_miao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class TopAlignedTextView extends TextView {

    public TopAlignedTextView(Context context) {
        super(context);
    }

    public TopAlignedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopAlignedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getIncludeFontPadding()) {
            Paint.FontMetrics fm = getPaint().getFontMetrics();
            canvas.save();
            // top is above ascent (both negative), so this moves the text up by the gap.
            canvas.translate(0, fm.top - fm.ascent);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
