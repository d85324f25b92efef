/*
 * Delivers a success flag together with one untyped accompanying value.
 */
package app.core;

public interface ResultCallback {
    void onResult(Boolean success, Object include);
}
