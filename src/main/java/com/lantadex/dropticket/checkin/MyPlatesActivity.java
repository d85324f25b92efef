/*
 * Shows the activity_my_plates layout on the shared DTActivity base and adds no behaviour of its
 * own.
 */
package com.lantadex.dropticket.checkin;

import android.os.Bundle;

import com.lantadex.dropticket.shared.DTActivity;

import app.res.LayoutRes;

public class MyPlatesActivity extends DTActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_my_plates);
    }
}
