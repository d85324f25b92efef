/*
 * Adapts EmptyStateFragment to its own LoadingState enum and LoadingStateListener interface.
 * setState and setCallbacks translate each value or callback into the parent's LoadState and
 * EmptyStateCallbacks and pass it on. Conversion in both directions goes by constant name, so the
 * two enums must keep the same names.
 */
package core;

import app.core.EmptyStateFragment;

/**
 * The empty/loading state fragment under the names the form screens use: LoadingState for
 * EmptyStateFragment.LoadState and LoadingStateListener for its callbacks.
 */
public class LoadingFragment extends EmptyStateFragment {

    /**
     * Each name must match a LoadState constant, since valueOf by name converts both ways; a
     * renamed constant on either side throws IllegalArgumentException at its first conversion.
     */
    public enum LoadingState {
        NOT_LOADED,
        LOADING,
        LOADED
    }

    public interface LoadingStateListener {
        int getContainerVisibility(LoadingState state);
        int getImageResource(LoadingState state);
        String getTitle();
        int getTitleVisibility();
        String getSubtitle();
        int getSubtitleVisibility();
        void onRetry();
        String getLoadingText();
        void onStateChanged(LoadingState state);
    }

    /**
     * Maps a parent state by its name, so LoadState.LOADING becomes LoadingState.LOADING.
     */
    private static LoadingState toLoadingState(LoadState state) {
        return LoadingState.valueOf(state.name());
    }

    /**
     * Whether the fragment used up a Back press itself; it does not, so the activity goes back.
     */
    public boolean handleBackPressed() {
        return false;
    }

    public void setState(LoadingState state) {
        setState(LoadState.valueOf(state.name()));
    }

    public void setCallbacks(LoadingStateListener listener) {
        // A null listener is handed on as null callbacks; otherwise each parent callback forwards
        // to the listener, converting any state argument by name first.
        setCallbacks(listener == null ? null : new EmptyStateCallbacks() {
            @Override
            public int getContainerVisibility(LoadState type) {
                return listener.getContainerVisibility(toLoadingState(type));
            }

            @Override
            public int getImageResource(LoadState type) {
                return listener.getImageResource(toLoadingState(type));
            }

            @Override
            public String getTitle() {
                return listener.getTitle();
            }

            @Override
            public int getTitleVisibility() {
                return listener.getTitleVisibility();
            }

            @Override
            public String getSubtitle() {
                return listener.getSubtitle();
            }

            @Override
            public int getSubtitleVisibility() {
                return listener.getSubtitleVisibility();
            }

            @Override
            public void onRetry() {
                listener.onRetry();
            }

            @Override
            public String getLoadingText() {
                return listener.getLoadingText();
            }

            @Override
            public void onStateChanged(LoadState type) {
                listener.onStateChanged(toLoadingState(type));
            }
        });
    }
}
