/*
 * Receives the outcome of the one-field dialog built by TicketInputHistory.showInputDialog, which
 * installs one instance on each OK click. onSelectionMade closes the dialog and accepts only a
 * one-entry result map. It turns that map into a trackCode map through TrackCodeMapParams, logs a
 * vendor check-in event for the ticket and hands the map to the caller's callback.
 */
package app.inputhistory;

import android.app.AlertDialog;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.lantadex.dropticket.store.shop.filter.form.InputsForm;
import com.lantadex.dtmodule.DTTicketDataView;

import app.core.ResultCallback;

import app.braze.BrazeHelper;

import java.util.ArrayList;
import java.util.HashMap;

class InputFormListener implements InputsForm.InputsFormListener {

    final TicketInputHistory history;
    final AlertDialog dialog;
    /**
     * Inputs shown in the form; TrackCodeMapParams uses the name of element 0 as the key to read
     * from the result map.
     */
    final ArrayList list;
    final DTTicketDataView ticket;
    final ResultCallback callback;

    InputFormListener(TicketInputHistory history, AlertDialog dialog, ArrayList list, DTTicketDataView ticket, ResultCallback callback) {
        this.history = history;
        this.dialog = dialog;
        this.list = list;
        this.ticket = ticket;
        this.callback = callback;
    }

    @Override
    public AppCompatActivity getActivity() {
        return null;
    }

    @Override
    public void onOpenActivity(Intent intent) {

    }

    @Override
    public void submitInputs(HashMap result) {

    }

    @Override
    public void onSelectionMade(HashMap result) {
        // The dialog is dismissed before the result is checked, so it closes even when the map is
        // null or has a size other than one, and in those cases no callback fires.
        dialog.dismiss();
        if (result != null && result.size() == 1) {
            TrackCodeMapParams trackCodeParams = new TrackCodeMapParams(this, result);
            BrazeHelper.logVendorEvent("DT_CHECKIN_TICKET_EVENT", ticket.getVendor(), ticket.getVendorCode(), null);
            if (callback != null) {
                callback.onResult(true, trackCodeParams);
            }
        }
    }

    @Override
    public void onError(String errorMessage) {

    }

    @Override
    public void onInputChanged(String trackCode, String ticketIdentifier) {

    }
}
