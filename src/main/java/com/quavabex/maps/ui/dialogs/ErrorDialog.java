/*
 * A single-button error dialog that shows a title and message and, half a second after creation,
 * reveals an error frame and plays two animations on it. Text from the chained setters is stored
 * until onCreate finds the views, hides them and replays the setters, so empty text stays hidden.
 * Pressing the button only dismisses the dialog; no result is reported to the caller.
 */
package com.quavabex.maps.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavabex.maps.R;
import com.quavabex.maps.ui.dialogs.custom.OptAnimationLoader;

public class ErrorDialog extends Dialog implements View.OnClickListener {
    private TextView tvTitle, tvMsg;
    private TextView btnOk;

    private String mTitleText;
    private String mContentText;

    private Animation mErrorInAnim;
    private AnimationSet mErrorXInAnim;
    private FrameLayout mErrorFrame;
    private ImageView mErrorX;

    public ErrorDialog(Context context) {
        super(context, R.style.DialogCustomTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_error);
        tvTitle = findViewById(R.id.tv_title);
        tvMsg = findViewById(R.id.tv_msg);
        btnOk = findViewById(R.id.btn_ok);

        mErrorInAnim = OptAnimationLoader.loadAnimation(getContext(), R.anim.error_frame_in);
        // The error_x_in resource must load as an AnimationSet, or this cast throws.
        mErrorXInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.error_x_in);
        mErrorFrame = findViewById(R.id.error_frame);
        mErrorX = mErrorFrame.findViewById(R.id.error_x);

        // The Handler binds to the thread running onCreate. After 500 ms the frame is made visible
        // and both animations start, so the icon appears some time after the dialog itself.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mErrorFrame.setVisibility(View.VISIBLE);
                playAnimation();
            }
        }, 500);

        tvTitle.setVisibility(View.GONE);
        tvMsg.setVisibility(View.GONE);


        btnOk.setOnClickListener(this);

        setTitle(mTitleText);
        setMessage(mContentText);
    }

    /**
     * The frame and the x mark inside it each start their own animation at the same moment.
     */
    private void playAnimation() {
        // Error frame pop in
        mErrorFrame.startAnimation(mErrorInAnim);

        // Error x inject
        mErrorX.startAnimation(mErrorXInAnim);
    }

    /**
     * Stores the title, and shows it only once the view exists and the text is non-empty. Null is
     * not accepted, because isEmpty is called on it.
     */
    public ErrorDialog setTitle(String title) {
        mTitleText = title;
        if(!title.isEmpty() && tvTitle != null){
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public ErrorDialog setMessage(String content_msg) {
        mContentText = content_msg;
        if(!content_msg.isEmpty() && tvMsg != null){
            tvMsg.setText(content_msg);
            tvMsg.setVisibility(View.VISIBLE);
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        // Only the OK button is wired to this listener.
        switch (v.getId()) {
            case R.id.btn_ok:
                dismiss();
                break;
        }
    }
}
