package androidx.core.view;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

/**
 * Stand-in for androidx.core's MenuHost (core 1.7+, implemented by activity 1.4+), which the build
 * can't link: aapt v1 keeps core at 1.6.0. Only the members callers use; the host activity
 * implements it.
 */
public interface MenuHost {
    void addMenuProvider(MenuProvider provider, LifecycleOwner owner, Lifecycle.State state);

    void removeMenuProvider(MenuProvider provider);
}
