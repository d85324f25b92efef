/*
 * Tests the payment dialog activity's actions on the stored "preferred_payment_method_save"
 * preference: BUTTON flips it and INFO leaves it unchanged.
 */
package com.lantadex.dropticket.shared;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.UiUtils;

@RunWith(RobolectricTestRunner.class)
public class DTPaymentDialogActivityTest {

    /**
     * Each call builds a new activity for the action and runs setup, which takes it through
     * create, start and resume. The preference is the only state shared between calls.
     */
    private static void press(String action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DTPaymentDialogActivity.class).setAction(action);
        Robolectric.buildActivity(DTPaymentDialogActivity.class, intent).setup();
    }

    @Test
    public void theToolbarButtonTurnsSavingThePaymentMethodOffAndOn() {
        // Saving is on until the user turns it off.
        press("BUTTON");
        assertEquals(Boolean.FALSE, UiUtils.getAppPreference("preferred_payment_method_save"));
        // INFO leaves the preference as it was.
        press("INFO");
        assertEquals(Boolean.FALSE, UiUtils.getAppPreference("preferred_payment_method_save"));
        // A second BUTTON sets it back to TRUE.
        press("BUTTON");
        assertEquals(Boolean.TRUE, UiUtils.getAppPreference("preferred_payment_method_save"));
    }
}
