/*
 * Follows the Rewards mission from a signed-out user to a claimed free ride: login with profile
 * completion, the connect step and a saved card, asserting on the screen after each step.
 */
package com.lantadex.dropticket.store.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lantadex.dropticket.store.StoreActivity;
import com.lantadex.dropticket.store.profile.rewards.RewardsWizardActivity;

import org.junit.Test;

import java.util.HashMap;

import app.res.ViewIds;

/** Job 8: the rewards mission, its steps and their actions. */
public class ProfileRewardsTest extends ProfileTestBase {

    @Test
    public void missionStepsLeadToTheReward() {
        row("Rewards");
        assertEquals(RewardsWizardActivity.class, app.top().getClass());
        assertTrue(app.screen(), app.screen().contains("Complete the steps and get a free ride"));
        // Log in opens the sign-in page outside; signIn plays back the app link it returns, and
        // Save completes the draft profile, landing on the store.
        press("Log in");
        signIn();
        type(ViewIds.profile_edit_name, "Maria");
        type(ViewIds.profile_edit_surname, "Rossi");
        app.tap("Save");
        assertEquals(StoreActivity.class, app.top().getClass());

        row("Rewards");
        press("Connect");
        // Connect only sends its page outside; the connection and card are then made straight on
        // DropTicket, as another app would.
        assertEquals("http://localhost/droppay/connect", app.outside.get(app.outside.size() - 1).getDataString());
        // the account connected and a card saved elsewhere: the mission offers the reward
        dt().createDPConnect();
        HashMap<String, String> card = new HashMap<>();
        card.put("walletid", "tok-1");
        card.put("maskedpan", "**** 4242");
        dt().savePayAction(card);
        // Closing and reopening Rewards makes the mission read the new connection and card.
        app.top().finish();
        app.settle();
        row("Rewards");
        press("Claim");
        // Once claimed, the screen has no Claim step button left and shows the reward.
        assertFalse(app.screen(), app.screen().contains("step_button: Claim"));
        assertTrue(app.screen().contains("Free ride"));
    }
}
