/*
 * Both helpers are static and need only a context able to show UI, which an activity is for the
 * dialog. The toast disappears by itself after the short duration, while the alert stays until OK
 * is pressed.
 */
package com.galnofen.chiragtravelsco.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Short messages for the user: showMessage as a toast, showAlert as a dialog closed with OK.
 */
public class DialogHelper {

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * setCancelable(false) stops back presses and outside touches from closing the alert, so OK is
     * the only way out.
     */
    public static void showAlert(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling closes the dialog; nothing else happens on OK.
                        dialog.cancel();
                    }
                })
                .show();
    }
}
