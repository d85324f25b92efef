/*
 * Finds one shop item through the DropTicket singleton, shows it and starts its purchase. onCreate
 * reads the extras, keeps a request tag and sends the lookup. onGetShopItem accepts only the
 * answer whose error tag equals that request tag. showItem then fills the title, HTML content,
 * price and buy button. Buying hands the item, form and params to PaymentLauncher, and a RESULT_OK
 * from payment ends this screen with RESULT_OK as well.
 */
package com.lantadex.dropticket.store.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.lantadex.dropticket.shared.DTActivity;
import com.lantadex.dropticket.store.shop.payment.PaymentLauncher;
import com.lantadex.dtmodule.DTErrorDataView;
import com.lantadex.dtmodule.DTFilterDataView;
import com.lantadex.dtmodule.DTInputDataView;
import com.lantadex.dtmodule.DTOrderDataView;
import com.lantadex.dtmodule.DTProviderDataView;
import com.lantadex.dtmodule.DTStringDataView;
import com.lantadex.dtmodule.DTTransactionDataView;
import com.lantadex.dtmodule.DropTicket;
import com.lantadex.dtmodule.shop.DTItemDataView;
import com.lantadex.dtmodule.shop.DTPageDataView;
import com.lantadex.dtmodule.shop.DTSectionDataView;
import com.lantadex.dtmodule.shop.DTTicketItemDataView;

import app.core.ErrorDialogs;
import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;

import java.util.HashMap;
import java.util.List;

/**
 * Shows one shop product and buys it. The "key" extra says how the product is found: "product"
 * by item identifier, "bundle" or "provider" by bundle identifier (both in "value"), "form" by
 * the form identifier in the "form" extra. The "params" extra goes with the purchase.
 */
public class ShopProductDetailActivity extends DTActivity implements DropTicket.ShopListener {

    private TextView titleView;
    private WebView richContentView;
    private TextView footerView;
    private View buyButton;
    private View loadingView;

    /**
     * Tag of this screen's pending lookup: the identifier passed in, or the value getFormBundle
     * returns. It stays null when no request was sent, and then every shop answer is ignored.
     */
    private String requestTag;
    private String formId;
    /**
     * Handed to PaymentLauncher on buy; null when the extra is absent.
     */
    private HashMap params;
    /**
     * Set only when a lookup returns a ticket item; while it is null the buy button stays hidden.
     */
    private DTTicketItemDataView item;
    private ActivityResultLauncher<Intent> paymentLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_shop_product_detail);

        Toolbar toolbar = findViewById(ViewIds.shop_product_detail_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        titleView = findViewById(ViewIds.shop_product_toolbar_title);
        titleView.setText(StringResources.Shop_Product_Detail_Title);
        richContentView = findViewById(ViewIds.shop_product_richcontent);
        footerView = findViewById(ViewIds.shop_product_detail_footer);
        loadingView = findViewById(ViewIds.shop_product_detail_loading_container);
        buyButton = findViewById(ViewIds.shop_product_detail_fab);
        buyButton.setOnClickListener(this::onBuyClick);
        // Hidden until showItem finds an item with a provider, so a click always has an item to
        // buy.
        buyButton.setVisibility(View.GONE);

        // Registered in onCreate because the activity result API needs registration before the
        // activity starts.
        paymentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onPaymentResult);

        // Registered before any request below, so the answer reaches onGetShopItem.
        DropTicket.getInstance().registerShopListener(this);

        Bundle extras = getIntent().getExtras();
        String key = extras != null ? extras.getString("key") : null;
        // With no extras or no key, no lookup is sent and showItem shows the empty-data state.
        if (key == null) {
            showItem(null, null);
            return;
        }

        String value = extras.getString("value");
        formId = extras.getString("form");
        // formId and params are read for every key, not only "form", because the purchase also
        // uses them.
        params = (HashMap) extras.getSerializable("params");

        switch (key) {
            case "product":
                // The answer is later matched by comparing its error tag with this identifier.
                requestTag = value;
                DropTicket.getInstance().getShopItem(value);
                break;
            case "bundle":
            case "provider":
                requestTag = value;
                DropTicket.getInstance().getShopItemWithBundleIdentifier(value);
                break;
            case "form":
                // The form request supplies its own tag, which is kept to match the answer.
                requestTag = DropTicket.getInstance().getFormBundle(formId);
                break;
            default:
                // An unknown key shows the empty-data state without sending a request.
                showItem(null, null);
                break;
        }
    }

    private void showItem(DTErrorDataView error, DTItemDataView newItem) {
        // Hidden in every outcome, whether or not an item was found.
        loadingView.setVisibility(View.GONE);

        // Only ticket items are shown; any other item type, or null, takes the error branch.
        if (newItem instanceof DTTicketItemDataView) {
            item = (DTTicketItemDataView) newItem;

            titleView.setText(item.getShortDescription());
            richContentView.loadDataWithBaseURL("file:///android_asset/", item.getRichContent(), "text/html", "UTF-8", null);
            footerView.setText(item.getPrice());
            // Without a provider the item is shown but cannot be bought.
            buyButton.setVisibility(item.getProvider() != null ? View.VISIBLE : View.GONE);
        } else {
            String errorText = ErrorDialogs.getErrorText(error);
            // Falls back to the no-product text when getErrorText gives null, e.g. for
            // showItem(null, null) from onCreate.
            footerView.setText(errorText != null ? errorText : getString(StringResources.Shop_Product_Detail_EmptyData_NoProduct));
        }
    }

    private void onBuyClick(View view) {
        // The launcher passed here sends the payment's result to onPaymentResult.
        PaymentLauncher.getInstance().launchPaymentForResult(this, paymentLauncher, formId, item, params);
    }

    private void onPaymentResult(ActivityResult result) {
        // Any other result code leaves the screen open, so the user can try again.
        if (result.getResultCode() == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onGetShopItem(DTErrorDataView error, DTItemDataView newItem) {
        // Shop answers reach every listener: only the answer to this screen's request counts.
        if (error == null || requestTag == null || !requestTag.equals(error.getTag())) {
            // A null error carries no tag, so such an answer is dropped as well.
            return;
        }

        // For a matched answer, success shows the item and anything else shows the error text.
        if (error.getCode() == DTErrorDataView.OK) {
            showItem(null, newItem);
        } else {
            showItem(error, null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow arrives as android.R.id.home and simply closes the screen.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onDestroy() {
        // Removing the listener stops later shop answers from reaching this destroyed screen.
        DropTicket.getInstance().unregisterShopListener(this);
        super.onDestroy();
    }

    /**
     * The other shop callbacks answer requests this screen never sends, so they do nothing.
     */
    @Override public void onFilterUpdate(DTErrorDataView error, List<DTInputDataView> filters) { }
    @Override public void onCreatePayOrder(DTErrorDataView error, DTOrderDataView order, DTProviderDataView provider) { }
    @Override public void onGetBundle(DTErrorDataView error, DTProviderDataView provider) { }
    @Override public void onGetFilter(DTErrorDataView error, DTFilterDataView filter) { }
    @Override public void onGetKeywords(DTErrorDataView error, List<DTStringDataView> keywords) { }
    @Override public void onGetShop(DTErrorDataView error, DTPageDataView page) { }
    @Override public void onGetShopPage(DTErrorDataView error, DTPageDataView page) { }
    @Override public void onGetShopSection(DTErrorDataView error, DTSectionDataView section) { }
    @Override public void onStartTransaction(DTErrorDataView error, DTTransactionDataView transaction) { }
}
