/*
 * Collects an email address, checks it locally and asks the web service to reset the password for
 * it. onClick hides the keyboard, runs validate and checks the network, then calls resetPasswordWs
 * with a success handler and an error handler. On success a dialog is shown, and its handler opens
 * LoginActivity. On error the message from the bundle key "ERROR" is shown. While the request is
 * pending, the submit label is hidden and the loading animation runs on root, and both handlers
 * restore them.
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
import com.quavabex.maps.helpers.ActivityHelper;
import com.quavabex.maps.helpers.FormValidationHelper;
import com.quavabex.maps.helpers.KeyboardHelper;
import com.quavabex.maps.helpers.LoadingHelper;
import com.quavabex.maps.helpers.NetworkHelper;
import com.quavabex.maps.helpers.SnackBarHelper;
import com.quavabex.maps.ui.dialogs.DialogHelper;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout root;
    private RelativeLayout btnSubmit;
    private ImageView btnBack;
    private TextView title, tvSubmit;
    private EditText edtEmail;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_forget_password;
    }

    @Override
    protected void initUI() {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.screen_background_color));

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        root = findViewById(R.id.root);
        btnBack = findViewById(R.id.iv_back);
        title = findViewById(R.id.tb_title);
        btnSubmit = findViewById(R.id.btn_submit);
        tvSubmit = findViewById(R.id.tv_submit);
        edtEmail = findViewById(R.id.edt_email);

        title.setText(getString(R.string.forget_pass_title));

        btnSubmit.setOnClickListener(this);
        btnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                KeyboardHelper.hideKeyboard(this);
                if (validate()) {
                    if (NetworkHelper.isNetworkAvailable()) {
                        LoadingHelper.startAnim(root);
                        // INVISIBLE keeps the label's space in the layout while the loading
                        // animation runs in the button; both response handlers set it back to
                        // VISIBLE.
                        tvSubmit.setVisibility(View.INVISIBLE);
                        BusinessManager
                                .resetPasswordWs(
                                        edtEmail.getText().toString(),
                                        new Handler() {
                                            @Override
                                            public void handleMessage(Message msg) {
                                                super.handleMessage(msg);
                                                tvSubmit.setVisibility(View.VISIBLE);
                                                LoadingHelper.stopAnim(root);

                                                // Recorded only on the success path, after the
                                                // loading state is cleared.
                                                AnalyticsHelper.addAnalyticsEvent("MapsStart", "ForgotPassword", "Complete");

                                                DialogHelper.showSuccessDialog(
                                                        ForgetPasswordActivity.this,
                                                        "",
                                                        getString(R.string.reset_password_successfully),
                                                        new Handler() {
                                                            @Override
                                                            public void handleMessage(Message msg) {
                                                                super.handleMessage(msg);
                                                                // LoginActivity is opened only from the dialog's
                                                                // handler, not directly when the reset succeeds.
                                                                ActivityHelper.goToActivity(ForgetPasswordActivity.this, LoginActivity.class, true);
                                                            }
                                                        });

                                            }
                                        },
                                        new Handler() {
                                            @Override
                                            public void handleMessage(Message msg) {
                                                super.handleMessage(msg);
                                                LoadingHelper.stopAnim(root);
                                                tvSubmit.setVisibility(View.VISIBLE);
                                                // The error text is whatever the web service layer
                                                // put under the "ERROR" key.
                                                SnackBarHelper.showErrorMessage(
                                                        ForgetPasswordActivity.this,
                                                        msg.getData().getString("ERROR"));
                                            }
                                        });
                    } else {
                        // When offline, only a snackbar is shown; no request is queued and there
                        // is no retry hook.
                        SnackBarHelper.showInternetMessage(this);
                    }
                }
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * The checks run in order, empty first and then format, and the first failure picks the single
     * message shown. For example, "abc" is not empty but fails isEmailValid, so the wrong-format
     * message appears.
     */
    private boolean validate() {
        boolean isValid = false;
        String email = edtEmail.getText().toString(),
                msg = "";

        if (email.isEmpty()) {
            msg = getString(R.string.empty_email);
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
