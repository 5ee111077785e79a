package com.quavabex.maps.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavabex.maps.R;
import com.quavabex.maps.utility.Utils;

/**
 * Shows the referral code that the splash stored under REFEREELCODE and shares it as text.
 */
public class TellYourFriendActivity extends Activity {

    private ImageView imgtoggle, img_share, img_back;
    private TextView txt_label, txtCode, txtShare;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }

        setContentView(R.layout.tellyourfriendlayout);
        mToolbar = (Toolbar) findViewById(R.id.toolbar_edit);
        img_share = (ImageView) mToolbar.findViewById(R.id.img_share);
        img_back = (ImageView) mToolbar.findViewById(R.id.imgback);
        imgtoggle = (ImageView) mToolbar.findViewById(R.id.img_toggle);
        txt_label = (TextView) mToolbar.findViewById(R.id.txt_label);
        txtCode = (TextView) findViewById(R.id.txtCode);
        txtShare = (TextView) findViewById(R.id.txtShare);

        img_share.setVisibility(View.GONE);
        imgtoggle.setVisibility(View.GONE);
        img_back.setVisibility(View.VISIBLE);
        txt_label.setText(R.string.old2_tell_friend);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        final String code = Utils.getSharedPreString(this, Utils.REFEREELCODE);
        txtCode.setText(code);

        txtShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.old2_share_text, code));
                startActivity(Intent.createChooser(share, getString(R.string.old2_share)));
            }
        });
    }
}
