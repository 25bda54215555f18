/*
 * Stand-in for the maker's own ad library module (not served by any registry): no ad is loaded or
 * shown, and nothing goes to the network. Only the members the app calls are here.
 */
package com.example.app_advertise.AddUtils_1;

/** Flags that DialogActivity leaves for the screen that opened it. */
public class Datas {
    public static boolean is_from_dialog_back = false;
    public static boolean is_from_back = false;
}
