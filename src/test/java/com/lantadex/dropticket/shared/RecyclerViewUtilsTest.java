/*
 * Tests the scroll listener that slides a top bar and a bottom bar out of view when the list
 * scrolls down and back when it scrolls up.
 */
package com.lantadex.dropticket.shared;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RecyclerViewUtilsTest {
    @Test
    public void scrollingDownHidesTheBarsAndScrollingUpBringsThemBack() {
        View top = new View(RuntimeEnvironment.getApplication());
        View bottom = new View(RuntimeEnvironment.getApplication());
        // The layout gives the bars heights of 56 and 48, and those are the distances they travel.
        top.layout(0, 0, 100, 56);
        bottom.layout(0, 0, 100, 48);
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        RecyclerViewUtils.ShowHideToolbarOnScrollingListener listener = new RecyclerViewUtils.ShowHideToolbarOnScrollingListener(top, bottom);

        // A downward scroll of dy 12 moves the top bar up by its height (-56) and the bottom bar
        // down by its height (48).
        listener.onScrolled(list, 0, 12);
        // Idling the main looper for 1 s lets the animations run to their end values.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(-56f, top.getTranslationY(), 0.01);
        assertEquals(48f, bottom.getTranslationY(), 0.01);

        // An upward scroll of only dy -3 is enough to bring both bars back to 0.
        listener.onScrolled(list, 0, -3);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0f, top.getTranslationY(), 0.01);
        assertEquals(0f, bottom.getTranslationY(), 0.01);
    }
}
