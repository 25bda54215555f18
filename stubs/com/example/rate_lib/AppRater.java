/*
 * Stand-in for the maker's own rate library module (not served by any registry). Only the
 * members the app calls are here.
 */
package com.example.rate_lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

/** Opens the store page, and asks for a rating once the user comes back after goes(). */
public class AppRater {

    private static boolean went = false;
    private static AlertDialog dialog;

    /** Marks that the user has gone on into the app. */
    public static void goes() {
        went = true;
    }

    public static void rate(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
    }

    /** Shows the rate prompt on the first launch after goes(). */
    public static void app_launched(final Context context, Drawable icon, String name) {
        if (!went || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        went = false;
        dialog = new AlertDialog.Builder(context)
                .setIcon(icon)
                .setTitle(name)
                .setMessage("Rate " + name + "?")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        rate((Activity) context);
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
