/*
 * Tests the scan screen against a fixed storage tree. It covers which files count as recovered
 * images, the grid and folder tabs, selection counts and their wording, select-all, and the
 * caption timer. openWhileScanning parks the scan's AsyncTask in heldScans, so a screen can be
 * checked before its scan runs. waitSeconds advances the main looper's clock, so timed updates
 * happen only when a test moves the clock.
 */
package com.ralmerex.imagerecovery;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ralmerex.imagerecovery.ui.MainActivity;
import com.ralmerex.imagerecovery.ui.PhotosActivity;
import com.ralmerex.imagerecovery.ui.ResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScanTest extends AppTestBase {

    @Before
    public void storageTree() {
        // The asserted total of 3 expects only a.jpg, c.gif and b.dat (PNG bytes under another
        // extension) to count. The text file, the empty file and the images under DCIM, Pictures,
        // Android/data and FFImagesRecovery are left out.
        writeFile("Download/a.jpg", JPEG);
        writeFile("Download/notes.txt", TEXT);
        writeFile("Download/empty.jpg", new byte[0]);
        writeFile("Old/b.dat", PNG);
        writeFile("Old/c.gif", GIF);
        writeFile("DCIM/Camera/d.jpg", JPEG);
        writeFile("Pictures/e.jpg", JPEG);
        writeFile("Android/data/com.facebook.orca/f.jpg", JPEG);
        writeFile("FFImagesRecovery/g.jpg", JPEG);
    }

    /**
     * Holds the scan tasks that openWhileScanning keeps from running. Nothing ever runs them, so
     * the scan stays unfinished for the rest of the test.
     */
    private final List<Runnable> heldScans = new ArrayList<>();

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The scan screen opens; its scan has not run yet. */
    private ResultActivity openWhileScanning() {
        // From here on, AsyncTasks are handed to heldScans instead of to an executor that would
        // run them.
        ShadowPausedAsyncTask.overrideExecutor(heldScans::add);
        return start(ResultActivity.class, new Intent(app, ResultActivity.class));
    }

    private static void waitSeconds(int seconds) {
        // Runs every main-looper post that falls due within the given seconds, so periodic UI
        // updates can be timed in seconds.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void scanFindsImagesByTheirBytesOutsideGalleryFolders() {
        ResultActivity result = scanFromHome();

        assertEquals(View.INVISIBLE, result.findViewById(R.id.spin_kit).getVisibility());
        assertTrue(text(result, R.id.txt_caption).startsWith("Found 3 files."));
        RecyclerView grid = result.findViewById(R.id.recycler_view);
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    @Test
    public void foldersTabListsFoldersAndOpensOne() {
        writeFile("Old/Older/h.jpg", JPEG); // a folder whose path holds another's name
        ResultActivity result = scanFromHome();
        result.findViewById(R.id.btn_folder).performClick();
        GridView folders = result.findViewById(R.id.gv_folder);
        assertEquals(View.VISIBLE, folders.getVisibility());
        assertEquals(View.INVISIBLE, result.findViewById(R.id.recycler_view).getVisibility());
        // The three folders are Download, Old and Old/Older. The gallery, app-data and recovery
        // folders give none.
        assertEquals(3, folders.getAdapter().getCount());
        int old = 0;
        while (!ResultActivity.folders.get(old).getName().equals("Old")) old++;
        View cell = folders.getAdapter().getView(old, null, folders);
        // Old counts only b.dat and c.gif. h.jpg lies in Old/Older, whose path begins with Old,
        // yet it is not counted in Old.
        assertEquals("2", ((TextView) cell.findViewById(R.id.tv_folder2)).getText().toString());

        folders.performItemClick(cell, old, old);
        PhotosActivity photos = start(PhotosActivity.class, shadowOf(result).getNextStartedActivity());
        assertEquals("2 images", text(photos, R.id.txt_folder));
        assertEquals(2, ((RecyclerView) photos.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        // Back from the folder screen starts the scan screen again, and it comes up on its folder
        // tab.
        photos.onBackPressed();
        Intent back = shadowOf(photos).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), back.getComponent().getClassName());
        ResultActivity again = start(ResultActivity.class, back);
        assertEquals(View.VISIBLE, again.findViewById(R.id.gv_folder).getVisibility());

        again.findViewById(R.id.btn_all).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.recycler_view).getVisibility());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.gv_folder).getVisibility());
        // Back from the grid tab goes home: MainActivity is started and the scan screen finishes.
        again.onBackPressed();
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void tapsSelectImagesAndShowTheActions() {
        ResultActivity result = scanFromHome();
        RecyclerView grid = result.findViewById(R.id.recycler_view);
        View restore = result.findViewById(R.id.btn_restore);

        // Each tap toggles one image, and the label counts the selection, using the plural from 2
        // on.
        tapItem(grid, 0);
        assertEquals("Selected 1 image", text(result, R.id.txt_selected));
        assertEquals(View.VISIBLE, restore.getVisibility());
        assertEquals(View.VISIBLE, result.findViewById(R.id.btnDelete).getVisibility());
        assertEquals(View.VISIBLE, result.findViewById(R.id.rel_selected).getVisibility());
        tapItem(grid, 1);
        assertEquals("Selected 2 images", text(result, R.id.txt_selected));
        tapItem(grid, 2);
        // Selecting all 3 images reads All instead of a number.
        assertEquals("All", text(result, R.id.txt_selected));

        tapItem(grid, 2);
        tapItem(grid, 1);
        tapItem(grid, 0);
        // Back at none, the label keeps the singular, the actions hide and the see-all bar
        // returns.
        assertEquals("Selected 0 image", text(result, R.id.txt_selected));
        assertEquals(View.GONE, restore.getVisibility());
        assertEquals(View.VISIBLE, result.findViewById(R.id.rel_see_all).getVisibility());
    }

    @Test
    public void selectAllSelectsAndClearsEveryImage() {
        ResultActivity result = scanFromHome();
        result.findViewById(R.id.img_all).performClick();
        assertEquals("All", text(result, R.id.txt_selected));
        // a tap after select-all counts down from every image
        tapItem((RecyclerView) result.findViewById(R.id.recycler_view), 0);
        assertEquals("Selected 2 images", text(result, R.id.txt_selected));

        PhotosActivity photos = start(PhotosActivity.class,
                new Intent(app, PhotosActivity.class).putExtra("value", 0));
        photos.findViewById(R.id.img_all).performClick();
        assertEquals("All", text(photos, R.id.txt_selected));
        photos.findViewById(R.id.img_all).performClick();
        // A second tap clears the folder's selection. Here the label shows a bare 0, unlike the
        // grid's wording.
        assertEquals("0", text(photos, R.id.txt_selected));
        assertEquals(View.VISIBLE, photos.findViewById(R.id.rel_title).getVisibility());
    }

    @Test
    public void captionFollowsTheScanUntilTheScreenIsLeft() {
        scanFromHome().onBackPressed();
        ResultActivity result = openWhileScanning();
        TextView caption = result.findViewById(R.id.txt_caption);
        // After 6 seconds, the caption is being refreshed: one more second after clearing it is
        // enough to rewrite it. The count is 0 because the held scan has found nothing.
        waitSeconds(6);
        caption.setText("");
        waitSeconds(1);
        assertTrue(caption.getText().toString().startsWith("Found 0 file."));

        // Leaving the screen must stop the refresh, so 12 more seconds leave the cleared caption
        // empty.
        result.onBackPressed();
        waitSeconds(6);
        caption.setText("");
        waitSeconds(6);
        assertEquals("", caption.getText().toString());
    }

    @Test
    public void selectAllDoesNothingBeforeTheScanShowsImages() {
        ResultActivity result = openWhileScanning();
        result.findViewById(R.id.img_all).performClick();
        // With no images shown yet, select-all changes nothing and the selection bar stays hidden.
        assertEquals(View.GONE, result.findViewById(R.id.rel_selected).getVisibility());
    }
}
