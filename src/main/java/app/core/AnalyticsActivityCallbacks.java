/*
 * Forwards every activity pause and resume to the Adjust SDK, after the base class callbacks have
 * run for that activity.
 */
package app.core;

import android.app.Activity;

import com.adjust.sdk.Adjust;

import lifecycle.BaseActivityLifecycleCallbacks;

public class AnalyticsActivityCallbacks extends BaseActivityLifecycleCallbacks {
    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);

        Adjust.onPause();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);

        Adjust.onResume();
    }
}
