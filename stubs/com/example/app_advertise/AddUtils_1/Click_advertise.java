/*
 * Stand-in for the maker's own ad library module (not served by any registry): no ad is loaded or
 * shown, and nothing goes to the network. Only the members the app calls are here.
 */
package com.example.app_advertise.AddUtils_1;

/** Per-screen ad count keys. */
public class Click_advertise {
    public static int goal_banner = 0;
    public static int splashsc_sd_native = 0;
    public static int splash_sc_ad_inter = 0;
}
