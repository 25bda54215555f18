/*
 * Stand-in for the maker's own ad library module (not served by any registry): no ad is loaded or
 * shown, and nothing goes to the network. Only the members the app calls are here.
 */
package com.example.app_advertise.AddUtils_1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** Interstitial ads: shows none and goes straight on to the next screen. */
public class Intertial_44 {

    /** Opens the activity class that would follow the interstitial. */
    public static void AdShowQue(int index, Activity activity, Context context, Class<?> next, String extra, int count) {
        activity.startActivity(new Intent(context, next));
    }

    public static class FbInterstitialAd {
        public static void show() {
        }
    }
}
