/*
 * Stand-in for the maker's own ad library module (not served by any registry): no ad is loaded or
 * shown, and nothing goes to the network. Only the members the app calls are here.
 */
package com.example.app_advertise.AddUtils_1;

/** Shared ad counters that each screen sets before it builds its ad. */
public class All_Banner_Data {
    public static int ads_count_BANNER;
    public static int ads_count_native;
    public static int ads_count_Inter;
    public static int ads_count_native_banner;
}
