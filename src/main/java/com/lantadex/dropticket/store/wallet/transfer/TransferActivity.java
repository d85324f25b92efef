/*
 * Fetches a bundle's transfer from DropTicket and shows its code with a countdown to its
 * expiration time. onCreate registers the passbook listener and calls getTransfer. onGetTransfer
 * either shows an error that cancels the screen or passes the transfer to showTransfer, which runs
 * a one-second CountDownTimer updating the time text and the progress bar. Back, up and the
 * confirmed cancel all end through finishWithResult, and onDestroy cancels the timer and
 * unregisters the listener.
 */
package com.lantadex.dropticket.store.wallet.transfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lantadex.dropticket.shared.DTActivity;
import com.lantadex.dtmodule.DTErrorDataView;
import com.lantadex.dtmodule.DTInputDataView;
import com.lantadex.dtmodule.DTStringDataView;
import com.lantadex.dtmodule.DTTicketDataView;
import com.lantadex.dtmodule.DTTransferDataView;
import com.lantadex.dtmodule.DropTicket;

import app.core.ErrorDialogs;
import app.core.UiUtils;
import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;

import java.util.List;

/**
 * Shows the transfer code of the bundle in the "bundleId" extra and the time left until it expires.
 * Tapping the code shares it. Leaving the screen gives RESULT_OK (the caller reloads the bundle);
 * cancelling, or a code that cannot be had, gives RESULT_CANCELED.
 */
public class TransferActivity extends DTActivity implements DropTicket.PassbookListener {

    private String bundleId;
    private TextView codeView;
    private TextView timeView;
    private ProgressBar progressView;
    private View loadingView;
    /**
     * At most one timer runs. It is cancelled before being replaced and when the screen is
     * destroyed.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_transfer);
        setSupportActionBar(findViewById(ViewIds.transfer_toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(StringResources.Transfer_Title);
        }
        codeView = findViewById(ViewIds.transfer_code);
        timeView = findViewById(ViewIds.transfer_time);
        progressView = findViewById(ViewIds.transfer_progress);
        loadingView = findViewById(ViewIds.transfer_loading_container);
        findViewById(ViewIds.transfer_card).setOnClickListener(v -> shareCode());
        findViewById(ViewIds.transfer_cancel).setOnClickListener(v -> confirmCancel());

        bundleId = getIntent().getStringExtra("bundleId");
        DropTicket.getInstance().registerPassbookListener(this);
        DropTicket.getInstance().getTransfer(bundleId);
    }

    private void shareCode() {
        // Before a code has arrived, the text is empty and nothing is shared.
        if (codeView.getText().length() == 0) return;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // The shared message is the code placed between two string resources.
        share.putExtra(Intent.EXTRA_TEXT, getString(StringResources.Transfer_Share_Action_1) + " " + codeView.getText() + " " + getString(StringResources.Transfer_Share_Action_2));
        startActivity(Intent.createChooser(share, getString(StringResources.Transfer_Title)));
    }

    /**
     * Yes finishes with RESULT_CANCELED. No has no listener, so the screen stays open.
     */
    private void confirmCancel() {
        UiUtils.showConfirmDialog(this, StringResources.Transfer_Title, StringResources.Transfer_Cancel_Message,
                StringResources.Utils_Yes, StringResources.Utils_No,
                (dialog, which) -> finishWithResult(Activity.RESULT_CANCELED), null);
    }

    /**
     * The result is set before finish so that the caller receives it.
     */
    private void finishWithResult(int resultCode) {
        setResult(resultCode);
        finish();
    }

    private void showTransfer(DTTransferDataView transfer) {
        loadingView.setVisibility(View.GONE);
        codeView.setText(transfer.getCode());
        // expirationTime is in seconds
        final long total = transfer.getExpirationTime() * 1000 - System.currentTimeMillis();
        if (timer != null) timer.cancel();
        // A time already past is clamped to 0, so the timer finishes at once and onFinish shows
        // zero.
        timer = new CountDownTimer(Math.max(total, 0), 1000) {
            @Override
            public void onTick(long left) {
                // formatElapsedTime takes seconds, so 600,000 ms becomes 600 and shows as 10:00.
                timeView.setText(DateUtils.formatElapsedTime(left / 1000));
                // Progress is the percentage of the starting time still left; for example, 300,000
                // of 600,000 ms gives 50. Math.max guards against dividing by zero, and the
                // product is a long, so it cannot overflow.
                progressView.setProgress((int) (100 * left / Math.max(total, 1)));
            }

            @Override
            public void onFinish() {
                timeView.setText(DateUtils.formatElapsedTime(0));
                progressView.setProgress(0);
            }
        }.start();
    }

    @Override
    public void onGetTransfer(DTErrorDataView error, DTTransferDataView transfer) {
        // A null error, a non-OK code or a null transfer all end in the error dialog, which
        // finishes with RESULT_CANCELED.
        if (error == null || error.getCode() != DTErrorDataView.getOK() || transfer == null) {
            loadingView.setVisibility(View.GONE);
            ErrorDialogs.showErrorWithListener(this, error, (dialog, which) -> finishWithResult(Activity.RESULT_CANCELED));
        } else {
            showTransfer(transfer);
        }
    }

    @Override
    public void onBackPressed() {
        // Back and up both return RESULT_OK, unlike the confirmed cancel.
        finishWithResult(Activity.RESULT_OK);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finishWithResult(Activity.RESULT_OK);
        return true;
    }

    @Override
    protected void onDestroy() {
        if (timer != null) timer.cancel();
        DropTicket.getInstance().unregisterPassbookListener(this);
        super.onDestroy();
    }

    /**
     * The other PassbookListener callbacks are not handled on this screen.
     */
    @Override
    public void onDeleteTicket(DTErrorDataView error, DTTicketDataView status) {}

    @Override
    public void onDeleteTicketBundle(DTErrorDataView error, DTTicketDataView status) {}

    @Override
    public void onGetTicket(DTErrorDataView error, DTTicketDataView ticket) {}

    @Override
    public void onGetTicketBundle(DTErrorDataView error, DTTicketDataView ticketBundle) {}

    @Override
    public void onGetTickets(DTErrorDataView error, List<DTTicketDataView> tickets, DTTicketDataView bundle) {}

    @Override
    public void onGetCheckinPreview(DTErrorDataView error, DTStringDataView preview) {}

    @Override
    public void onGetInput(DTErrorDataView error, DTInputDataView input) {}

    @Override
    public void onGetTicketBundles(DTErrorDataView error, List<DTTicketDataView> tickets) {}

    @Override
    public void onImportTicketBundle(DTErrorDataView error, DTTicketDataView bundle) {}

    @Override
    public void onUpdateTicketBundle(DTErrorDataView error, DTTicketDataView ticketBundle) {}
}
