/*
 * Shows a prompt on Android 6.0 and later when this app is not exempt from battery optimisation,
 * and offers a button that opens the system request screen for exempting it. On older versions,
 * and when the exemption is already granted, nothing happens.
 */
package com.renterex.autohue.util;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

public class BatteryOptimisationDialog {

    public static void showBatteryOptimisationDialog(final Context context) {
        // isIgnoringBatteryOptimizations and the request action exist only from API 23, so the
        // whole check sits behind this version test.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            boolean isIgnoringOptimisations = powerManager.isIgnoringBatteryOptimizations("com.renterex.autohue");

            if (!isIgnoringOptimisations) {
                new AlertDialog.Builder(context)
                        .setTitle("Battery Optimisation")
                        .setMessage("It looks like battery optimisation is enabled for AutoHue and/or Tasker. " +
                                "For better background performance, please disable battery optimisation in the Android system settings")
                        .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                            // The annotation only tells lint the API 23 constant is fine here,
                            // because the listener is built inside the version check.
                            @TargetApi(Build.VERSION_CODES.M)
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The request screen needs a package URI naming which app to
                                // exempt, built as "package:" plus this context's package name.
                                intent.setData(Uri.parse("package:" + context.getPackageName()));
                                // The context may not be an Activity, and starting an activity
                                // from a non-Activity context requires a new task.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // No history and exclude-from-recents keep the system screen out
                                // of the back stack and the recent apps list once the user leaves
                                // it.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                context.startActivity(intent);
                            }
                        })
                        .show();
            }
        }
    }
}
