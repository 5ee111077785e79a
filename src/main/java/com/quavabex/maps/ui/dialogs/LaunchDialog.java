package com.quavabex.maps.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavabex.maps.R;
import com.quavabex.maps.entities.LaunchModel;
import com.quavabex.maps.helpers.APPConstants;

/**
 * The server's launch message (information/launch), with a close button. Showing it sets
 * APPConstants.isLaunchDialogShown, so the dashboard asks for it once per run.
 */
public class LaunchDialog extends Dialog implements View.OnClickListener {
    private final LaunchModel launchModel;
    private TextView tvTitle, tvMsg;
    private TextView btnOk;

    public LaunchDialog(Context context, LaunchModel launchModel) {
        super(context);
        this.launchModel = launchModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_launch);
        tvTitle = findViewById(R.id.tv_title);
        tvMsg = findViewById(R.id.tv_msg);
        btnOk = findViewById(R.id.btn_ok);

        // An empty or missing title leaves the title line hidden.
        if (launchModel.getTitle() != null && !launchModel.getTitle().isEmpty()) {
            tvTitle.setText(launchModel.getTitle());
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        tvMsg.setText(launchModel.getMessage());
        btnOk.setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
        APPConstants.isLaunchDialogShown = true;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
