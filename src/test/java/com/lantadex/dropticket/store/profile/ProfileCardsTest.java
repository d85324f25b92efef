/*
 * Tests two profile jobs: a saved payment card and promo cards. The card is saved through the
 * module's pay-action call with the keys a payment return carries. It is listed by circuit and
 * masked number, shown with expiry and type, and deleted. A promo card's type is picked from a
 * popup list and its code is checked, so a wrong code shows an error dialog. The card is then
 * edited and deleted from its detail menu. Both tests use the app driver and the helpers inherited
 * from ProfileTestBase.
 */
package com.lantadex.dropticket.store.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lantadex.dropticket.store.profile.cards.CreditCardDetailsActivity;
import com.lantadex.dropticket.store.profile.cards.CreditCardsActivity;
import com.lantadex.dropticket.store.profile.promocards.PromocardCreateActivity;
import com.lantadex.dropticket.store.profile.promocards.PromocardDetailActivity;
import com.lantadex.dropticket.store.profile.promocards.PromocardsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import app.res.ViewIds;

/** Jobs 5 and 6: saved payment cards and promo cards. */
public class ProfileCardsTest extends ProfileTestBase {

    @Test
    public void savedCardShowsCircuitNumberAndExpiryAndIsDeleted() {
        // the payment provider's return after a purchase saves the card
        HashMap<String, String> card = new HashMap<>();
        // The keys and values follow the fields of a payment provider's return; "maskedpan" is the
        // text the card list and rows show.
        card.put("walletid", "tok-1");
        card.put("maskedpan", "**** 4242");
        card.put("cardtype", "VISA");
        card.put("cardexpirydate", "12/30");
        dt().savePayAction(card);
        app.settle();

        row("Payment cards");
        assertTrue(app.screen(), app.screen().contains("VISA"));
        // Tapping the card's row opens its details, which show the expiry and the card type in the
        // toolbar subtitle.
        row("**** 4242");
        assertEquals(CreditCardDetailsActivity.class, app.top().getClass());
        assertEquals("12/30", text(ViewIds.preferred_payment_method_details_credit_card_expiration));
        assertEquals("VISA", text(ViewIds.preferred_payment_method_details_toolbar_subtitle));

        // Delete asks for confirmation in a dialog, then goes back to the card list without the
        // card.
        app.tap("Delete");
        inDialog("Delete");
        assertEquals(CreditCardsActivity.class, app.top().getClass());
        assertFalse(app.screen().contains("**** 4242"));
    }

    @Test
    public void promocardIsCreatedEditedAndDeletedAndARefusedCodeShowsItsError() throws ReflectiveOperationException {
        login("Maria", "Rossi");
        row("Discount cards");
        app.tap("Add card");
        assertEquals(PromocardCreateActivity.class, app.top().getClass());
        // Tapping the type selector opens a popup. Its content view may be the ListView itself or
        // a group with the ListView as its first child.
        app.tap(app.top().findViewById(ViewIds.input_form_select));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView types = (ListView) (popup instanceof ListView ? popup : ((ViewGroup) popup).getChildAt(0));
        // The first type in the list is the one later shown as "Youth card".
        app.tap(types.getChildAt(0));
        // "123" is refused, and the error dialog names the card type.
        typeCode("123");
        app.tap("Add card");
        assertTrue(dialogText(), dialogText().contains("invalid code for Youth card"));
        inDialog("OK");

        // The lowercase "y123456" is accepted and then listed as "Y123456".
        typeCode("y123456");
        app.tap("Add card");
        assertEquals(PromocardsActivity.class, app.top().getClass());
        assertTrue(app.screen(), app.screen().contains("Y123456"));

        row("Youth card");
        assertEquals(PromocardDetailActivity.class, app.top().getClass());
        // The menu item with id 100002 leads to editing, where Save stores the new code and
        // returns to the list.
        app.tapMenu(100002);
        typeCode("Y654321");
        app.tap("Save");
        assertEquals(PromocardsActivity.class, app.top().getClass());
        // After the create-edit round trip, exactly one promocard listener remains registered.
        assertEquals(1, listeners("promocardListeners"));
        assertTrue(app.screen(), app.screen().contains("Y654321"));
        row("Youth card");
        // The menu item with id 100003 deletes the card once the dialog is confirmed.
        app.tapMenu(100003);
        inDialog("Confirm");
        assertEquals(PromocardsActivity.class, app.top().getClass());
        assertFalse(app.screen().contains("Y654321"));
    }

    private String text(int id) {
        // Needs the id to belong to a TextView on the top activity.
        return ((TextView) app.top().findViewById(id)).getText().toString();
    }

    private void typeCode(String code) {
        ((TextView) app.top().findViewById(ViewIds.input_form_edit)).setText(code);
    }
}
