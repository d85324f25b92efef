package app.util;

import kotlinx.coroutines.internal.Symbol;

// Marker values that stand in for a missing or not yet set value.
public abstract class Sentinels {

    /**
     * Each marker is one shared instance, so a value can be tested against it with ==.
     */
    public static final Symbol NULL_MARKER = new Symbol("NULL");

    public static final Symbol UNINITIALIZED_MARKER = new Symbol("UNINITIALIZED");

    public static final Symbol DONE_MARKER = new Symbol("DONE");
}
