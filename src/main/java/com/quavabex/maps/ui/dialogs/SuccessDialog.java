/*
 * A single-button success dialog that animates a tick and two mask views when created, and shows a
 * title and message set through chained setters. The setters keep their text in fields until
 * onCreate finds the views, hides both text views and replays the setters, so empty text stays
 * hidden. Pressing OK posts an empty message with what 1 to the caller's handler and then closes
 * the dialog.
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
import android.widget.TextView;

import com.quavabex.maps.R;
import com.quavabex.maps.ui.dialogs.custom.OptAnimationLoader;
import com.quavabex.maps.ui.dialogs.custom.SuccessTickView;

public class SuccessDialog extends Dialog implements View.OnClickListener {
    private Handler okHandler;

    private TextView tvTitle, tvMsg;
    private TextView btnOk;

    private String mTitleText;
    private String mContentText;

    private Animation mSuccessBowAnim;
    private AnimationSet mSuccessLayoutAnimSet;
    private FrameLayout mSuccessFrame;
    private SuccessTickView mSuccessTick;
    private View mSuccessRightMask;
    private View mSuccessLeftMask;
    private View mDialogView;

    public SuccessDialog(Context context, Handler okHandler) {
        super(context, R.style.DialogCustomTheme);
        this.okHandler = okHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_success);

        mSuccessBowAnim = OptAnimationLoader.loadAnimation(getContext(), R.anim.success_bow_roate);
        // The mask layout resource must load as an AnimationSet with at least two child
        // animations, because its first and second children are used for the left and right masks.
        mSuccessLayoutAnimSet = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.success_mask_layout);

        tvTitle = findViewById(R.id.tv_title);
        tvMsg = findViewById(R.id.tv_msg);
        btnOk = findViewById(R.id.btn_ok);
        mSuccessFrame = findViewById(R.id.success_frame);
        mSuccessTick = mSuccessFrame.findViewById(R.id.success_tick);
        mSuccessLeftMask = mSuccessFrame.findViewById(R.id.mask_left);
        mSuccessRightMask = mSuccessFrame.findViewById(R.id.mask_right);
        // These animations start at once, before the dialog is drawn.
        mSuccessLeftMask.startAnimation(mSuccessLayoutAnimSet.getAnimations().get(0));
        mSuccessRightMask.startAnimation(mSuccessLayoutAnimSet.getAnimations().get(1));

        tvTitle.setVisibility(View.GONE);
        tvMsg.setVisibility(View.GONE);

        btnOk.setOnClickListener(this);

        // Runs right after the mask animations start. The right mask then runs the bow animation
        // instead, because a view holds only one animation at a time.
        playAnimation();

        setTitle(mTitleText);
        setMessage(mContentText);
    }

    private void playAnimation() {
        mSuccessTick.startTickAnim();
        mSuccessRightMask.startAnimation(mSuccessBowAnim);
    }


    /**
     * Stores the title for onCreate, and shows it at once if the view exists and the text is
     * non-empty. The argument must not be null.
     */
    public SuccessDialog setTitle(String title) {
        mTitleText = title;
        if(!title.isEmpty() && tvTitle != null){
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public SuccessDialog setMessage(String content_msg) {
        mContentText = content_msg;
        if(!content_msg.isEmpty() && tvMsg != null){
            tvMsg.setText(content_msg);
            tvMsg.setVisibility(View.VISIBLE);
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // The message is posted before dismiss, but the handler's code still runs later on
                // its looper, after this click returns.
                okHandler.sendEmptyMessage(1);
                dismiss();
                break;
        }
    }
}
