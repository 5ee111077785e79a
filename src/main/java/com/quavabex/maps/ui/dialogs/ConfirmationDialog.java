/*
 * A two-button confirmation dialog that reports the user's choice by posting an empty message with
 * what 1 to one of two caller handlers. Text given to the chained setters before show is kept in
 * fields, because the views exist only after onCreate. onCreate hides both text views and then
 * replays the setters, so only non-empty text is shown.
 */
package com.quavabex.maps.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quavabex.maps.R;

public class ConfirmationDialog extends Dialog implements View.OnClickListener {
    private Handler okHandler, cancelHandler;

    private TextView tvTitle, tvMsg;
    private TextView btnOk;
    private TextView btnCancel;

    private String mTitleText;
    private String mContentText;

    /**
     * Both handlers must be non-null, because a click posts to one of them without a check.
     */
    public ConfirmationDialog(@NonNull Context context, Handler okHandler, Handler cancelHandler) {
        super(context, R.style.DialogCustomTheme);
        this.okHandler = okHandler;
        this.cancelHandler = cancelHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_arraneg_cards_confirmation);
        tvTitle = findViewById(R.id.tv_title);
        tvMsg = findViewById(R.id.tv_msg);
        btnOk = findViewById(R.id.btn_ok);
        btnCancel = findViewById(R.id.btn_cancel);

        btnCancel.setOnClickListener(this);
        btnOk.setOnClickListener(this);

        // The views start hidden so that an empty title or message leaves its view gone; the
        // setters below show a view only for non-empty text.
        tvTitle.setVisibility(View.GONE);
        tvMsg.setVisibility(View.GONE);

        setTitle(mTitleText);
        setMessage(mContentText);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // The dialog is dismissed before the post, and the handler's code still runs later
                // on its own looper.
                dismiss();
                cancelHandler.sendEmptyMessage(1);
                break;
            case R.id.btn_ok:
                dismiss();
                okHandler.sendEmptyMessage(1);
                break;
        }
    }

    /**
     * Before onCreate only the field is stored; after it the view updates at once. The argument
     * must be non-null because isEmpty is called on it, and setTitle("") stores the text without
     * showing it.
     */
    public ConfirmationDialog setTitle(String title) {
        mTitleText = title;
        if(!title.isEmpty() && tvTitle != null){
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public ConfirmationDialog setMessage(String content_msg) {
        mContentText = content_msg;
        if(!content_msg.isEmpty() && tvMsg != null){
            tvMsg.setText(content_msg);
            tvMsg.setVisibility(View.VISIBLE);
        }
        return this;
    }
}
