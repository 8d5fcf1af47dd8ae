package com.renterex.autohue.helpers;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Dialogs shared by the edit screens.
 */
public final class DialogUtils {

    /**
     * Shows a dialog with the title, the message and an OK button that closes it.
     */
    public static void showInfoDialog(Context context, String message, String title) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
