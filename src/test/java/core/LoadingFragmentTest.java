/*
 * Checks that LoadingFragment passes each state it is given to its listener and reports the same
 * state through EmptyStateFragment's LoadState. The fragment is added and its view created before
 * the callbacks are set and the states change. The listener gives fixed answers for the
 * empty-state view and records each state change.
 */
package core;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.core.EmptyStateFragment;

@RunWith(RobolectricTestRunner.class)
public class LoadingFragmentTest {
    @Test
    public void loadingStatesReachTheListenerAndTheEmptyStateView() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LoadingFragment fragment = new LoadingFragment();
        // commitNow attaches the fragment at once and without a container, so createView can be
        // called directly afterwards.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "form").commitNow();
        fragment.createView();
        List<LoadingFragment.LoadingState> states = new ArrayList<>();
        // Only onStateChanged records anything; the other answers are fixed: visible container and
        // title, hidden subtitle, no image.
        fragment.setCallbacks(new LoadingFragment.LoadingStateListener() {
            @Override public int getContainerVisibility(LoadingFragment.LoadingState state) { return View.VISIBLE; }
            @Override public int getImageResource(LoadingFragment.LoadingState state) { return 0; }
            @Override public String getTitle() { return "No items"; }
            @Override public int getTitleVisibility() { return View.VISIBLE; }
            @Override public String getSubtitle() { return ""; }
            @Override public int getSubtitleVisibility() { return View.GONE; }
            @Override public void onRetry() { }
            @Override public String getLoadingText() { return "Loading"; }
            @Override public void onStateChanged(LoadingFragment.LoadingState state) { states.add(state); }
        });

        fragment.setState(LoadingFragment.LoadingState.LOADING);
        fragment.setState(LoadingFragment.LoadingState.LOADED);

        // The listener sees LOADING then LOADED in that order, and getState answers with the
        // matching LoadState value.
        assertEquals(List.of(LoadingFragment.LoadingState.LOADING, LoadingFragment.LoadingState.LOADED), states);
        assertEquals(EmptyStateFragment.LoadState.LOADED, fragment.getState());
    }
}
