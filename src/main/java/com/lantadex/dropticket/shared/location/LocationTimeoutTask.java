package com.lantadex.dropticket.shared.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

/**
 * Fires on the Timer's own thread once the scheduled delay has passed.
 */
class LocationTimeoutTask extends TimerTask
{
    LocationHelper helper;
    Context context;

    /**
     * @param helper LocationHelper instance that started this task
     * @param context Current Context
     */
    LocationTimeoutTask(LocationHelper helper, Context context)
    {
        super();
        this.helper = helper;
        this.context = context;
    }

    /**
     * Runs the task and notifies LocationHelper after the given amount of time
     * has passed since creating the task.
     */
    @Override
    public void run()
    {
        // Hands off to the main looper so listener callbacks and helper state are touched on the
        // main thread, not on the timer thread.
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new TimeoutRunnable(this));
    }
}
