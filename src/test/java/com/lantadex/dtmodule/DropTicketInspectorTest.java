/*
 * Drives DropTicketInspector, the inspector-side singleton. Before each test it starts a session
 * and registers the user and inspector listeners. The tests then log in, check a ticket code,
 * check a ticket in and log out, or change a password. Each result arrives through a callback such
 * as onLogin, onCheck or onChangePassword, whose first argument carries the error code.
 */
package com.lantadex.dtmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class DropTicketInspectorTest extends DTTestBase {

    private final Context context = RuntimeEnvironment.getApplication();
    private DropTicketInspector inspector;

    @Before
    public void startInspector() {
        // getInstance hands back the shared inspector, so startSession and the listener
        // registration run again before each test.
        inspector = DropTicketInspector.getInstance();
        inspector.startSession(context);
        inspector.registerUserListener(listener(DropTicketInspector.UserListener.class));
        inspector.registerInspectorListener(listener(DropTicketInspector.InspectorListener.class));
    }

    @Test
    public void inspectorChecksAndValidatesPassengerTicket() {
        DTTicketDataView ticket = importCode("URBAN-0100");
        inspector.login(context, "inspector1", "wrong");
        assertEquals(DTErrorDataView.DT_ERROR_USER_PASSWORD_NOT_MATCH, code(last("onLogin")[0]));
        inspector.login(context, "inspector1", "Check2024");
        assertEquals("CT", ((DTInspectorUserDataView) last("onLogin")[1]).getCompany());
        assertEquals("inspector1", inspector.getUser(context).getUsername());

        // Checking a code held in the wallet returns a list whose first ticket waits for action; a
        // code not held fails with check-not-found.
        inspector.check(context, "CT", "metro", "URBAN-0100");
        DTTicketDataView checked = (DTTicketDataView) ((List<?>) last("onCheck")[1]).get(0);
        assertEquals(DTTicketDataView.WAIT_FOR_ACTION_STATUS, checked.getStatus());
        inspector.check(context, "CT", "metro", "URBAN-0999");
        assertEquals(DTErrorDataView.DT_ERROR_CHECK_NOT_FOUND, code(last("onCheck")[0]));

        // Check-in reports through onCheck as well, and there the ticket has become active.
        inspector.checkin(context, "ct-manual", ticket.getIdentifier(), "45.46", "9.19");
        checked = (DTTicketDataView) ((List<?>) last("onCheck")[1]).get(0);
        assertEquals(DTTicketDataView.ACTIVE_STATUS, checked.getStatus());

        // After logout no user is stored, so getUser returns null.
        inspector.logout(context);
        last("onLogout");
        assertNull(inspector.getUser(context));
    }

    @Test
    public void passwordChangeRules() {
        // A weak new password such as short1 is refused as not secure, and a confirmation that
        // differs is refused as not matching; once a change succeeds, the old password no longer
        // logs in.
        inspector.changePassword(context, "inspector1", "Check2024", "short1", "short1");
        assertEquals(DTErrorDataView.DT_ERROR_USER_PASSWORD_NOT_SECURE, code(last("onChangePassword")[0]));
        inspector.changePassword(context, "inspector1", "Check2024", "Newpass2025", "Other2025");
        assertEquals(DTErrorDataView.DT_ERROR_USER_PASSWORD_NOT_MATCH, code(last("onChangePassword")[0]));
        inspector.changePassword(context, "inspector1", "Check2024", "Newpass2025", "Newpass2025");
        assertEquals(DTErrorDataView.OK, code(last("onChangePassword")[0]));
        inspector.login(context, "inspector1", "Check2024");
        assertEquals(DTErrorDataView.DT_ERROR_USER_PASSWORD_NOT_MATCH, code(last("onLogin")[0]));
    }
}
