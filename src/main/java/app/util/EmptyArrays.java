/*
 * Holds one shared zero-length Continuation array, returnable wherever an empty result is needed.
 */
package app.util;

import kotlin.coroutines.Continuation;

public abstract class EmptyArrays {
    public static final Continuation[] EMPTY = new Continuation[0];
}
