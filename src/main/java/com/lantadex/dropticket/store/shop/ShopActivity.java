package com.lantadex.dropticket.store.shop;

import android.os.Bundle;

import com.lantadex.dropticket.shared.DTActivity;

import app.res.LayoutRes;

/**
 * Hosts a ShopFragment showing one page, section, service or keyword search, as the "key",
 * "value" and "params" extras select.
 */
public class ShopActivity extends DTActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_shop);
    }
}
