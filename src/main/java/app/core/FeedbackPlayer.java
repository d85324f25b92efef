/*
 * Gives short user feedback: a beep loaded once from an app audio resource, and a fixed-length
 * vibration. The constructor gets both from the activity. playBeep and vibrate do nothing once
 * release has cleared them, and release frees the MediaPlayer when the owner is done with it.
 */
package app.core;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Vibrator;

import app.res.AudioResources;

public class FeedbackPlayer
{
    private MediaPlayer beepPlayer;
    private Vibrator vibrator;
    
    public FeedbackPlayer(final Activity activity) {
        this.vibrator = (Vibrator)activity.getSystemService("vibrator");
        // MediaPlayer.create returns null when the sound cannot be prepared, which is why playBeep
        // and release both check for null.
        this.beepPlayer = MediaPlayer.create(activity, AudioResources.beep);
    }
    
    public void release() {
        this.vibrator = null;
        final MediaPlayer beepPlayer = this.beepPlayer;
        if (beepPlayer != null) {
            beepPlayer.stop();
            this.beepPlayer.release();
        }
        this.beepPlayer = null;
    }
    
    public void playBeep() {
        final MediaPlayer beepPlayer = this.beepPlayer;
        if (beepPlayer == null) {
            return;
        }
        if (beepPlayer.isPlaying()) {
            // rewind instead of stop(): a stopped player cannot be started again without prepare()
            this.beepPlayer.pause();
            this.beepPlayer.seekTo(0);
        }
        this.beepPlayer.start();
    }
    
    public void vibrate() {
        final Vibrator vibrator = this.vibrator;
        if (vibrator != null) {
            // The argument is in milliseconds.
            vibrator.vibrate(200L);
        }
    }
}
