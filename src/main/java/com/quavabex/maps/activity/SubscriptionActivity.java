/*
 * Manages the subscription screen for this device, using its ANDROID_ID as the key in every
 * request. onCreate requests the expiry text; the expiry callback then requests the token already
 * applied, so the two calls run in sequence, and a failed expiry call skips the token request. The
 * subscribe button opens SubscribeEmailActivity and finishes this screen. The apply button sends a
 * trimmed, non-empty token to applypurchasedtoken. On success it toasts the server's message,
 * stores USER_TYPE 1 and runs the expiry and token requests again.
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
import com.quavabex.maps.requestresponse.ExpiryDateRequestResponse;
import com.quavabex.maps.requestresponse.PurchaseTokenRequestResponse;
import com.quavabex.maps.utility.Utils;
import com.quavabex.maps.webservices.WebServiceCaller;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Shows the end of this device's subscription as the expirydate service sends it, and opens
 * SubscribeEmailActivity, which comes back here by starting a new instance. The token that was
 * e-mailed is applied here; a device that already has one gets it in the token field.
 */
public class SubscriptionActivity extends Activity {

    private ImageView imgtoggle, img_share, img_back;
    private TextView txt_label, txtExpiry, txtSubscribe, txtApply;
    private EditText edtToken;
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

        setContentView(R.layout.subscriptionlayout);
        mToolbar = (Toolbar) findViewById(R.id.toolbar_edit);
        img_share = (ImageView) mToolbar.findViewById(R.id.img_share);
        img_back = (ImageView) mToolbar.findViewById(R.id.imgback);
        imgtoggle = (ImageView) mToolbar.findViewById(R.id.img_toggle);
        txt_label = (TextView) mToolbar.findViewById(R.id.txt_label);
        txtExpiry = (TextView) findViewById(R.id.txtExpiry);
        txtSubscribe = (TextView) findViewById(R.id.txtSubscribe);
        edtToken = (EditText) findViewById(R.id.edtToken);
        txtApply = (TextView) findViewById(R.id.txtApply);

        img_share.setVisibility(View.GONE);
        imgtoggle.setVisibility(View.GONE);
        img_back.setVisibility(View.VISIBLE);
        txt_label.setText(R.string.older_subscription);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        txtSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SubscriptionActivity.this, SubscribeEmailActivity.class));
                // The email screen replaces this one; the return path starts a fresh instance,
                // which reloads the expiry and token.
                finish();
            }
        });

        txtApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes whitespace-only input count as empty: "  " gives length 0, so
                // there is a toast and no request.
                if (edtToken.getText().toString().trim().length() == 0) {
                    Utils.showToast(SubscriptionActivity.this, getString(R.string.older_token_error));
                } else {
                    // The trimmed text is sent, so " AB12 " goes out as "AB12".
                    applyToken(edtToken.getText().toString().trim());
                }
            }
        });

        getExpiryDate();
    }

    /**
     *      Get Expiry Date of this device's subscription
     */
    private void getExpiryDate() {
        Utils.showProgress(SubscriptionActivity.this);
        // ANDROID_ID is the device key the server uses for the expiry, token and apply calls.
        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Call<ExpiryDateRequestResponse> call = WebServiceCaller.getClient().expirydate(android_id);
        call.enqueue(new Callback<ExpiryDateRequestResponse>() {
            @Override
            public void onResponse(Call<ExpiryDateRequestResponse> call, retrofit2.Response<ExpiryDateRequestResponse> response) {
                Utils.hideProgress();
                // An unsuccessful HTTP response leaves the previous expiry text in place.
                if (response.isSuccessful()) {
                    // With status false the response holds the server's message, shown the same way.
                    txtExpiry.setText(response.body().getResponse());
                }
                // Runs after any response, successful or not, but not after onFailure, so a
                // network failure leaves the token field as it was.
                getPurchasedToken();
            }

            @Override
            public void onFailure(Call<ExpiryDateRequestResponse> call, Throwable t) {
                Log.v("onFailure", "onFailure");
                Utils.hideProgress();
            }
        });
    }

    /**
     *      Get the purchase token already applied to this device
     */
    private void getPurchasedToken() {
        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Call<PurchaseTokenRequestResponse> call = WebServiceCaller.getClient().purchasedtoken(android_id);
        call.enqueue(new Callback<PurchaseTokenRequestResponse>() {
            @Override
            public void onResponse(Call<PurchaseTokenRequestResponse> call, retrofit2.Response<PurchaseTokenRequestResponse> response) {
                // Only a true status fills the field, and it overwrites anything the user typed.
                if (response.isSuccessful() && response.body().isStatus()) {
                    edtToken.setText(response.body().getResponse());
                }
            }

            @Override
            public void onFailure(Call<PurchaseTokenRequestResponse> call, Throwable t) {
                Log.v("onFailure", "onFailure");
            }
        });
    }

    /**
     *      Apply a purchase token; on success this device becomes a full (USER_TYPE 1) device
     */
    private void applyToken(String token) {
        Utils.showProgress(SubscriptionActivity.this);
        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Call<ApplyRefCodeRequestResponse> call = WebServiceCaller.getClient().applypurchasedtoken(android_id, token);
        call.enqueue(new Callback<ApplyRefCodeRequestResponse>() {
            @Override
            public void onResponse(Call<ApplyRefCodeRequestResponse> call, retrofit2.Response<ApplyRefCodeRequestResponse> response) {
                Utils.hideProgress();
                if (response.isSuccessful()) {
                    ApplyRefCodeRequestResponse result = response.body();
                    // The server's message is toasted whether the status is true or false.
                    Utils.showToast(SubscriptionActivity.this, result.getResponse());
                    if (result.isStatus()) {
                        // Later requests that send USER_TYPE, such as SatelliteActivity's
                        // getimages call, now send "1".
                        Utils.setSharedPreInt(SubscriptionActivity.this, Utils.USER_TYPE, 1);
                        // Refreshes the expiry text, and through its callback the token field as
                        // well.
                        getExpiryDate();
                    }
                }
            }

            @Override
            public void onFailure(Call<ApplyRefCodeRequestResponse> call, Throwable t) {
                // Only logged; the user sees no message and USER_TYPE is not changed.
                Log.v("onFailure", "onFailure");
                Utils.hideProgress();
            }
        });
    }
}
