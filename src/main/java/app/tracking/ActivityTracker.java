package app.tracking;

import app.core.AnalyticsActivityCallbacks;

/**
 * The session callbacks as one shared instance, for activities that report their own pause and
 * resume.
 */
public class ActivityTracker extends AnalyticsActivityCallbacks {
    private static ActivityTracker instance;

    public static synchronized ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }
}
