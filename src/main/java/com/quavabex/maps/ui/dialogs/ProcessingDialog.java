package com.quavabex.maps.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.quavabex.maps.R;

/**
 * Modal "processing" dialog, shown while a receipt is sent and the user is signed in again. Back
 * and outside taps cannot close it; the caller dismisses it.
 */
public class ProcessingDialog extends Dialog {

    public ProcessingDialog(Context context) {
        super(context, R.style.DialogCustomTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_processing);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }
}
