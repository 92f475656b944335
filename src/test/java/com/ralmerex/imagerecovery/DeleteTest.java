/*
 * Tests deleting scanned images from the results grid and from a folder's photo screen, for a
 * premium user and for a free one. Each test starts with three images in one folder, selects some,
 * presses delete and confirms in the dialog. It then checks the files on disk, the grid size and
 * the cleared selection. A free user first gets a dialog that offers an ad, and the delete dialog
 * comes only after the screen is paused and resumed.
 */
package com.ralmerex.imagerecovery;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralmerex.imagerecovery.ui.PhotosActivity;
import com.ralmerex.imagerecovery.ui.ResultActivity;
import com.ralmerex.imagerecovery.ui.dialogs.DeleteDialog;
import com.ralmerex.imagerecovery.ui.dialogs.VipDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DeleteTest extends AppTestBase {
    private File jpeg, png, gif;

    @Before
    public void storageTree() {
        // All three files share one folder, so that folder's listing counts the files left: 3
        // before, minus the ones deleted.
        jpeg = writeFile("Old/a.jpg", JPEG);
        png = writeFile("Old/b.png", PNG);
        gif = writeFile("Old/c.gif", GIF);
    }

    /** OK deletes off the main thread; Close takes the deleted images off the grid. */
    private void confirmDeletion(Activity activity, String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DeleteDialog);
        dialog.findViewById(R.id.btn_ok).performClick();
        final TextView progress = dialog.findViewById(R.id.txtProcess);
        // The text starts with "Deleted" only when the work has ended; waitFor keeps the main
        // looper running meanwhile.
        waitFor(() -> progress.getText().toString().startsWith("Deleted"));
        assertEquals(message, progress.getText().toString());
        dialog.findViewById(R.id.btn_close).performClick();
        idle();
        // After Close, the selected count goes back to "0" and the delete button is hidden.
        assertEquals("0", ((TextView) activity.findViewById(R.id.txt_selected)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.btnDelete).getVisibility());
    }

    private static int gridCount(Activity activity) {
        return ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    /** The free user watches the ad the VIP dialog offers. */
    private static void watchAd() {
        VipDialog vip = (VipDialog) ShadowDialog.getLatestDialog();
        // Runs the dialog's queued main-thread work before Continue is pressed.
        idle();
        vip.findViewById(R.id.textViewContinue).performClick();
        idle();
        assertFalse(vip.isShowing());
    }

    @Test
    public void premiumDeleteFromTheGrid() {
        becomeVip();
        // Selects grid positions 0 and 2. Which files these are depends on the scan order, so the
        // test checks counts, not names.
        ResultActivity result = scanAndSelect(0, 2);
        result.findViewById(R.id.btnDelete).performClick();
        confirmDeletion(result, "Deleted 2 images successfully");
        // 3 files minus the 2 deleted leaves 1.
        assertEquals(1, gif.getParentFile().list().length);
        assertEquals(1, gridCount(result));
    }

    @Test
    public void premiumDeleteFromAFolderAfterACancel() {
        becomeVip();
        PhotosActivity photos = openFolderAndSelectAll().get();
        photos.findViewById(R.id.btnDelete).performClick();
        // Cancel must leave every file on disk and all 3 items in the grid.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(jpeg.exists() && png.exists() && gif.exists());
        assertEquals(3, gridCount(photos));

        photos.findViewById(R.id.btnDelete).performClick();
        confirmDeletion(photos, "Deleted 3 images successfully");
        assertFalse(jpeg.exists() || png.exists() || gif.exists());
        assertEquals(0, gridCount(photos));
    }

    @Test
    public void freeDeleteFromTheGridOnResumeAfterTheAd() {
        ResultActivity result = scanAndSelect(1);
        result.findViewById(R.id.btnDelete).performClick();
        watchAd();
        // Still 3 files: after the ad, the delete waits for the screen to come back.
        assertEquals(3, gif.getParentFile().list().length);
        // Pausing and resuming the screen, as happens when the ad closes, brings up the delete
        // dialog.
        resultScreen.pause().resume();
        confirmDeletion(result, "Deleted 1 image successfully");
        assertEquals(2, gif.getParentFile().list().length);
        assertEquals(2, gridCount(result));
    }

    @Test
    public void freeDeleteFromAFolderOnResumeAfterTheAd() {
        ActivityController<PhotosActivity> photos = openFolderAndSelectAll();
        photos.get().findViewById(R.id.btnDelete).performClick();
        watchAd();
        assertTrue(jpeg.exists());
        // The same pause and resume is needed on the folder screen before its delete dialog
        // appears.
        photos.pause().resume();
        confirmDeletion(photos.get(), "Deleted 3 images successfully");
        assertFalse(jpeg.exists() || png.exists() || gif.exists());
        assertEquals(0, gridCount(photos.get()));
    }
}
