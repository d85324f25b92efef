/*
 * Stores a server-time correction factor and an on/off flag in SdkPreferences, under keys built
 * with SecurityHelper.sha1Hex. reset writes a factor of 0 and turns the flag off.
 * setCorrectionFactor and enable each write one of the two values on its own. getCorrectionFactor
 * returns the stored factor only while the flag is on.
 */
package modules.serverTimeCorrectionModule.ServerTimeCorrectionData;

import app.security.SecurityHelper;
import app.support.SdkPreferences;

public class CorrectionFactorStore {

    private static class Keys {
        private static final String FACTOR_KEY = SecurityHelper.sha1Hex("correction_factor");
        private static final String STATE_KEY = SecurityHelper.sha1Hex("correction_factor_state");
    }

    public static void reset(SdkPreferences prefs) {
        prefs.writeInt(Keys.FACTOR_KEY, 0);
        prefs.writeBoolean(Keys.STATE_KEY, false);
    }

    public static void setCorrectionFactor(SdkPreferences prefs, int value) {
        prefs.writeInt(Keys.FACTOR_KEY, value);
    }

    public static void enable(SdkPreferences prefs) {
        prefs.writeBoolean(Keys.STATE_KEY, true);
    }

    public static int getCorrectionFactor(SdkPreferences prefs) {
        // A missing flag defaults to true, so a factor written before any reset or enable is
        // returned; after reset the result is 0 until enable is called.
        boolean state = prefs.readBoolean(Keys.STATE_KEY, true);
        return  state ? prefs.readInt(Keys.FACTOR_KEY, 0) : 0;
    }
}
