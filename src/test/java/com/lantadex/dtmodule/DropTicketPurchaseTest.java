/*
 * Covers purchases on DropTicket. createTransaction prices a bundle, updateTransaction applies
 * quantity and coupon, and closeTransaction picks the pay channel. commitPaymentAction then asks
 * for the result, and a ticket comes through onImportTicketBundle only once
 * ShadowDropTicketJNIWrapper.markPaid has marked the transaction paid. The transaction and
 * passbook listeners are registered before every test, and buy wraps the create-then-close
 * sequence that several tests share.
 */
package com.lantadex.dtmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

public class DropTicketPurchaseTest extends DTTestBase {

    @Before
    public void listenTransactions() {
        dt.registerTransactionListener(listener(DropTicket.TransactionListener.class));
        dt.registerPassbookListener(passbook);
    }

    /**
     * Builds a one-pair map, used here for params, coupons, channels and context.
     */
    private static HashMap<String, String> map(String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /** Creates and closes a transaction as the payment screen does, paying by web page. */
    private DTTransactionDataView buy(String bundle, HashMap<String, String> context) {
        // onCreateTransaction's second argument supplies the identifier that closeTransaction and
        // later commits are keyed on.
        dt.createTransaction(bundle, context);
        DTTransactionDataView created = (DTTransactionDataView) last("onCreateTransaction")[1];
        dt.closeTransaction(created.getIdentifier(), map("channel", "web"), null, null, null, null);
        return (DTTransactionDataView) last("onCloseTransaction")[1];
    }

    @Test
    public void paidPurchaseLandsInWallet() {
        dt.createTransaction("URBAN", null);
        DTTransactionDataView transaction = (DTTransactionDataView) last("onCreateTransaction")[1];
        // One URBAN ticket costs 170, and four pay channels are offered.
        assertEquals(170, transaction.getPrice());
        assertEquals(4, transaction.getPayChannels().size());

        // Quantity 2 with coupon welcome10 gives 2 × 170 = 340, less ten percent, 306; the coupon
        // code is kept upper-cased.
        dt.updateTransaction(transaction.getIdentifier(), map("quantity", "2"), map("coupon", "welcome10"), null, null);
        transaction = (DTTransactionDataView) last("onUpdateTransaction")[1];
        assertEquals(306, transaction.getPrice());
        assertEquals("WELCOME10", transaction.getParams().get(DTTransactionDataView.PAR_COUPON_CODE));

        dt.closeTransaction(transaction.getIdentifier(), map("channel", "web"), null, null, null, null);
        transaction = (DTTransactionDataView) last("onCloseTransaction")[1];
        // Closing with the web channel leaves the transaction waiting, with an action that ends in
        // its own identifier.
        assertEquals(DTTransactionDataView.TxStatus.WAITING, transaction.getStatus());
        assertEquals("web", transaction.getPaymentChannel().getAction());
        assertTrue(transaction.getAction().endsWith(transaction.getIdentifier()));

        // the provider has not confirmed: nothing is issued, the import keeps polling
        dt.commitPaymentAction("web", "URBAN", transaction.getIdentifier(), null, null);
        idle();
        assertTrue(all("onImportTicketBundle").isEmpty());
        // Once the transaction is marked paid, advancing the main looper by 15 seconds lets the
        // polling import deliver a purchased ticket.
        ShadowDropTicketJNIWrapper.markPaid(transaction.getIdentifier());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        DTTicketDataView ticket = (DTTicketDataView) last("onImportTicketBundle")[1];
        assertTrue(ticket.isPurchased());

        // The wallet then lists two bundles, and the transaction result reads done.
        dt.getTicketBundles(true);
        assertEquals(2, ((List<?>) last("onGetTicketBundles")[1]).size());
        dt.getTransactionResult(transaction.getIdentifier());
        assertEquals(DTTransactionDataView.TxStatus.DONE, ((DTTransactionDataView) last("onGetTransactionResult")[1]).getStatus());
    }

    @Test
    public void transactionRules() {
        // An unknown bundle fails with bundle-not-found. For MONTHLY a quantity change, a coupon
        // and a close without params each fail with transaction invalid-request.
        dt.createTransaction("NOPE", null);
        assertEquals(DTErrorDataView.DT_ERROR_BUNDLE_NOT_FOUND, code(last("onCreateTransaction")[0]));
        dt.createTransaction("MONTHLY", null);
        String id = ((DTTransactionDataView) last("onCreateTransaction")[1]).getIdentifier();
        dt.updateTransaction(id, map("quantity", "2"), null, null, null);
        assertEquals(DTErrorDataView.DT_ERROR_TRANSACTION_INVALID_REQUEST, code(last("onUpdateTransaction")[0]));
        dt.updateTransaction(id, null, map("coupon", "FREE"), null, null);
        assertEquals(DTErrorDataView.DT_ERROR_TRANSACTION_INVALID_REQUEST, code(last("onUpdateTransaction")[0]));
        dt.closeTransaction(id, null, null, null, null, null);
        assertEquals(DTErrorDataView.DT_ERROR_TRANSACTION_INVALID_REQUEST, code(last("onCloseTransaction")[0]));

        // A MONTHLY purchase committed without being marked paid ends in payment error.
        DTTransactionDataView closed = buy("MONTHLY", null);
        dt.commitPaymentAction("web", "MONTHLY", closed.getIdentifier(), null, null);
        idle();
        dt.getTransactionResult(closed.getIdentifier());
        assertEquals(DTTransactionDataView.TxStatus.PAYMENT_ERROR, ((DTTransactionDataView) last("onGetTransactionResult")[1]).getStatus());
    }

    @Test
    public void paidPendingTransactionIsImportedAtSessionStart() {
        DTTransactionDataView transaction = buy("CARNET10", null);
        ShadowDropTicketJNIWrapper.markPaid(transaction.getIdentifier());
        // Starting a session again imports a transaction that was paid while pending and delivers
        // its ticket.
        dt.startSession(RuntimeEnvironment.getApplication(), "key", "secret");
        assertEquals("Carnet 10 rides", ((DTTicketDataView) last("onImportTicketBundle")[1]).getName());
    }

    @Test
    public void rechargeAddsCreditToTicket() {
        DTTicketDataView parking = importCode("PARK-9");
        // With rechargingTicketId in the context, the PARK purchase adds credit to the existing
        // ticket, so the imported ticket keeps its identifier and shows 20 of credit.
        DTTransactionDataView transaction = buy("PARK", map("rechargingTicketId", parking.getIdentifier()));
        ShadowDropTicketJNIWrapper.markPaid(transaction.getIdentifier());
        dt.commitPaymentAction("web", "PARK", transaction.getIdentifier(), null, null);
        DTTicketDataView recharged = (DTTicketDataView) last("onImportTicketBundle")[1];
        assertEquals(parking.getIdentifier(), recharged.getIdentifier());
        assertEquals(20f, recharged.getAvailableCredit(), 0.001f);
    }
}
