/*
 * Checks the subscriptions screens on two subscriptions made on one connection. The monthly detail
 * shows its price, and disabling it from the menu returns to a list without it. After the
 * connection is deleted, activating the carnet is refused with the error in a dialog.
 */
package com.lantadex.dropticket.store.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lantadex.dropticket.store.profile.subscriptions.SubscriptionDetailActivity;
import com.lantadex.dropticket.store.profile.subscriptions.SubscriptionsActivity;

import org.junit.Test;

/** Job 7: subscriptions renewed through a DropPay connection. */
public class ProfileSubscriptionsTest extends ProfileTestBase {

    @Test
    public void subscriptionIsShownRetriedWhenFailedAndDisabled() throws ReflectiveOperationException {
        login("Maria", "Rossi");
        String connection = connectDropPay();
        dt().createSubscription("MONTHLY", connection);
        dt().createSubscription("CARNET10", connection);
        // Settling lets the creation results reach the app before the list is opened.
        app.settle();

        row("Subscriptions");
        assertEquals(SubscriptionsActivity.class, app.top().getClass());
        row("Monthly pass");
        assertEquals(SubscriptionDetailActivity.class, app.top().getClass());
        assertTrue(app.screen(), app.screen().contains("35.00€"));
        app.tapMenu(100003);
        inDialog("Disable");
        assertEquals(SubscriptionsActivity.class, app.top().getClass());
        // listeners reads DropTicket's private subscriptionListeners list; one entry left shows
        // the closed detail screen's listener went with it.
        assertEquals(1, listeners("subscriptionListeners"));
        assertFalse(app.screen().contains("Monthly pass"));

        // without its connection the renewal fails, and a retry is refused
        dt().deleteDPConnect(connection);
        // The list is refreshed after the deletion so the carnet row is read again.
        pull();
        row("Carnet 10 rides");
        app.tapMenu(100002);
        inDialog("Activate");
        // dialogText joins every non-empty text of the latest dialog, one per line, so the message
        // is found whichever view holds it.
        assertTrue(dialogText(), dialogText().contains("connection not found"));
    }
}
