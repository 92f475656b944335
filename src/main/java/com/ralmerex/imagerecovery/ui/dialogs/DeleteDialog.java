/*
 * Confirms a delete, runs it and then reports the result in the same dialog. OK starts DeleteTask,
 * which shows "Deleting...", calls the caller's DeleteCallback on a worker thread and, back on the
 * UI thread, hides OK and Cancel, shows Close and prints the count. Cancel only dismisses, while
 * Close also sets the delete-dialog flag in PendingDialogState.
 */
package com.ralmerex.imagerecovery.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralmerex.imagerecovery.R;
import com.ralmerex.imagerecovery.ui.DeleteCallback;
import com.ralmerex.imagerecovery.utils.PendingDialogState;

public class DeleteDialog extends Dialog implements View.OnClickListener {

    private Activity activity;
    private Button okButton, cancelButton, closeButton;
    private TextView progressText;
    private PendingDialogState settings;
    /**
     * Used only in the final message; it is the count given to the constructor, not one returned
     * by the deletion.
     */
    private int imageCount;
    private DeleteCallback callback;

    public DeleteDialog(Activity activity, DeleteCallback callback, int imageCount) {
        super(activity);
        this.activity = activity;
        this.callback = callback;
        this.imageCount = imageCount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_delete);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_custom_dialog);
        okButton = findViewById(R.id.btn_ok);
        cancelButton = findViewById(R.id.btn_cancel);
        closeButton = findViewById(R.id.btn_close);
        progressText = findViewById(R.id.txtProcess);

        settings = new PendingDialogState(getContext());

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                new DeleteTask().execute();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;

            case R.id.btn_close:
                // Close is the only button here that sets the delete-dialog flag; Cancel leaves it
                // untouched.
                settings.setHasDeleteDialog(true);
                dismiss();
                break;

        }
    }

    private class DeleteTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressText.setText("Deleting...");
        }

        /**
         * Runs on the AsyncTask worker thread, so the callback's onComplete must not touch views
         * directly.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            callback.onComplete();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            showResult(aVoid);
        }

        protected void showResult(Void result) {
            okButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
            // Singular wording is used for counts of 0 or 1: 3 gives "Deleted 3 images
            // successfully", 1 gives "Deleted 1 image successfully".
            if (imageCount > 1) {
                progressText.setText("Deleted " + imageCount + " images successfully");
            } else {
                progressText.setText("Deleted " + imageCount + " image successfully");
            }
        }
    }
}
