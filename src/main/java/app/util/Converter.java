/*
 * Subclasses pair a test, accepts, with convert, which yields a Continuation array for the object.
 */
package app.util;

import kotlin.coroutines.Continuation;

public abstract class Converter {

    public abstract boolean accepts(Object object);

    public abstract Continuation[] convert(Object object);
}
