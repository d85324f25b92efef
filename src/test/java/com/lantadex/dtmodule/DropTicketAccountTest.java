/*
 * Tests the account features of DropTicket: saved payment cards, promocards, DropPay connections
 * with their subscriptions, DropPay purchase authorisation and the DropCard reward mission. Each
 * test registers recording listeners, calls a DropTicket method, then reads the last arguments its
 * callback heard, where index 0 is the error view and index 1 the result. Calls that need an
 * account run after login(), and state built earlier in a test, such as a connection or a saved
 * card, shapes the answers to later calls.
 */
package com.lantadex.dtmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;

public class DropTicketAccountTest extends DTTestBase {

    /**
     * Builds the map savePayAction takes; the test below expects cardtype to come back as the
     * saved action and maskedpan at the start of its details.
     */
    private HashMap<String, String> card() {
        HashMap<String, String> card = new HashMap<>();
        card.put("walletid", "tok-1");
        card.put("maskedpan", "**** 4242");
        card.put("cardtype", "VISA");
        card.put("cardexpirydate", "12/30");
        return card;
    }

    @Test
    public void savedCardsAreListedAndDeleted() {
        dt.registerSavedPayActionListener(listener(DropTicket.SavedPayActionListener.class));
        dt.savePayAction(card());
        assertEquals(DTErrorDataView.OK, code(last("onSavePayAction")[0]));
        dt.getSavedPayActions();
        DTActionDataView saved = (DTActionDataView) ((List<?>) last("onGetSavedPayActions")[1]).get(0);
        assertEquals("VISA", saved.getAction());
        assertTrue(saved.getDetails().startsWith("**** 4242"));

        // Deleting the same identifier twice gives OK first and DT_ERROR_SERVER_NOT_FOUND second,
        // so the first delete really removed the card.
        dt.deleteSavedPayAction(saved.getIdentifier());
        assertEquals(DTErrorDataView.OK, code(last("onDeleteSavedPayAction")[0]));
        dt.deleteSavedPayAction(saved.getIdentifier());
        assertEquals(DTErrorDataView.DT_ERROR_SERVER_NOT_FOUND, code(last("onDeleteSavedPayAction")[0]));
    }

    @Test
    public void promocardCodeMustFitItsType() {
        dt.registerPromocardListener(listener(DropTicket.PromocardListener.class));
        dt.getPromotypes();
        DTPromotypeDataView youth = (DTPromotypeDataView) ((List<?>) last("onGetPromotypes")[1]).get(0);
        // "123" does not fit the youth type, while "y123456" is accepted and returned as
        // "Y123456".
        dt.createPromocard(youth.getIdentifier(), "123");
        assertEquals(DTErrorDataView.DT_ERROR_PROMOCARD_NOT_VALID, code(last("onCreatePromocard")[0]));

        dt.createPromocard(youth.getIdentifier(), "y123456");
        DTPromocardDataView card = (DTPromocardDataView) last("onCreatePromocard")[1];
        assertEquals("Y123456", card.getCode());
        assertTrue(card.isActive());
        // The expiration date is in epoch seconds and must lie more than 364 days ahead: 364 *
        // 86400 = 31,449,600 seconds past now.
        assertTrue(card.getExpirationDate() > System.currentTimeMillis() / 1000 + 364 * 86400L);
        // Creating the already stored code again fails with DT_ERROR_PROMOCARD_NOT_CREATED instead
        // of making a second card.
        dt.createPromocard(youth.getIdentifier(), "Y123456");
        assertEquals(DTErrorDataView.DT_ERROR_PROMOCARD_NOT_CREATED, code(last("onCreatePromocard")[0]));

        // Moving the card to the SENIOR type also changes its name to "Senior card".
        dt.updatePromocard(card.getIdentifier(), "SENIOR", "S000001");
        assertEquals("Senior card", ((DTPromocardDataView) last("onUpdatePromocard")[1]).getName());
        // Only one card is listed, since the duplicate attempt above made none.
        dt.getPromocards(0);
        assertEquals(1, ((List<?>) last("onGetPromocards")[1]).size());
        dt.deletePromocard(card.getIdentifier());
        dt.getPromocard(card.getIdentifier());
        assertEquals(DTErrorDataView.DT_ERROR_PROMOCARD_NOT_FOUND, code(last("onGetPromocard")[0]));
    }

    @Test
    public void dropPayConnectionNeedsLoginAndCarriesSubscriptions() {
        dt.registerConnectListener(listener(DropTicket.ConnectListener.class));
        dt.registerSubscriptionListener(listener(DropTicket.SubscriptionListener.class));
        // Before login, creating a connection fails with DT_ERROR_NOT_AUTHORIZED.
        dt.createDPConnect();
        assertEquals(DTErrorDataView.DT_ERROR_NOT_AUTHORIZED, code(last("onCreateConnect")[0]));

        login();
        // The wizard status moves from LOGGED to ACCOUNT_CONFIRMED once a connection exists.
        dt.getDPConnectStatus();
        assertEquals("LOGGED", ((DTStringDataView) last("onGetWizardStatus")[1]).getValue());
        dt.createDPConnect();
        DTConnectDataView connect = (DTConnectDataView) last("onCreateConnect")[1];
        assertEquals(DTConnectDataView.DTConnectStatus.READY, connect.getStatus());
        dt.getDPConnectStatus();
        assertEquals("ACCOUNT_CONFIRMED", ((DTStringDataView) last("onGetWizardStatus")[1]).getValue());
        // The update answers through onGetConnect, and the new label comes back as the
        // connection's details.
        dt.updateDPConnect(connect.getIdentifier(), "My account");
        assertEquals("My account", ((DTConnectDataView) last("onGetConnect")[1]).getDetails());

        // A MONTHLY subscription starts as waiting with price 3500, while the unknown service
        // "NOPE" gives DT_ERROR_SERVICE_NOT_FOUND.
        dt.createSubscription("MONTHLY", connect.getIdentifier());
        DTSubscriptionDataView subscription = (DTSubscriptionDataView) last("onCreateSubscription")[1];
        assertEquals(DTSubscriptionDataView.STATUS_WAITING, subscription.getStatus());
        assertEquals(3500, subscription.getPrice());
        dt.createSubscription("NOPE", connect.getIdentifier());
        assertEquals(DTErrorDataView.DT_ERROR_SERVICE_NOT_FOUND, code(last("onCreateSubscription")[0]));

        // Deleting the connection marks its subscription as failed, and listing connections then
        // yields null rather than an empty list.
        dt.deleteDPConnect(connect.getIdentifier());
        assertEquals(DTErrorDataView.OK, code(last("onDeleteConnect")[0]));
        dt.getSubscription(subscription.getIdentifier());
        assertEquals(DTSubscriptionDataView.STATUS_FAILURE, ((DTSubscriptionDataView) last("onGetSubscription")[1]).getStatus());
        dt.getDPConnects();
        assertNull(last("onGetConnects")[1]);
    }

    @Test
    public void dropPayPurchaseIsNotAuthorised() {
        dt.registerConnectListener(listener(DropTicket.ConnectListener.class));
        // Without login or a connection, authorising a purchase reports
        // DT_ERROR_TRANSACTION_NOT_BILLED.
        dt.authorizeDPConnectPurchase("http://localhost/pay", "token");
        assertEquals(DTErrorDataView.DT_ERROR_TRANSACTION_NOT_BILLED, code(last("onAuthorizeConnect")[0]));
    }

    @Test
    public void rewardIsClaimedAfterEveryStep() {
        DropTicket.RewardListener rewards = listener(DropTicket.RewardListener.class);
        dt.registerRewardListener(rewards);
        dt.registerConnectListener(listener(DropTicket.ConnectListener.class));
        dt.registerSavedPayActionListener(listener(DropTicket.SavedPayActionListener.class));
        // Claiming before any step is done is answered through onGetRewardMission with
        // DT_ERROR_INVALID_PARAMS.
        dt.completeDropCardReward("DROPPAY_CARDS");
        assertEquals(DTErrorDataView.DT_ERROR_INVALID_PARAMS, code(last("onGetRewardMission")[0]));

        // Login, a DropPay connection and a saved card make the mission READY, with its third
        // checkpoint (index 2) DONE; claiming then turns the mission DONE.
        login();
        dt.createDPConnect();
        dt.savePayAction(card());
        dt.getDropCardReward();
        DTRewardMissionDataView mission = (DTRewardMissionDataView) last("onGetRewardMission")[1];
        assertEquals(DTRewardMissionDataView.DTRewardMissionStatus.READY, mission.getStatus());
        assertEquals(DTRewardStepDataView.DTRewardStepStatus.DONE, mission.getCheckpoints().get(2).getStatus());

        dt.completeDropCardReward("DROPPAY_CARDS");
        assertEquals(DTRewardMissionDataView.DTRewardMissionStatus.DONE, ((DTRewardMissionDataView) last("onGetRewardMission")[1]).getStatus());
    }
}
