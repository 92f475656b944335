/*
 * Drives runtime storage permissions. requestStoragePermission returns true only when read and
 * write storage access are both already granted, or when the platform predates runtime
 * permissions. Otherwise it either asks the system or, for a permission blocked from further
 * prompts, shows a dialog that leads to the app's settings page. onPermissionsResult takes the
 * system's answer and keeps, per permission name, a denial counter in ConfigStore that
 * requestStoragePermission reads on the next call.
 */
package com.ralmerex.imagerecovery.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.ralmerex.imagerecovery.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {


    public static boolean requestStoragePermission(final Activity activity, final int requestCode) {
        // Below API 23 permissions are granted at install time, so there is nothing to ask.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        List<String> permission = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The rationale check is false both before the first request and after a permanent
            // denial. A counter above 0 marks the second case, where the system prompt would not
            // appear, so settings is offered instead.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE) && ConfigStore.getConfigInt(activity, Manifest.permission.READ_EXTERNAL_STORAGE) > 0) {
                showSettingsDialog(activity, requestCode);
                return false;
            } else {
                permission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }else{
            ConfigStore.setConfigInt(activity, Manifest.permission.READ_EXTERNAL_STORAGE, 0);
        }

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Same test as for read access, written in negated form.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) || ConfigStore.getConfigInt(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) <= 0) {
                permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else{
                showSettingsDialog(activity, requestCode);
                return false;
            }
        }else{
            ConfigStore.setConfigInt(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
        }

        if(permission.size() == 0){
            return true;
        }

        String[] permissions = new String[permission.size()];
        int i = 0;

        for(String per : permission){
            permissions[i] = per;
            i++;
        }

        // The result arrives later in the activity's permission callback, so false is returned
        // here.
        ActivityCompat.requestPermissions(activity,
                permissions,
                requestCode);
        return false;
    }

    private static void showSettingsDialog(final Activity activity, final int requestCode) {
        Dialog dialog = new ConfirmDialog(activity, activity.getString(R.string.access_storage_per), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:"+ activity.getPackageName()));
                // Uses the caller's requestCode, so the activity's onActivityResult sees that same
                // code when the user returns from settings.
                activity.startActivityForResult(intent, requestCode);
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static boolean onPermissionsResult(Activity activity, String permissions[], int[] grantResults) {
        boolean granted = true;
        // An empty grantResults array leaves granted true.
        for(int i = 0; i < grantResults.length; i++){
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                if(!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])){
                    // Example: a denial with no rationale due raises the counter from 0 to 1, so
                    // the next request goes to the settings dialog.
                    ConfigStore.addConfigInt(activity, permissions[i], 1);
                }
                granted = false;
            }else{
                ConfigStore.setConfigInt(activity, permissions[i], 0);
            }
        }
        return granted;
    }
}
