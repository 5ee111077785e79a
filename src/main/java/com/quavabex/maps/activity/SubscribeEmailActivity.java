/*
 * Collects an email address and sends it, together with the device's ANDROID_ID, to the server's
 * token endpoint. The send action validates the trimmed text before sendEmail runs. sendEmail
 * stores the ANDROID_ID in shared preferences, raises the shared timeout flag, arms a delayed
 * runnable on the handler and enqueues the request. A reply with a true status lowers the flag and
 * moves to SubscriptionActivity; if the flag is still raised when the timer fires, the runnable
 * makes the same move itself. onDestroy drops any pending runnable.
 */
package com.quavabex.maps.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavabex.maps.R;
import com.quavabex.maps.requestresponse.SendTokenRequestResponse;
import com.quavabex.maps.utility.Utils;
import com.quavabex.maps.webservices.WebServiceCaller;

import retrofit2.Call;
import retrofit2.Callback;

public class SubscribeEmailActivity extends Activity {

    ImageView imgback;
    TextView txtSend;
    EditText edtEmail;
    RelativeLayout rlMain;
    /**
     * Created with the activity on the main thread, so its delayed runnables run on the UI thread.
     */
    Handler handler=new Handler();
    /**
     * Raised just before each request; only a successful reply with a true status lowers it, and
     * the delayed runnable checks it when it fires.
     */
    boolean timeout=false;
    LinearLayout lrconnection;
    Button btnRetry;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }

        setContentView(R.layout.subscriptionemaillayout);
        // init has to follow setContentView, because its lookups search the layout that was just
        // set.
        init();

        imgback.setVisibility(View.GONE);
        rlMain=(RelativeLayout)findViewById(R.id.rlMain);
        lrconnection=(LinearLayout)findViewById(R.id.lrconnection);
        btnRetry=(Button)findViewById(R.id.btnRetry);

        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SubscribeEmailActivity.this, SubscriptionActivity.class);
                startActivity(i);
                finish();
            }
        });

        txtSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(edtEmail.getText().toString().trim().length()==0){
                    Utils.showToast(SubscribeEmailActivity.this,getString(R.string.emial_error));
                }else{

                    if(Utils.isValidEmail(edtEmail.getText().toString().trim())){
                        sendEmail(edtEmail.getText().toString().trim());
                    }else{
                        Utils.showToast(SubscribeEmailActivity.this,getString(R.string.emial_valid_error));
                    }



                }
            }
        });
    }

    private void init() {
        imgback=(ImageView)findViewById(R.id.imgback);
        txtSend=(TextView)findViewById(R.id.txtSend);
        edtEmail=(EditText)findViewById(R.id.edtEmail);
    }


    /**
     *      Send Email Token
     */
    private void sendEmail(String email) {
        // The try covers only the synchronous setup; the timer and the callbacks run later,
        // outside it.
        try {
            // Offline, the form is hidden and the connection panel shown. Retry relaunches this
            // activity from its intent, which holds no typed address, so nothing is sent
            // automatically.
            if (!Utils.isNetworkAvailable(SubscribeEmailActivity.this)) {
                rlMain.setVisibility(View.GONE);
                lrconnection.setVisibility(View.VISIBLE);
                btnRetry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        startActivity(getIntent());
                    }
                });

            } else {
                // The flag is raised before the request goes out, so the runnable posted below
                // sees it set unless a reply lowers it first.
                timeout=true;
                Utils.showProgress(SubscribeEmailActivity.this);
                WebServiceCaller.WebServiceApiInterface service = WebServiceCaller.getClient();
                // The ANDROID_ID is saved to shared preferences before the request, whatever its
                // outcome.
                String android_id = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                Utils.setSharedPreString(SubscribeEmailActivity.this,Utils.ANDROID_ID,android_id);

                    Call<SendTokenRequestResponse> call = service.sendtoken(android_id,email);

                // After Utils.TIMEOUT_MILLIS, if nothing has set the flag
                // back to false by then, the user gets a toast and is sent to
                // SubscriptionActivity.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Each send posts its own runnable, and all of them read the same flag.
                        if(timeout) {
                            Toast.makeText(SubscribeEmailActivity.this, getString(R.string.timeout), Toast.LENGTH_SHORT).show();

                            Intent i = new Intent(SubscribeEmailActivity.this, SubscriptionActivity.class);
                            startActivity(i);
                            finish();

                        }
                    }
                },Utils.TIMEOUT_MILLIS);


                call.enqueue(new Callback<SendTokenRequestResponse>() {
                        @Override
                        public void onResponse(Call<SendTokenRequestResponse> call, retrofit2.Response<SendTokenRequestResponse> response) {
                            // The progress indicator is hidden first, on any response.
                            Utils.hideProgress();
                            if (response.isSuccessful()) {
                                SendTokenRequestResponse result = response.body();
                                // A true status shows the server's message, lowers the flag so the
                                // pending runnable does nothing, and moves on. A false status
                                // shows the message and stays on this screen with the flag still
                                // raised, so the runnable still navigates when it fires.
                                if (result.isStatus()) {
                                    Utils.showToast(SubscribeEmailActivity.this,result.getResponse());
                                    timeout=false;
                                    Intent i = new Intent(SubscribeEmailActivity.this, SubscriptionActivity.class);
                                    startActivity(i);
                                    finish();
                                } else {
                                    Utils.showToast(SubscribeEmailActivity.this,result.getResponse());

                                }
                            } else {
                                Utils.hideProgress();
                            }
                        }

                        @Override
                        public void onFailure(Call<SendTokenRequestResponse> call, Throwable t) {
                            // A transport failure shows the timeout message at once but leaves the
                            // flag raised, so the delayed runnable still opens
                            // SubscriptionActivity.
                            Log.v("onFailure", "onFailure");
                            Utils.hideProgress();
                            Utils.showToast(SubscribeEmailActivity.this, getString(R.string.timeout));

                        }
                    });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // A pending timeout must not open SubscriptionActivity from a closed screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
