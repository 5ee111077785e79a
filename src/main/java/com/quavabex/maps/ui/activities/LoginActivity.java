/*
 * Signs a user in with email and password, or lets them skip sign-in. The optional SKIP_VISIBILITY
 * extra sets the visibility flag. That flag labels the skip button as skip or back, is passed
 * inverted to signInWs, and decides where a successful sign-in leads. In skip mode the main screen
 * opens normally. Otherwise all dashboard records are deleted first and the main screen opens with
 * clear-top. Register and forgot-password open their own screens, and skip records LOGGED_IN as
 * false before opening the main screen.
 */
package com.quavabex.maps.ui.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quavabex.maps.R;
import com.quavabex.maps.analytics.AnalyticsHelper;
import com.quavabex.maps.business.BusinessManager;
import com.quavabex.maps.entities.UserRequest;
import com.quavabex.maps.helpers.ActivityHelper;
import com.quavabex.maps.helpers.FormValidationHelper;
import com.quavabex.maps.helpers.KeyboardHelper;
import com.quavabex.maps.helpers.LoadingHelper;
import com.quavabex.maps.helpers.NetworkHelper;
import com.quavabex.maps.helpers.SharedPreferencesHelper;
import com.quavabex.maps.helpers.SnackBarHelper;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout root;
    private EditText edtEmail;
    private EditText edtPassword;
    private RelativeLayout btnLogin;
    private TextView btnSkip;
    private RelativeLayout btnRegister;
    private TextView btnForgetPassword;
    private TextView tvLogin;
    private Bundle bundle;
    /**
     * Stays true when the extra is missing, which selects the skip label and the plain navigation
     * after sign-in.
     */
    private boolean visibility = true;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initUI() {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.screen_background_color));

        bundle = getIntent().getExtras();

        root = findViewById(R.id.root);
        edtEmail = findViewById(R.id.edt_email);
        edtPassword = findViewById(R.id.edt_password);
        btnLogin = findViewById(R.id.btn_login);
        btnRegister = findViewById(R.id.btn_register);
        btnForgetPassword = findViewById(R.id.btn_forget_password);
        tvLogin = findViewById(R.id.tv_login);
        btnSkip = findViewById(R.id.tv_skip);

        btnLogin.setOnClickListener(this);
        btnForgetPassword.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        btnSkip.setOnClickListener(this);

        // getExtras returns null when the intent has no extras, hence this check before
        // containsKey.
        if (bundle != null) {
            if (bundle.containsKey("SKIP_VISIBILITY")) {
                visibility = bundle.getBoolean("SKIP_VISIBILITY");
                if (visibility) {
                    btnSkip.setText(R.string.skip);
                } else {
                    btnSkip.setText(R.string.back);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                KeyboardHelper.hideKeyboard(this);
                if (validate()) {
                    if (NetworkHelper.isNetworkAvailable()) {
                        LoadingHelper.startAnim(root);
                        // GONE hides the label while the loading animation runs; both response
                        // handlers make it visible again.
                        tvLogin.setVisibility(View.GONE);
                        UserRequest user = new UserRequest();

                        user.setEmail(edtEmail.getText().toString());
                        user.setPassword(edtPassword.getText().toString());
                        // With no SKIP_VISIBILITY extra, visibility is true, so signInWs receives
                        // false here.
                        BusinessManager.signInWs(user,
                                !visibility,
                                new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                        LoadingHelper.stopAnim(root);
                                        tvLogin.setVisibility(View.VISIBLE);

                                        if (visibility) {
                                            ActivityHelper.goToActivity(LoginActivity.this, MainActivity.class, true);
                                        } else {
                                            // In back mode the local dashboard cards are cleared
                                            // before the main screen opens. A failure to delete is
                                            // only printed, and navigation still happens.
                                            try {
                                                BusinessManager.getInstance().getDashboardManager().deleteAllRecords();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            ActivityHelper.goToActivityWithClearTop(LoginActivity.this, MainActivity.class, true);
                                        }
                                    }
                                },
                                new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                        LoadingHelper.stopAnim(root);
                                        tvLogin.setVisibility(View.VISIBLE);
                                        // Shows the message the web service layer put under the
                                        // "ERROR" key.
                                        SnackBarHelper.showErrorMessage(
                                                LoginActivity.this,
                                                msg.getData().getString("ERROR"));
                                    }
                                });
                    } else {
                        SnackBarHelper.showInternetMessage(this);
                    }
                }
                break;
            case R.id.btn_register:
                KeyboardHelper.hideKeyboard(this);
                ActivityHelper.goToActivity(this, RegistrationActivity.class, false);
                break;
            case R.id.btn_forget_password:
                KeyboardHelper.hideKeyboard(this);
                ActivityHelper.goToActivity(this, ForgetPasswordActivity.class, false);
                break;
            case R.id.tv_skip:
                AnalyticsHelper.addAnalyticsEvent("MapsStart", "Skip_Login", "Tapped");
                // This path runs whether the button is labelled skip or back, so both labels store
                // LOGGED_IN as false and open the main screen.
                SharedPreferencesHelper.putSharedPreferencesBoolean(this, "LOGGED_IN", false);
                KeyboardHelper.hideKeyboard(this);
                ActivityHelper.goToActivity(this, MainActivity.class, true);
                break;
        }
    }

    /**
     * Checks run in order: email empty, password empty, then email format. For example, "a@b" with
     * an empty password reports empty_password, and the format check is never reached.
     */
    private boolean validate() {
        boolean isValid = false;
        String email = edtEmail.getText().toString(),
                password = edtPassword.getText().toString(),
                msg = "";

        if (email.isEmpty()) {
            msg = getString(R.string.empty_email);
        } else if (password.isEmpty()) {
            msg = getString(R.string.empty_password);
        } else if (!FormValidationHelper.isEmailValid(email)) {
            msg = getString(R.string.wrong_email_format);
        } else {
            isValid = true;
        }

        if (!isValid) {
            SnackBarHelper.showErrorMessage(
                    this,
                    msg);
        }
        return isValid;
    }
}
