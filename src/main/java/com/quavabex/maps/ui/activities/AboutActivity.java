package com.quavabex.maps.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.quavabex.maps.R;
import com.quavabex.maps.analytics.AnalyticsHelper;
import com.quavabex.maps.helpers.IntentHelper;

import java.time.Year;
import java.util.Calendar;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private ImageView btnBack;
    private TextView title, tvVersionNo,copyRightTextView;
    private RelativeLayout lytRateApp, lytPrivacyPolicy,root;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initUI() {

        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this,R.color.screen_background_color));

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The visible heading is written into the tb_title view below, not through the action bar
        // title.
        setSupportActionBar(toolbar);

        AnalyticsHelper.trackScreen("MapsAbout");
        root = findViewById(R.id.root);
        btnBack = findViewById(R.id.iv_back);
        title = findViewById(R.id.tb_title);
        lytRateApp = findViewById(R.id.lyt_rate_app);
        lytPrivacyPolicy = findViewById(R.id.lyt_privacy_policy);
        tvVersionNo = findViewById(R.id.tv_version_no);
        // Kept local because only its click listener is needed after setup.
        RelativeLayout lytInviteFriends = findViewById(R.id.lyt_invite_freinds);
        copyRightTextView=findViewById(R.id.copy_right_year);


        // Needs tvVersionNo already looked up, so it must stay after the findViewById calls.
        setVersionNo();
        title.setText(getString(R.string.about_app));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            copyRightTextView.setText("© " + Year.now().getValue() + " Northwind Forecast Ltd. " +" جميع الحقوق محفوظة لـ");
        }
        else
        {
            int year = Calendar.getInstance().get(Calendar.YEAR);
            copyRightTextView.setText("© " + year + " Northwind Forecast Ltd. " +" جميع الحقوق محفوظة لـ");

        }



        // All four listeners point to this activity, so each of these view ids needs a case in
        // onClick or taps on it do nothing.
        lytInviteFriends.setOnClickListener(this);
        lytPrivacyPolicy.setOnClickListener(this);
        lytRateApp.setOnClickListener(this);
        btnBack.setOnClickListener(this);

    }


    private void rateApplication() {
        try {
            // Tries the store app through the market scheme; if no activity handles it,
            // ActivityNotFoundException is thrown and the same package id is opened as a web page
            // instead.
            Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getPackageName()));
            startActivityForResult(rateIntent, 1);
        } catch (ActivityNotFoundException e) {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(rateIntent);
        }
    }


    private void setVersionNo() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // String.valueOf turns a null versionName into the text "null" rather than throwing.
            String versionNo = String.valueOf(pInfo.versionName);
            tvVersionNo.setText(versionNo);

        } catch (PackageManager.NameNotFoundException e) {
            // On lookup failure the trace is only printed and the version view keeps whatever text
            // the layout gave it.
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Ids not matched by any case fall through without action.
        switch (v.getId()) {

            case R.id.iv_back: {
                finish();
                break;
            }
            case R.id.lyt_invite_freinds: {
                AnalyticsHelper.addAnalyticsEvent("MapsAbout", "Android_About_Invite", "Tapped");
                // Joins the five resource lines into one share text, with a newline after each
                // line including the last.
                IntentHelper.mainShare(this,
                        getString(R.string.invite_friends_share_txt_l1) + "\n" +
                                getString(R.string.invite_friends_share_txt_l2) + "\n" +
                                getString(R.string.invite_friends_share_txt_l3) + "\n" +
                                getString(R.string.invite_friends_share_txt_l4) + "\n" +
                                getString(R.string.invite_friends_share_txt_l5) + "\n");
                break;

            }
            case R.id.lyt_rate_app: {
                AnalyticsHelper.addAnalyticsEvent("MapsAbout", "About_AppRating", "Tapped");
                rateApplication();
                break;
            }
            case R.id.lyt_privacy_policy: {
                AnalyticsHelper.addAnalyticsEvent("MapsAbout", "About_Privacy", "Tapped");
                // Passes the root layout along with the privacy URL read from string resources.
                IntentHelper.startWebActivity(root, this, getString(R.string.privacy_url));
                break;
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Only delegates to the default back handling.
        super.onBackPressed();
    }
}
