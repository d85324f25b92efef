/*
 * Keeps a server-minus-local clock offset in whole seconds in preferences and adds it to or
 * subtracts it from timestamps, with two static flags choosing the sign.
 */
package app.servertime;

import android.content.Context;

import exceptions.SDKNotInitializedException;

import modules.serverTimeCorrectionModule.ServerTimeCorrectionData.CorrectionFactorStore;

import sdk.APIProvider;

import app.support.SdkPreferences;

public abstract class ServerTimeUtils {

    public static boolean reverseCorrectionOnce = false;
    public static boolean reverseCorrection = true;

    public static long getServerTimeMillis(int i) throws SDKNotInitializedException {

        Context context = APIProvider.getContext();
        SdkPreferences instance = SdkPreferences.getInstance(context);
        int s_factor = CorrectionFactorStore.getCorrectionFactor(instance);
        long currentTimeMillis = System.currentTimeMillis();
        if (i == 0) {
            // Only i == 0 applies the offset. With a factor of 5 and reverseCorrectionOnce false
            // this returns now + 5000; any other i returns the plain local time.
            currentTimeMillis += signedCorrection(reverseCorrectionOnce, s_factor) * 1000;
        }
        return currentTimeMillis;

    }

    public static long applyCorrection(boolean reverse, long millis) {

        int s_factor = 0;

        try {
            s_factor = CorrectionFactorStore.getCorrectionFactor(SdkPreferences.getInstance(APIProvider.getContext()));


        } catch (SDKNotInitializedException e) {
            // If preferences are unavailable the factor stays 0, and millis is returned unchanged.
            e.printStackTrace();
        }

        return millis + signedCorrection(reverse, s_factor)*1000;
    }

    public static void setServerTime(long sTimeInMillis) throws SDKNotInitializedException {
        // Integer division truncates toward zero, so a server 5,900 ms ahead stores 5.
        CorrectionFactorStore.setCorrectionFactor(SdkPreferences.getInstance(APIProvider.getContext()), new Long((sTimeInMillis - System.currentTimeMillis()) / 1000).intValue());
    }

    public static long getCorrectedTime(long time){
        // reverseCorrection starts true, so by default this subtracts the offset.
        return applyCorrection(reverseCorrection, time);
    }

    private static int signedCorrection(boolean toggleCorrection, int correction) {
        return toggleCorrection ? correction * -1: correction;

    }

}
