/*
 * Tests the home screen. It checks the background image, the banner that follows premium state and
 * connectivity, the storage permission flow, the back button with and without an exit ad, and the
 * events logged at start and by the interstitial timer. Many checks read the app's log through
 * ShadowLog, so they depend on exact log tags and message fragments. Every test begins as a fresh,
 * online install that already has storage access.
 */
package com.ralmerex.imagerecovery;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.ralmerex.imagerecovery.ui.MainActivity;
import com.ralmerex.imagerecovery.ui.ResultActivity;
import com.ralmerex.imagerecovery.utils.ConfirmDialog;
import com.ralmerex.imagerecovery.utils.DataStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeScreenTest extends AppTestBase {

    /**
     * True when any message logged under the tag contains the fragment. This is a substring match,
     * so the rest of the message may differ.
     */
    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(message)) return true;
        }
        return false;
    }

    @Test
    public void appStartsOnHomeScreen() {
        // A fresh install stores no VIP flag, so premium is off at start.
        assertFalse(App.isPremium);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the queued main-thread work before anything is checked.
        idle();

        ImageView background = main.findViewById(R.id.background_main);
        assertNotNull(((BitmapDrawable) background.getDrawable()).getBitmap());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ad_view).getVisibility());
        assertTrue(logged("com.steam.MAIN", "OnLoad"));
        // the remote config fetch that the start began has answered from the defaults
        assertTrue(logged("ExampleVendor", "Remote config Welcome to Photo Recovery"));

        main.findViewById(R.id.cv_scan).performClick();
        // The scan card opens the results screen.
        assertEquals(ResultActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedVipFlagMakesThePremiumUser() {
        // becomeVip stores the flag and runs App.onCreate again, since that is where isPremium is
        // read.
        becomeVip();
        assertTrue(App.isPremium);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A premium user gets no banner.
        assertEquals(View.GONE, main.findViewById(R.id.ad_view).getVisibility());

        main.onBackPressed();
        // With no exit ad to show, back moves the task away at once.
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    @Test
    public void storagePermissionIsAskedThenSentToSettingsAfterDenial() {
        shadowOf(app).denyPermissions(STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // 631 is the request code for the storage request, and it is also used for the settings
        // screen below.
        assertEquals(631, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);

        main.onRequestPermissionsResult(631, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Denying both permissions closes the home screen.
        assertTrue(main.isFinishing());

        // the system would not ask again: the app sends the user to its settings screen
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On the next start the app does not ask again and shows a confirm dialog instead.
        assertNull(shadowOf(again).getLastRequestedPermission());
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_done).performClick();
        assertFalse(dialog.isShowing());
        ShadowActivity.IntentForResult settings = shadowOf(again).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // The settings screen is opened for this app's own package.
        assertEquals("package:com.ralmerex.imagerecovery", settings.intent.getDataString());
        assertEquals(631, settings.requestCode);
    }

    @Test
    public void grantedPermissionIsNotAskedAgain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(main).getLastRequestedPermission());
        // With access granted there is neither a request nor a dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void bannerFollowsConnectivity() {
        setOnline(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View banner = main.findViewById(R.id.ad_view);
        assertEquals(View.GONE, banner.getVisibility());

        setOnline(true);
        // The banner changes only when the connectivity broadcast arrives, not when the network
        // state alone changes.
        main.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());

        setOnline(false);
        main.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        idle();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void backShowsExitAdThenLeaves() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        // Online, back does not leave at once. The exit ad comes first, and leaving happens once
        // the queued main-thread work runs.
        assertFalse(shadowOf(main).isTaskMovedToBack());
        idle();
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    @Test
    public void backWhenOfflineLeavesAtOnce() {
        setOnline(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        // Offline there is no exit ad, so back leaves without idling.
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    @Test
    public void notificationStartLogsItsEvent() {
        // The NOTIFICATION_WORKER extra marks a start from a notification, which logs its own
        // analytics event.
        Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("NOTIFICATION_WORKER", true)).setup();
        assertTrue(logged("FirebaseAnalytics", "notificationWorker"));
    }

    @Test
    public void freeUserGetsInterstitialsOnATimer() {
        // Stores "FREE" under the payment key, so the interstitial timer treats the user as free.
        DataStore.saveStringPref(app, DataStore.payKey, "FREE");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Nothing loads at 44 seconds but an ad loads by 46, so the timer fires between the two.
        ShadowLooper.idleMainLooper(44, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(logged("com.example.ADVERTING", "OnLoad"));
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(logged("com.example.ADVERTING", "OnLoad"));
        // The interstitial has also been closed by then, so the flow ran to its end.
        assertTrue(logged("com.example.ADVERTING", "onAdClosed"));
    }
}
