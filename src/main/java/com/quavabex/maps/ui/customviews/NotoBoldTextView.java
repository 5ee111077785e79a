/*
 * Text view drawn in the bundled NotoNaskhArabic-Bold.ttf asset font, with font padding turned
 * off. When line spacing is tightened, by a negative extra or a multiplier under 1, setLineSpacing
 * raises a flag. onMeasure reads that flag and adds the last line's descent to the measured
 * height.
 */
package com.quavabex.maps.ui.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class NotoBoldTextView extends AppCompatTextView {

    /**
     * Path relative to the app's assets folder; a new Typeface is created from it for every
     * instance.
     */
    String fontName = "NotoNaskhArabic-Bold.ttf";
    private boolean mNegativeLineSpacing = false;

    public NotoBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public NotoBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public NotoBoldTextView(Context context) {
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
        // The flag is recomputed on each call, so loosening the spacing again removes the extra
        // height: add -4 with mult 1 sets it, while add 0 with mult 1.2 clears it.
        mNegativeLineSpacing = (add < 0.0) || (mult < 1.0);
        super.setLineSpacing(add, mult);
    }

    private void init(Context context) {
        // In the layout editor the asset font is not loaded and font padding stays on.
        if (isInEditMode())
            return;

        setIncludeFontPadding(false);
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), fontName));
    }
}
