package com.renterex.autohue.Activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;

import com.renterex.autohue.R;

/**
 * Common base for plug-in edit screens. It sets the title, prompts about battery optimisation, and
 * handles the home, save and don't-save menu items.
 */
public abstract class BasePluginActivity extends Activity {

    /**
     * Flag boolean to determine whether the activity is finishing from a
     * "dont save" AKA "cancel" operation.
     */
    private boolean cancelled = false;

    /**
     * Sets the activity title based on the calling app's application name.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setCallingAppTitle()
    {
        CharSequence appName;
        try
        {
            // Any failed lookup of the calling package leaves appName null, and the existing title
            // is kept.
            appName = getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(getCallingPackage(), 0));
        }
        catch (final PackageManager.NameNotFoundException e)
        {
            appName = null;
        }

        if(null != appName)
        {
            setTitle(appName);
        }
    }

    /**
     * Prompt user to disable battery optimisation
     *
     * @param context context used to show the dialog and open the settings screen
     */
    public static void promptBatteryOptimisation(final Context context) {
        // isIgnoringBatteryOptimizations and ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS exist
        // only from API 23, so older devices return without a prompt.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The check uses a fixed package name, while the settings intent uses
        // context.getPackageName(). Both must name the same package for the prompt to match the
        // request.
        if (!powerManager.isIgnoringBatteryOptimizations("com.renterex.autohue")) {
            new AlertDialog.Builder(context)
                    .setTitle("Battery Optimisation")
                    .setMessage("It looks like battery optimisation is enabled for AutoHue " +
                            "and/or Tasker. For better background performance, please disable " +
                            "battery optimisation in the Android system settings")
                    .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.M)
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setData(Uri.parse("package:" + context.getPackageName()));
                            // NEW_TASK lets startActivity work from a context that is not an
                            // Activity. NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings
                            // screen out of the back stack and the recents list.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            context.startActivity(intent);
                        }
                    })
                    .show();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From API 11 the title is the caller's app label. Below that, it is derived from the
        // intent, with plugin_name passed in.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setCallingAppTitle();
        } else {
            setTitle(com.plugin.helper.PackageUtils.generateBreadcrumb(getApplicationContext(), this.getIntent(), this.getString(R.string.plugin_name)));
        }
        // This runs on every creation, so the dialog appears each time the screen opens until the
        // app is exempt.
        promptBatteryOptimisation(this);
    }

    /**
     * Creates the action bar menu.
     *
     * @param menu the options menu.
     * @return true if the menu is to be displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returns true whatever the superclass returns, so the menu is always shown.
        super.onCreateOptionsMenu(menu);

        return true;
    }

    /**
     * Processes a click on one of the action items.
     *
     * @param item the menu item that was clicked.
     * @return true if the even has been handled.
     */
    @Override
    public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
        boolean handled = true;

        final int id = item.getItemId();
        // Home and Save only finish. Don't Save also marks the exit as cancelled.
        if (android.R.id.home == id) {
            finish();
        } else if (R.id.twofortyfouram_locale_menu_dontsave == id) {
            cancelled = true;
            finish();
        } else if (R.id.twofortyfouram_locale_menu_save == id) {
            finish();
        } else {
            // Ids not listed above go to the superclass onOptionsItemSelected.
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

}
