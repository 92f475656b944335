/*
 * Checks that restoring copies each selected image byte for byte into StoragePaths.recoveryDir and
 * sends a media-scan broadcast for the copy. Premium users reach RestoreActivity straight from the
 * grid or a folder screen. Free users must first pass the VIP dialog and an ad, and when offline
 * they get only a toast. restoreStartedBy starts by hand the RestoreActivity that the source
 * screen asked for and waits for its status line, and assertRestored then compares the originals
 * with their copies.
 */
package com.ralmerex.imagerecovery;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.ralmerex.imagerecovery.ui.PhotosActivity;
import com.ralmerex.imagerecovery.ui.RestoreActivity;
import com.ralmerex.imagerecovery.ui.ResultActivity;
import com.ralmerex.imagerecovery.ui.dialogs.BeforePurchaseDialog;
import com.ralmerex.imagerecovery.ui.dialogs.VipDialog;
import com.ralmerex.imagerecovery.utils.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RestoreTest extends AppTestBase {
    /**
     * Both files are set in storageTree and both sit in Old. Selecting all in that folder restores
     * the same two files as scanAndSelect(0, 1).
     */
    private File jpeg, png;

    @Before
    public void storageTree() {
        jpeg = writeFile("Old/a.jpg", JPEG);
        png = writeFile("Old/b.png", PNG);
    }

    /** The restore screen the activity started runs to its end. */
    private String restoreStartedBy(Activity activity) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each started
        // screen can be taken only once.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RestoreActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric records started activities but does not launch them, so the test starts
        // RestoreActivity itself.
        final TextView status = start(RestoreActivity.class, intent).findViewById(R.id.txt_status);
        // The status starts with Restored only once the copying is done, so the test waits on the
        // text instead of reading it at once.
        waitFor(() -> status.getText().toString().startsWith("Restored"));
        return status.getText().toString();
    }

    /** Each copy holds its original's bytes, and the media scanner is told of the copy. */
    private void assertRestored(File... originals) throws IOException {
        List<Uri> scanned = new ArrayList<>();
        // Robolectric keeps every broadcast the app sent. Their data URIs are the files the media
        // scanner was told about.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) scanned.add(intent.getData());
        for (File original : originals) {
            File copy = new File(StoragePaths.recoveryDir, original.getName());
            assertArrayEquals(Files.readAllBytes(original.toPath()), Files.readAllBytes(copy.toPath()));
            assertTrue(scanned.contains(Uri.fromFile(copy)));
        }
    }

    @Test
    public void premiumRestoreFromTheGrid() throws IOException {
        becomeVip();
        ResultActivity result = scanAndSelect(0, 1);
        result.findViewById(R.id.btn_restore).performClick();
        assertEquals("Restored 2 images successfully", restoreStartedBy(result));
        assertRestored(jpeg, png);
    }

    @Test
    public void premiumRestoreFromAFolder() throws IOException {
        becomeVip();
        PhotosActivity photos = openFolderAndSelectAll().get();
        photos.findViewById(R.id.btn_restore).performClick();
        assertEquals("Restored 2 images successfully", restoreStartedBy(photos));
        assertRestored(jpeg, png);
    }

    @Test
    public void aFileGoneSinceTheScanIsSkipped() throws IOException {
        becomeVip();
        ResultActivity result = scanAndSelect(0, 1);
        result.findViewById(R.id.btn_restore).performClick();
        // The file is deleted after the tap, so the started intent still names b.png, but before
        // RestoreActivity runs. The count therefore shows 1 and no copy of b.png appears.
        png.delete();
        // One copied file gives the singular word image.
        assertEquals("Restored 1 image successfully", restoreStartedBy(result));
        assertRestored(jpeg);
        assertFalse(new File(StoragePaths.recoveryDir, png.getName()).exists());
    }

    @Test
    public void aCopyThatCannotBeWrittenIsNotCounted() {
        becomeVip();
        ResultActivity result = scanAndSelect(0);
        // With the folder's path taken by a plain file, the copy cannot be written, so the count
        // reads 0 and no byte comparison is made.
        writeFile("FFImagesRecovery", TEXT); // a file holds the recovery folder's name
        result.findViewById(R.id.btn_restore).performClick();
        // A count of 0 takes the same singular wording as 1.
        assertEquals("Restored 0 image successfully", restoreStartedBy(result));
    }

    @Test
    public void freeRestoreAfterRewardedAd() throws IOException {
        ResultActivity result = scanAndSelect(0, 1);
        result.findViewById(R.id.btn_restore).performClick();
        // For a free user, the tap opens the VIP dialog instead of the restore screen.
        VipDialog vip = (VipDialog) ShadowDialog.getLatestDialog();
        assertNull(shadowOf(result).peekNextStartedActivity());
        idle(); // the rewarded ad loads
        // Continue, with the rewarded ad loaded, plays the ad, after which the restore screen is
        // started.
        vip.findViewById(R.id.textViewContinue).performClick();
        idle();
        assertFalse(vip.isShowing());
        // closing the VIP dialog with no purchase started offers the purchase once more
        assertTrue(ShadowDialog.getLatestDialog() instanceof BeforePurchaseDialog);
        assertEquals("Restored 2 images successfully", restoreStartedBy(result));
        assertRestored(jpeg, png);
    }

    @Test
    public void freeRestoreFromAFolderAfterInterstitial() throws IOException {
        PhotosActivity photos = openFolderAndSelectAll().get();
        photos.findViewById(R.id.btn_restore).performClick();
        VipDialog vip = (VipDialog) ShadowDialog.getLatestDialog();
        // no rewarded ad has loaded yet: an interstitial stands in
        vip.findViewById(R.id.textViewContinue).performClick();
        // Runs the posted open and close of the interstitial, so the restore that follows the ad
        // can start.
        idle();
        assertEquals("Restored 2 images successfully", restoreStartedBy(photos));
        assertRestored(jpeg, png);
    }

    @Test
    public void freeRestoreOfflineOnlyAsksForNetwork() {
        ResultActivity result = scanAndSelect(0, 1);
        result.findViewById(R.id.btn_restore).performClick();
        // The network goes away after the dialog is shown but before Continue, so the check
        // happens on the tap.
        setOnline(false);
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewContinue).performClick();
        idle();
        assertEquals("Please connect network!", ShadowToast.getTextOfLatestToast());
        // Nothing is started while offline.
        assertNull(shadowOf(result).peekNextStartedActivity());
    }
}
