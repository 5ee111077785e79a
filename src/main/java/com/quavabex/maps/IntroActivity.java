/*
 * Opens the intro layout and, when its start button is tapped, starts the navdrawer MainActivity
 * and finishes this screen.
 */
package com.quavabex.maps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.quavabex.maps.navdrawer.MainActivity;

/**
 * Shown after the device check. Its start button opens the older dashboard.
 */
public class IntroActivity extends Activity {
    Button btnStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_activity);
        btnStart = (Button) findViewById(R.id.btnStart);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(IntroActivity.this, MainActivity.class));
                // Finishing takes this screen off the back stack, so going back from MainActivity
                // does not come back to it.
                finish();
            }
        });
    }
}
