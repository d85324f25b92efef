package com.lantadex.dtmodule;

import android.content.Context;

/**
 * Holds the Context Object used by classes of the module that need it
 * (for example: accessing shared preferences container, resources etc).
 *
 * Initialize it by setContext method.
 */

public class DTContextResolver {

    /**
     * Context Object.
     */
    private static Context context;
    
    /**
     * Returns null until setContext runs. Most DTDevice methods use it without a null check.
     */
    public static Context getContext() { return context; }
    static void setContext(Context context) { DTContextResolver.context = context; }


}
