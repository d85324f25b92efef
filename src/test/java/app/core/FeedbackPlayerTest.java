/*
 * Plays the beep through a FeedbackPlayer built on a fully set-up Robolectric activity. It then
 * reads the player's private beepPlayer field and checks that the shadow MediaPlayer reached
 * STARTED.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class FeedbackPlayerTest {
    @Test
    public void playBeepStartsTheBeepSound() throws Exception {
        // The host decodes no audio: give every source a 100 ms length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        FeedbackPlayer player = new FeedbackPlayer(Robolectric.buildActivity(Activity.class).setup().get());
        player.playBeep();
        // Reflection is needed because beepPlayer is private; renaming that field makes this line
        // throw NoSuchFieldException.
        Field field = FeedbackPlayer.class.getDeclaredField("beepPlayer");
        field.setAccessible(true);
        MediaPlayer beep = (MediaPlayer) field.get(player);
        assertEquals(ShadowMediaPlayer.State.STARTED, Shadows.shadowOf(beep).getState());
    }
}
