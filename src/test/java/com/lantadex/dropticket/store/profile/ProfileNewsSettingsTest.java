/*
 * Drives the profile tab's News and Other rows through the running app. It checks that a published
 * content card raises the News badge, that opening and closing News clears it, and that the
 * settings rows hand their pages and phone number to outside apps.
 */
package com.lantadex.dropticket.store.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braze.Braze;
import com.lantadex.dropticket.store.profile.news.NewsActivity;
import com.lantadex.dropticket.store.profile.settings.SettingsActivity;

import org.junit.Test;

import app.res.ViewIds;

/** Jobs 9 and 10: news with its unread badge, and settings. */
public class ProfileNewsSettingsTest extends ProfileTestBase {

    @Test
    public void newsShowsTheContentCardsAndClearsTheUnreadBadge() throws ReflectiveOperationException {
        // The card goes to the Braze instance of the screen on top; pull then refreshes the
        // profile list, which is what shows the badge.
        Braze.getInstance(app.top()).publishContentCard("Summer fares: 20% off carnets");
        pull();
        assertEquals(View.VISIBLE, newsBadge().getVisibility());

        row("News");
        assertEquals(NewsActivity.class, app.top().getClass());
        assertTrue(app.screen(), app.screen().contains("Summer fares: 20% off carnets"));
        // Finishing News and settling brings the profile tab back, which rebuilds its rows before
        // the badge is read again.
        app.top().finish();
        app.settle();
        assertEquals(View.GONE, newsBadge().getVisibility());
    }

    @Test
    public void settingsListTheirRowsAndOpenThem() {
        row("Other");
        assertEquals(SettingsActivity.class, app.top().getClass());
        row("FAQ");
        // app.outside collects the intents sent to other apps, so its last entry is the one the
        // tapped row just sent.
        assertEquals("http://help.localhost/faq", app.outside.get(app.outside.size() - 1).getDataString());
        row("Call us");
        assertEquals("tel:+39 06 0000000", app.outside.get(app.outside.size() - 1).getData().toString());
        // Only tapped: row throws when no view shows the text, so this fails if the version row is
        // missing.
        row("App version 1.0");
    }

    /**
     * Finds the profile list that is on screen through shown, because tabs hold several views with
     * one id. It then checks each direct child and returns the badge of the child whose label
     * reads exactly News, and throws when none does.
     */
    private View newsBadge() {
        View row = shown(app.top().getWindow().getDecorView(), ViewIds.profile_list);
        for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
            View child = ((ViewGroup) row).getChildAt(i);
            TextView label = child.findViewById(ViewIds.item_label);
            if (label != null && "News".contentEquals(label.getText())) return child.findViewById(ViewIds.item_badge);
        }
        throw new AssertionError("no News row");
    }
}
