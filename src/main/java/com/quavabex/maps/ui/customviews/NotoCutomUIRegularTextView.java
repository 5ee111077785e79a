/*
 * Top-aligned text view that uses the bundled NotoNaskhArabicUI-Regular.ttf asset font, with font
 * padding turned off. When setLineSpacing receives a negative extra or a multiplier below 1, it
 * sets a flag. onMeasure then adds the last line's descent on top of the height measured by
 * TopAlignedTextView.
 */
package com.quavabex.maps.ui.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Layout;
import android.util.AttributeSet;

import com.github.captain_miao.view.TopAlignedTextView;

public class NotoCutomUIRegularTextView extends TopAlignedTextView {






    /**
     * Asset path loaded by init; each instance creates its own Typeface from it.
     */
    String fontName = "NotoNaskhArabicUI-Regular.ttf";

    private boolean mNegativeLineSpacing = false;

    public NotoCutomUIRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public NotoCutomUIRegularTextView(Context context, AttributeSet attrs,
                                      int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public NotoCutomUIRegularTextView(Context context) {
        super(context);
        init(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (mNegativeLineSpacing) {
            // ask the system by how much it was short
            Layout layout = getLayout();
            int additionalspace = layout.getLineDescent(layout.getLineCount() - 1);

            // claim it (in addition to whatever the super measured)
            setMeasuredDimension(getMeasuredWidth(),
                    getMeasuredHeight() + additionalspace);
        }
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        // Stored on every call: add -2 with mult 1 turns the extra height on, while add 0 with
        // mult 1 turns it off again.
        mNegativeLineSpacing = (add < 0.0) || (mult < 1.0);
        super.setLineSpacing(add, mult);
    }

    private void init(Context context) {
        // Skipped in the layout editor, where the asset font is not loaded and font padding is
        // left at its default.
        if (isInEditMode())
            return;

        setIncludeFontPadding(false);
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), fontName));
    }
}
