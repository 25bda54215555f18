/*
 * Stand-in for the maker's own ad library module (not served by any registry): no ad is loaded or
 * shown, and nothing goes to the network. Only the members the app calls are here.
 */
package com.example.app_advertise.AddUtils_1;

import android.app.Activity;
import android.widget.RelativeLayout;

/** Native ad: shows none. */
public class Native_11 {
    public Native_11(int index, Activity activity, RelativeLayout layout, RelativeLayout frame, int count, boolean large) {
    }
}
