/*
 * Shows the referral code stored in shared preferences and lets the user share it or apply a
 * friend's code. The code is read once in onCreate, and the share listener captures it, so the
 * shared text matches what is displayed. Share builds a plain-text ACTION_SEND intent and opens it
 * through a chooser. Apply checks that the trimmed friend code is not empty, then sends it with
 * the device's ANDROID_ID to applyrefcode and toasts the server's reply.
 */
package com.quavabex.maps.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavabex.maps.R;
import com.quavabex.maps.requestresponse.ApplyRefCodeRequestResponse;
import com.quavabex.maps.utility.Utils;
import com.quavabex.maps.webservices.WebServiceCaller;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Shows the referral code that the splash stored under REFEREELCODE and shares it as text, and
 * applies a friend's code to this device.
 */
public class TellYourFriendActivity extends Activity {

    private ImageView imgtoggle, img_share, img_back;
    private TextView txt_label, txtCode, txtShare, txtApply;
    private EditText edtFriendCode;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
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
        edtFriendCode = (EditText) findViewById(R.id.edtFriendCode);
        txtApply = (TextView) findViewById(R.id.txtApply);

        img_share.setVisibility(View.GONE);
        imgtoggle.setVisibility(View.GONE);
        img_back.setVisibility(View.VISIBLE);
        txt_label.setText(R.string.older_tell_friend);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Final so the listener can capture it; a later change to the stored code is not seen
        // until onCreate runs again.
        final String code = Utils.getSharedPreString(this, Utils.REFEREELCODE);
        txtCode.setText(code);

        txtShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // The code fills the format argument of older_share_text.
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.older_share_text, code));
                // The chooser asks the user to pick an app on each share.
                startActivity(Intent.createChooser(share, getString(R.string.older_share)));
            }
        });

        txtApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only input counts as empty and only shows the error toast.
                if (edtFriendCode.getText().toString().trim().length() == 0) {
                    Utils.showToast(TellYourFriendActivity.this, getString(R.string.older_friend_code_error));
                } else {
                    applyRefCode(edtFriendCode.getText().toString().trim());
                }
            }
        });
    }

    /**
     *      Apply a friend's referral code to this device
     */
    private void applyRefCode(String refCode) {
        Utils.showProgress(TellYourFriendActivity.this);
        // ANDROID_ID tells the server which device the friend's code is applied to.
        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Call<ApplyRefCodeRequestResponse> call = WebServiceCaller.getClient().applyrefcode(android_id, refCode);
        call.enqueue(new Callback<ApplyRefCodeRequestResponse>() {
            @Override
            public void onResponse(Call<ApplyRefCodeRequestResponse> call, retrofit2.Response<ApplyRefCodeRequestResponse> response) {
                // Hidden before the check, so unsuccessful responses also dismiss the indicator.
                Utils.hideProgress();
                if (response.isSuccessful()) {
                    // The server's message is toasted whatever its status. Unlike
                    // SubscriptionActivity's applyToken, no local setting is changed here.
                    Utils.showToast(TellYourFriendActivity.this, response.body().getResponse());
                }
            }

            @Override
            public void onFailure(Call<ApplyRefCodeRequestResponse> call, Throwable t) {
                Log.v("onFailure", "onFailure");
                // A failure only logs and dismisses the indicator; the typed code stays in the
                // field.
                Utils.hideProgress();
            }
        });
    }
}
