package com.quavabex.maps.global;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The older screens' name for the zoomable image view of ui.customviews.
 */
public class TouchImageView extends com.quavabex.maps.ui.customviews.TouchImageView {

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
