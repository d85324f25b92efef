/*
 * Posted to the main looper on timeout; reports failure to pending listeners and stops updates.
 */
package com.lantadex.dropticket.shared.location;

class TimeoutRunnable implements Runnable
{
    LocationTimeoutTask task;

    TimeoutRunnable(LocationTimeoutTask task)
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        this.task.helper.notifyFailure(this.task.context);
    }
}
