package app.res;

/**
 * Raw resource IDs.
 */
public abstract class AudioResources {
    /**
     * Not final, so it cannot be used as a switch case label.
     */
    public static int beep = 2131886080;
}
