/*
 * Handles sign-up by email and password. A tap on the register button hides the keyboard and runs
 * validate, and then checks the network before calling the web service. While the request runs,
 * the button label is hidden and a loading animation plays in root, and both reply handlers undo
 * this. Success logs an analytics event and shows a verification dialog, and dismissing that
 * dialog opens LoginActivity. Failure shows the server's error text in a snack bar, and a missing
 * network gets its own snack bar.
 */
package com.quavabex.maps.ui.activities;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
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
import com.quavabex.maps.helpers.SnackBarHelper;
import com.quavabex.maps.ui.dialogs.DialogHelper;

public class RegistrationActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvRegister, title;
    private RelativeLayout btnRegister, root;
    private ImageView btnBack;
    private EditText edtEmail, edtPassword, edtConfirmPass;

    @Override
    protected void initUI() {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.screen_background_color));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        root = findViewById(R.id.root);
        btnBack = findViewById(R.id.iv_back);
        title = findViewById(R.id.tb_title);
        btnRegister = findViewById(R.id.btn_register);
        edtEmail = findViewById(R.id.edt_email);
        edtPassword = findViewById(R.id.edt_password);
        edtConfirmPass = findViewById(R.id.edt_re_password);
        tvRegister = findViewById(R.id.tv_register);

        title.setText(getString(R.string.login_register_btn));

        btnBack.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_registration;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                // The keyboard is hidden on every register tap, whatever validation and the
                // network check decide.
                KeyboardHelper.hideKeyboard(this);
                if (validate()) {
                    if (NetworkHelper.isNetworkAvailable()) {
                        // The label stays hidden until one of the two reply handlers sets it
                        // visible again.
                        tvRegister.setVisibility(View.INVISIBLE);
                        LoadingHelper.startAnim(root);
                        // Only the email and the password are sent. The confirmation field is used
                        // by validate alone.
                        UserRequest request = new UserRequest();
                        request.setEmail(edtEmail.getText().toString());
                        request.setPassword(edtPassword.getText().toString());

                        BusinessManager.registerUserWs(request, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                LoadingHelper.stopAnim(root);
                                tvRegister.setVisibility(View.VISIBLE);
                                AnalyticsHelper.addAnalyticsEvent("MapsStart", "Registration", "Complete");
                                // LoginActivity opens only from this dialog's handler, not
                                // directly on success.
                                DialogHelper.showSuccessDialog(RegistrationActivity.this, getString(R.string.title_email_verification),
                                        getString(R.string.do_email_verification), new Handler() {
                                            @Override
                                            public void handleMessage(Message msg) {
                                                super.handleMessage(msg);
                                                ActivityHelper.goToActivity(RegistrationActivity.this, LoginActivity.class, true);
                                            }
                                        });
                            }
                        }, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                LoadingHelper.stopAnim(root);
                                tvRegister.setVisibility(View.VISIBLE);
                                // The failure message carries its text in the Bundle under the
                                // "ERROR" key.
                                SnackBarHelper.showErrorMessage(RegistrationActivity.this, msg.getData().getString("ERROR"));
                            }
                        });
                    } else
                        SnackBarHelper.showInternetMessage(this);
                }
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Checks run in a fixed order, and only the first failing one is reported. Example: with an
     * empty confirmation field and a badly formatted email, the user sees the empty-confirmation
     * message, because the format check comes later. The equality check runs last, so mismatched
     * passwords are reported only once the email passes the format check.
     */
    private boolean validate() {
        String strEmail = edtEmail.getText().toString();
        String strPass = edtPassword.getText().toString();
        String strRePass = edtConfirmPass.getText().toString();
        String msg = "";
        // isValid stays false on every branch that sets msg, so exactly one message is shown on
        // failure.
        boolean isValid = false;

        if (strEmail.isEmpty()) {
            msg = getString(R.string.empty_email);
        } else if (strPass.isEmpty()) {
            msg = getString(R.string.empty_password);
        } else if (strRePass.isEmpty()) {
            msg = getString(R.string.empty_conf_password);
        } else if (!FormValidationHelper.isEmailValid(strEmail)) {
            msg = getString(R.string.wrong_email_format);
        } else if (!strPass.equals(strRePass)) {
            msg = getString(R.string.pass_not_match);
        } else isValid = true;

        if (!isValid)
            SnackBarHelper.showErrorMessage(RegistrationActivity.this, msg);

        return isValid;
    }
}
