/*
 * Stand-in for the maker's own ad library module (not served by any registry): no ad is loaded or
 * shown, and nothing goes to the network. Only the members the app calls are here.
 */
package com.example.app_advertise.AddUtils_1;

/** Ad state shared between screens. */
public class advertise_constants {
    public static final String Fb_Inter = "fb_inter";
    /** Name of a pending interstitial; starts as none. */
    public static String adname = "a";
    /** Set when a screen has moved on to the next one. */
    public static boolean is_activity_changed = false;
}
