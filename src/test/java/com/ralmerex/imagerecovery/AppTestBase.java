package com.ralmerex.imagerecovery;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.ralmerex.imagerecovery.ui.MainActivity;
import com.ralmerex.imagerecovery.ui.PhotosActivity;
import com.ralmerex.imagerecovery.ui.ResultActivity;
import com.ralmerex.imagerecovery.utils.PendingDialogState;
import com.ralmerex.imagerecovery.utils.StoragePaths;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts each test as a fresh install with storage access granted: the App started, an empty
 * storage tree, online.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 0x10, 'J', 'F', 'I', 'F'};
    protected static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};
    protected static final byte[] GIF = "GIF89a\u0001\u0000".getBytes();
    protected static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    protected static final byte[] TEXT = "just some notes\n".getBytes();

    protected App app;
    protected File storage;
    protected ActivityController<ResultActivity> resultScreen;

    @Before
    public void freshInstall() {
        app = (App) RuntimeEnvironment.getApplication();
        storage = new File(StoragePaths.externalStorageDir);
        delete(storage);
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        ResultActivity.scanFinished = false;
        shadowOf(app).grantPermissions(STORAGE);
        setOnline(true);
    }

    protected void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** A user whose purchase was verified: the VIP flag is stored, then the app starts. */
    protected void becomeVip() {
        new PendingDialogState(app).setVip(true);
        app.onCreate();
    }

    protected File writeFile(String path, byte[] content) {
        File file = new File(storage, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /** The user taps Scan on the home screen; the scan runs to its end. */
    protected ResultActivity scanFromHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.cv_scan).performClick();
        resultScreen = Robolectric.buildActivity(ResultActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ResultActivity result = resultScreen.get();
        final View spinner = result.findViewById(R.id.spin_kit);
        waitFor(() -> spinner.getVisibility() != View.VISIBLE);
        layOut(result.findViewById(R.id.recycler_view));
        return result;
    }

    protected ResultActivity scanAndSelect(int... positions) {
        ResultActivity result = scanFromHome();
        for (int position : positions) tapItem((RecyclerView) result.findViewById(R.id.recycler_view), position);
        return result;
    }

    /** After the scan, the user opens the first folder and selects all of it. */
    protected ActivityController<PhotosActivity> openFolderAndSelectAll() {
        ResultActivity result = scanFromHome();
        ((GridView) result.findViewById(R.id.gv_folder)).performItemClick(null, 0, 0);
        ActivityController<PhotosActivity> photos = Robolectric.buildActivity(PhotosActivity.class,
                shadowOf(result).getNextStartedActivity()).setup();
        photos.get().findViewById(R.id.img_all).performClick();
        return photos;
    }

    protected static <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    protected static void tapItem(RecyclerView recycler, int position) {
        layOut(recycler);
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        idle();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }
}
