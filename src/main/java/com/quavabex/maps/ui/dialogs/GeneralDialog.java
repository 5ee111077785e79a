/*
 * A one-button dialog whose title, message, button text and click action are all set by the caller
 * through chained setters. Values set before show are held in fields and applied in onCreate;
 * values set after it go straight to the views. The dialog cannot be cancelled, so the button's
 * listener decides how it closes.
 */
package com.quavabex.maps.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavabex.maps.R;

public class GeneralDialog extends Dialog {
    private TextView tvTitle, tvMsg;
    private TextView btnOk;

    private String titleText;
    private String contentText;
    private String buttonText;
    private View.OnClickListener clickListener;

    public GeneralDialog(Context context) {
        // Uses the default dialog theme, unlike the other dialogs here.
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_general);
        tvTitle = findViewById(R.id.tv_title);
        tvMsg = findViewById(R.id.tv_msg);
        btnOk = findViewById(R.id.btn_ok);

        tvTitle.setVisibility(View.GONE);
        tvMsg.setVisibility(View.GONE);
        // Installs a listener stored before show; if none was stored, the button gets no listener.
        btnOk.setOnClickListener(clickListener);

        setTitle(titleText);
        setMessage(contentText);
        setButtonText(buttonText);

        // Neither the back button nor a touch outside closes the dialog, so the click listener
        // must dismiss it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public GeneralDialog setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        // A null listener passed after creation leaves the button's current listener in place.
        if(this.clickListener != null && btnOk != null){
            btnOk.setOnClickListener(clickListener);
        }
        return this;
    }

    public GeneralDialog setTitle(String title) {
        titleText = title;
        if(!title.isEmpty() && tvTitle != null){
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public GeneralDialog setMessage(String content_msg) {
        contentText = content_msg;
        if(!content_msg.isEmpty() && tvMsg != null){
            tvMsg.setText(content_msg);
            tvMsg.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * The text must be non-null, and it must be set before show, because onCreate replays it.
     * Empty text leaves the button's layout state unchanged.
     */
    public GeneralDialog setButtonText(String buttonText) {
        this.buttonText = buttonText;
        if(!buttonText.isEmpty() && btnOk != null){
            btnOk.setText(buttonText);
            btnOk.setVisibility(View.VISIBLE);
        }
        return this;
    }
}
