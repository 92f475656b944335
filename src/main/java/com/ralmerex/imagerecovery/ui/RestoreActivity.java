/*
 * Reads the chosen images from the launching intent and shows them in a four-column grid. A
 * background task then copies each one into the recovery folder and reports how many copies
 * succeeded. The grid and the task share the same list. The status text is set in onCreate and
 * again when the task ends on the main thread.
 */
package com.ralmerex.imagerecovery.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.TextView;

import com.ralmerex.imagerecovery.R;
import com.ralmerex.imagerecovery.model.FileItem;
import com.ralmerex.imagerecovery.ui.adapters.RestoreAdapter;
import com.ralmerex.imagerecovery.ui.adapters.SpacingDecoration;
import com.ralmerex.imagerecovery.utils.ImageFileUtils;
import com.ralmerex.imagerecovery.utils.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Shows the images in the "RestoreData" extra and copies each into StoragePaths.recoveryDir.
 */
public class RestoreActivity extends AppCompatActivity {

    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore);

        ArrayList<FileItem> images = (ArrayList<FileItem>) getIntent().getSerializableExtra("RestoreData");

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.addItemDecoration(new SpacingDecoration(this, R.dimen.restore_spacing));
        recyclerView.setAdapter(new RestoreAdapter(this, images));

        statusText = findViewById(R.id.txt_status);
        statusText.setText("Restoring...");
        // Started only after statusText is assigned, because onPostExecute writes to it.
        new RestoreTask(images).execute();
    }

    private class RestoreTask extends AsyncTask<Void, Void, Integer> {
        private ArrayList<FileItem> images;

        RestoreTask(ArrayList<FileItem> images) {
            this.images = images;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            File recoveryDir = new File(StoragePaths.recoveryDir);
            // The result is not checked, since false is also returned when the folder already
            // exists.
            recoveryDir.mkdirs();
            int restored = 0;
            for (FileItem image : images) {
                File source = new File(image.getPath());
                // A file gone since the scan is skipped.
                if (!source.exists()) continue;
                try {
                    // Keeps only the file name, so two sources with the same name in different
                    // folders have the same target file.
                    ImageFileUtils.copyAndScan(source, new File(recoveryDir, source.getName()), getApplicationContext());
                    // Counted only when the copy returns without an IOException; a failed copy is
                    // logged below and the loop goes on.
                    restored++;
                } catch (IOException e) {
                    Log.e("RestoreActivity", "Cannot restore " + source, e);
                }
            }
            return restored;
        }

        @Override
        protected void onPostExecute(Integer restored) {
            // 0 and 1 both take the singular form: 1 gives "Restored 1 image successfully", and 2
            // gives "Restored 2 images successfully".
            if (restored > 1) {
                statusText.setText("Restored " + restored + " images successfully");
            } else {
                statusText.setText("Restored " + restored + " image successfully");
            }
        }
    }
}
