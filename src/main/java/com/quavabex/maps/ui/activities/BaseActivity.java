/*
 * Gives activities a common start-up: onCreate inflates the layout id that the subclass returns
 * and then calls its initUI. onPause turns off the transition animation.
 */
package com.quavabex.maps.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.quavabex.maps.R;

public abstract class BaseActivity extends AppCompatActivity {

    protected abstract void initUI();
    protected abstract int getLayoutResourceId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initUI, whose findViewById calls need the inflated layout.
        setContentView(getLayoutResourceId());
        initUI();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //disable screen transition animation
        overridePendingTransition(0,0);

    }

    protected void enterFromBottomAnimation() {
        overridePendingTransition(R.anim.activity_open_translate_from_bottom, R.anim.activity_no_animation);
    }

    protected void exitToBottomAnimation() {
        overridePendingTransition(R.anim.activity_no_animation, R.anim.activity_close_translate_to_bottom);
    }
}
