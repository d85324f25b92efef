/*
 * Activity that only sets the ticket detail layout as its content.
 */
package com.lantadex.dropticket.store.wallet;

import android.os.Bundle;

import com.lantadex.dropticket.shared.DTActivity;

import app.res.LayoutRes;

public class WalletTicketDetailActivity extends DTActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_wallet_ticket_detail);
    }
}
