/*
 * Shows or hides the loading indicator with id avloadingIndicatorView inside a given view.
 */
package com.quavabex.maps.helpers;

import android.view.View;

import com.quavabex.maps.R;
import com.wang.avi.AVLoadingIndicatorView;

public class LoadingHelper {

    public static void startAnim(View v) {
        AVLoadingIndicatorView avLoadingIndicatorView = v
                .findViewById(R.id.avloadingIndicatorView);
        avLoadingIndicatorView.setVisibility(View.VISIBLE);
    }

    public static void stopAnim(View v) {
        AVLoadingIndicatorView avLoadingIndicatorView = v
                .findViewById(R.id.avloadingIndicatorView);
        avLoadingIndicatorView.setVisibility(View.GONE);
    }
}
