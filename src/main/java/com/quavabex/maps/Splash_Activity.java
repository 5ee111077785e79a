/*
 * Shows a full-screen splash image picked at random from a set tied to the current month, animates
 * it, and checks this device with the server when the animation ends. A successful check stores
 * the user type and referral code in shared preferences and replaces the splash with
 * IntroActivity. When the network is down or the check fails, the splash layout is hidden and a
 * connection panel with a retry button takes its place; retry relaunches the activity with its
 * original intent. A process-wide flag closes a second splash that is brought back to the front.
 */
package com.quavabex.maps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quavabex.maps.requestresponse.CheckDeviceRequestResponse;
import com.quavabex.maps.utility.Utils;
import com.quavabex.maps.webservices.WebServiceCaller;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Splash_Activity extends Activity {
    /**
     * Animated splash image; setRandomSplash picks its drawable.
     */
    ImageView imgsplash;
    /**
     * Main splash container, hidden whenever the connection panel is shown.
     */
    RelativeLayout rlMain;
    /**
     * Retry panel; its background gets the same drawable as the splash image, so the two match.
     */
    LinearLayout lrconnection;
    /**
     * Retry button, given a click listener only when the panel is shown.
     */
    Button btnRetry;

    /**
     * Static, so it lasts for the whole process: once an instance passes the start check it stays
     * true, and later instances launched with REORDER_TO_FRONT close themselves.
     */
    private static boolean activityStarted;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen and no title are both set before setContentView, because
        // requestWindowFeature fails once content has been added.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash_activity);
        Fabric.with(this, new Crashlytics());
        imgsplash = (ImageView) findViewById(R.id.imgsplash);
        rlMain = (RelativeLayout) findViewById(R.id.rlMain);
        lrconnection = (LinearLayout) findViewById(R.id.lrconnection);
        btnRetry = (Button) findViewById(R.id.btnRetry);
        // The image is set before the start check, so this also runs for an instance that finishes
        // at once.
        setRandomSplash();
        // The bitwise AND tests the flag bit. The branch runs only when this process already
        // showed a splash and the intent carries REORDER_TO_FRONT; a first launch always takes the
        // else branch.
        if (activityStarted && getIntent() != null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            finish();
        } else {
            activityStarted = true;
            // The device check starts only from onAnimationEnd, so the splash plays through before
            // any network call is made.
            Animation hyperspaceJump = AnimationUtils.loadAnimation(this, R.anim.nne);
            imgsplash.startAnimation(hyperspaceJump);
            hyperspaceJump.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation anim) {
                }

                @Override
                public void onAnimationEnd(Animation anim) {
                    checkDevice();
                }

                @Override
                public void onAnimationRepeat(Animation anim) {
                }
            });

        }

    }

    // Picks a random splash image from the set assigned to the current month.
    private void setRandomSplash() {
        // "MM" formats the month as two digits, which parseInt turns into 1 to 12; in March "03"
        // becomes 3.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("MM");
        int month = Integer.parseInt(df.format(calendar.getTime()));
        System.out.println("Current Mon => " + month);
        // Each month's branch draws nextInt(n), which gives 0 to n-1. The values 1, 2 and 3 pick
        // named drawables and 0 falls to the final else, so each listed image has equal odds.
        Random r = new Random();
        if (month == 1) {
            // January: 1 gives d, 2 gives e and 0 gives g, each one time in three.
            int randomNumber = r.nextInt(3);
            if (randomNumber == 1) {
                imgsplash.setImageResource(R.drawable.d);
                // In every branch the splash image and the retry panel background get the same
                // drawable.
                lrconnection.setBackgroundResource(R.drawable.d);
            } else if (randomNumber == 2) {
                imgsplash.setImageResource(R.drawable.e);
                lrconnection.setBackgroundResource(R.drawable.e);
            } else {
                imgsplash.setImageResource(R.drawable.g);
                lrconnection.setBackgroundResource(R.drawable.g);
            }
        } else if (month == 2) {
            // February is the one month with four choices: 1 gives c, 2 gives d, 3 gives e and 0
            // gives g, each one time in four.
            int randomNumber = r.nextInt(4);
            if (randomNumber == 1) {
                imgsplash.setImageResource(R.drawable.c);
                lrconnection.setBackgroundResource(R.drawable.c);
            } else if (randomNumber == 2) {
                imgsplash.setImageResource(R.drawable.d);
                lrconnection.setBackgroundResource(R.drawable.d);
            } else if (randomNumber == 3) {
                imgsplash.setImageResource(R.drawable.e);
                lrconnection.setBackgroundResource(R.drawable.e);
            } else {
                imgsplash.setImageResource(R.drawable.g);
                lrconnection.setBackgroundResource(R.drawable.g);
            }

        } else if (month == 3) {
            // Two-way months draw 0 or 1, a half chance each. Here 1 gives b and 0 gives c, and
            // April repeats this pair.
            int randomNumber = r.nextInt(2);
            if (randomNumber == 1) {
                imgsplash.setImageResource(R.drawable.b);
                lrconnection.setBackgroundResource(R.drawable.b);
            } else {
                imgsplash.setImageResource(R.drawable.c);
                lrconnection.setBackgroundResource(R.drawable.c);
            }

        } else if (month == 4) {
            int randomNumber = r.nextInt(2);
            if (randomNumber == 1) {
                imgsplash.setImageResource(R.drawable.b);
                lrconnection.setBackgroundResource(R.drawable.b);
            } else {
                imgsplash.setImageResource(R.drawable.c);
                lrconnection.setBackgroundResource(R.drawable.c);
            }

        } else if (month == 5) {
            // May: 1 gives a and 0 gives b.
            int randomNumber = r.nextInt(2);
            if (randomNumber == 1) {
                imgsplash.setImageResource(R.drawable.a);
                lrconnection.setBackgroundResource(R.drawable.a);
            } else {
                imgsplash.setImageResource(R.drawable.b);
                lrconnection.setBackgroundResource(R.drawable.b);

            }
        } else if (month == 6) {
            // June has the same three-way split as October: 1 gives a, 2 gives f and 0 gives h.
            int randomNumber = r.nextInt(3);
            if (randomNumber == 1) {
                imgsplash.setImageResource(R.drawable.a);
                lrconnection.setBackgroundResource(R.drawable.a);
            } else if (randomNumber == 2) {
                imgsplash.setImageResource(R.drawable.f);
                lrconnection.setBackgroundResource(R.drawable.f);
            } else {

                imgsplash.setImageResource(R.drawable.h);
                lrconnection.setBackgroundResource(R.drawable.h);
            }
        } else if (month == 7) {
            // July, August and September share one pair: 1 gives f and 0 gives h.
            int randomNumber = r.nextInt(2);
            if (randomNumber == 1) {
                imgsplash.setImageResource(R.drawable.f);
                lrconnection.setBackgroundResource(R.drawable.f);
            } else {
                imgsplash.setImageResource(R.drawable.h);
                lrconnection.setBackgroundResource(R.drawable.h);
            }
        } else if (month == 8) {
            int randomNumber = r.nextInt(2);
            if (randomNumber == 1) {
                imgsplash.setImageResource(R.drawable.f);
                lrconnection.setBackgroundResource(R.drawable.f);
            } else {
                imgsplash.setImageResource(R.drawable.h);
                lrconnection.setBackgroundResource(R.drawable.h);
            }
        } else if (month == 9) {
            int randomNumber = r.nextInt(2);
            if (randomNumber == 1) {
                imgsplash.setImageResource(R.drawable.f);
                lrconnection.setBackgroundResource(R.drawable.f);
            } else {
                imgsplash.setImageResource(R.drawable.h);
                lrconnection.setBackgroundResource(R.drawable.h);
            }
        } else if (month == 10) {
            int randomNumber = r.nextInt(3);
            if (randomNumber == 1) {
                imgsplash.setImageResource(R.drawable.a);
                lrconnection.setBackgroundResource(R.drawable.a);
            } else if (randomNumber == 2) {
                imgsplash.setImageResource(R.drawable.f);
                lrconnection.setBackgroundResource(R.drawable.f);
            } else {
                imgsplash.setImageResource(R.drawable.h);
                lrconnection.setBackgroundResource(R.drawable.h);
            }

        } else if (month == 11) {
            // November: 1 gives a and 0 gives e.
            int randomNumber = r.nextInt(2);
            if (randomNumber == 1) {
                imgsplash.setImageResource(R.drawable.a);
                lrconnection.setBackgroundResource(R.drawable.a);
            } else {
                imgsplash.setImageResource(R.drawable.e);
                lrconnection.setBackgroundResource(R.drawable.e);
            }
        } else if (month == 12) {
            // December has the same split as January: d, e and g.
            int randomNumber = r.nextInt(3);
            if (randomNumber == 1) {
                imgsplash.setImageResource(R.drawable.d);
                lrconnection.setBackgroundResource(R.drawable.d);
            } else if (randomNumber == 2) {
                imgsplash.setImageResource(R.drawable.e);
                lrconnection.setBackgroundResource(R.drawable.e);
            } else {
                imgsplash.setImageResource(R.drawable.g);
                lrconnection.setBackgroundResource(R.drawable.g);
            }
        }
    }

    /**
     * These lifecycle overrides only forward to the superclass and add no behavior.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * If offline, shows the retry panel and stops. Otherwise it stores ANDROID_ID and asks the
     * server about this device. On status true it saves the user type and referral code, then
     * moves to IntroActivity.
     */
    private void checkDevice() {
        try {
            if (!Utils.isNetworkAvailable(this)) {
                // Hiding rlMain and showing lrconnection swaps the splash for the retry panel,
                // whose background setRandomSplash already set.
                rlMain.setVisibility(View.GONE);
                lrconnection.setVisibility(View.VISIBLE);
                // Retry finishes this instance and starts a new one from the same intent, so the
                // whole flow runs again, animation included.
                btnRetry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        startActivity(getIntent());
                    }
                });
                // Returning here skips the request; nothing more happens until retry is pressed.
                return;
            }
            WebServiceCaller.WebServiceApiInterface service = WebServiceCaller.getClient();
            // ANDROID_ID is a device identifier string from the system settings, used as the key
            // for the check.
            String android_id = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // It is saved before the request is sent, so it is stored even when the check later
            // fails.
            Utils.setSharedPreString(this, Utils.ANDROID_ID, android_id);

            Call<CheckDeviceRequestResponse> call = service.checkDevice(android_id);
            // enqueue runs the request off the main thread and delivers the callbacks later on the
            // main thread, so this method returns at once.
            call.enqueue(new Callback<CheckDeviceRequestResponse>() {
                @Override
                public void onResponse(Call<CheckDeviceRequestResponse> call, Response<CheckDeviceRequestResponse> response) {
                    Utils.hideProgress();
                    if (response.isSuccessful()) {
                        CheckDeviceRequestResponse result = response.body();
                        // Status true is the only path that leaves the splash.
                        if (result.isStatus()) {
                            Utils.setSharedPreInt(Splash_Activity.this, Utils.USER_TYPE, result.getUsetype());
                            // A user type other than 1 clears the stored IMAGE_ID2, IMAGE_ID3 and
                            // IMAGE_ID4 entries; type 1 keeps them.
                            if (result.getUsetype() != 1) {
                                Utils.deleteFromSharedPref(Splash_Activity.this, Utils.IMAGE_ID2);
                                Utils.deleteFromSharedPref(Splash_Activity.this, Utils.IMAGE_ID3);
                                Utils.deleteFromSharedPref(Splash_Activity.this, Utils.IMAGE_ID4);
                            }
                            // The referral code is overwritten on each successful check.
                            Utils.setSharedPreString(Splash_Activity.this, Utils.REFEREELCODE, result.getReferralcode());
                            Intent i = new Intent(Splash_Activity.this, IntroActivity.class);
                            startActivity(i);
                            // Finishing takes the splash off the back stack, so Back from
                            // IntroActivity does not return here.
                            Splash_Activity.this.finish();
                        } else {
                            // Status false shows the server's response text as a short toast and
                            // stays on the splash, with no retry panel.
                            Toast.makeText(Splash_Activity.this, result.getResponse(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Utils.hideProgress();
                        // An error status is a failed check too.
                        onFailure(call, null);
                    }
                }

                // When called from the error-status branch, t is null. The body never reads it, so
                // that path behaves like a network failure.
                @Override
                public void onFailure(Call<CheckDeviceRequestResponse> call, Throwable t) {
                    // A failed check shows the retry panel, as when offline.
                    Log.v("onFailure", "onFailure");
                    rlMain.setVisibility(View.GONE);
                    lrconnection.setVisibility(View.VISIBLE);
                    // setOnClickListener replaces any earlier listener, so repeated failures leave
                    // a single retry action.
                    btnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                            startActivity(getIntent());
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while building or enqueuing the call are only printed, and the
            // splash stays as it is.
            e.printStackTrace();
        }
    }
}
