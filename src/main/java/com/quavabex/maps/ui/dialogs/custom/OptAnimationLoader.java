package com.quavabex.maps.ui.dialogs.custom;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Loads the dialogs' view animations from anim resources. A set resource comes back as an
 * AnimationSet whose children keep the order of the file.
 */
public class OptAnimationLoader {

    public static Animation loadAnimation(Context context, int id) {
        return AnimationUtils.loadAnimation(context, id);
    }
}
