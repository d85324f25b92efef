/*
 * Serves as its own MenuHost. Each provider's lifecycle observer adds it to or drops it from the
 * shared providers list as its owner crosses the given state. Every such change invalidates the
 * options menu, so onCreateOptionsMenu rebuilds it from the current providers.
 */
package com.lantadex.dropticket.store.profile.rewards;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.view.MenuHost;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.lantadex.dropticket.shared.DTActivity;

import app.res.LayoutRes;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts RewardsWizardFragment, which sets its own toolbar and adds its menu items through
 * MenuHost: a provider's items show while its owner is at least in the given state.
 */
public class RewardsWizardActivity extends DTActivity implements MenuHost {

    /**
     * Registration order is the order in which menus are built and item clicks are offered; the
     * contains check keeps each provider once.
     */
    private final List<MenuProvider> providers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_rewards);
    }

    @Override
    public void addMenuProvider(MenuProvider provider, LifecycleOwner owner, Lifecycle.State state) {
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            // upTo(state) is the event that raises the owner into the state, e.g. ON_START for
            // STARTED; downFrom(state) is the event leaving it, ON_STOP for STARTED.
            if (event == Lifecycle.Event.upTo(state)) {
                if (!providers.contains(provider)) providers.add(provider);
            } else if (event == Lifecycle.Event.downFrom(state) || event == Lifecycle.Event.ON_DESTROY) {
                providers.remove(provider);
            } else {
                // Other events change nothing, so the menu is not invalidated for them.
                return;
            }
            invalidateOptionsMenu();
        });
    }

    @Override
    public void removeMenuProvider(MenuProvider provider) {
        providers.remove(provider);
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        for (MenuProvider provider : providers) provider.onCreateMenu(menu, getMenuInflater());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        for (MenuProvider provider : providers) {
            // The first provider that claims the item stops the loop; unclaimed items fall through
            // to the default handling.
            if (provider.onMenuItemSelected(item)) return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
