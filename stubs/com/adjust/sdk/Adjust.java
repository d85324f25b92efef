package com.adjust.sdk;

/**
 * Stand-in for the Adjust attribution SDK (not served by a public registry). It only keeps the
 * session state the app reports: a session is running between onResume and onPause.
 */
public class Adjust {

    private static boolean resumed;
    private static int sessions;

    public static void onResume() {
        if (!resumed) {
            resumed = true;
            sessions++;
        }
    }

    public static void onPause() {
        resumed = false;
    }

}
