/*
 * Title-less dialog that shows a message and a done button. Tapping done closes the dialog and
 * then calls the listener given at construction.
 */
package com.ralmerex.imagerecovery.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ralmerex.imagerecovery.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private ConfirmListener listener;

    public ConfirmDialog(Context context, String message, ConfirmListener listener) {
        super(context);
        setupViews(message, context);
        this.listener = listener;
    }

    private void setupViews(String message, Context context) {
        // Window features must be requested before setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_confirm);
        TextView btnDone = findViewById(R.id.tv_done);
        btnDone.setOnClickListener(this);
        TextView tvContent = findViewById(R.id.tv_content);
        tvContent.setText(message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_done:
                // Dismissal runs first, so the listener runs with the dialog already closed. The
                // listener must be non-null by the time done is tapped.
                this.dismiss();
                listener.onConfirm();
                break;
        }
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
