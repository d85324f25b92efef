/*
 * Loads one filter's inputs from the DropTicket singleton and shows them in an InputsForm,
 * wrapping each plain input list into a one-group container. onCreate sets up the form, registers
 * this activity as shop listener and then calls getFilter; onDestroy unregisters it. Submitted
 * values go to filterUpdate, whose answer is merged into the form, and onSelectionMade opens
 * ShopActivity. Every answer passes through isOwnAnswer, which matches the error's tag against the
 * filter identifier, hides the loading view and handles failures.
 */
package com.lantadex.dropticket.store.shop.filter;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lantadex.dropticket.shared.DTActivity;
import com.lantadex.dropticket.store.shop.ShopActivity;
import com.lantadex.dropticket.store.shop.filter.form.InputsForm;
import com.lantadex.dtmodule.DTContainerInputDataView;
import com.lantadex.dtmodule.DTErrorDataView;
import com.lantadex.dtmodule.DTFilterDataView;
import com.lantadex.dtmodule.DTGroupInputDataView;
import com.lantadex.dtmodule.DTInputDataView;
import com.lantadex.dtmodule.DTOrderDataView;
import com.lantadex.dtmodule.DTProviderDataView;
import com.lantadex.dtmodule.DTStringDataView;
import com.lantadex.dtmodule.DTTransactionDataView;
import com.lantadex.dtmodule.DropTicket;
import com.lantadex.dtmodule.shop.DTItemDataView;
import com.lantadex.dtmodule.shop.DTPageDataView;
import com.lantadex.dtmodule.shop.DTSectionDataView;

import app.core.ErrorDialogs;
import app.res.LayoutRes;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Filter screen opened by the "perform" deep link: "value" names the filter, whose inputs are
 * loaded with getFilter and refreshed with filterUpdate while synchable inputs change. Submitting
 * opens the shop page of the filter with the chosen values as its params.
 */
public class FilterActivity extends DTActivity implements DropTicket.ShopListener {

    /**
     * Taken from the "value" extra. It is both the tag that answers must carry and the page value
     * passed on to ShopActivity.
     */
    private String identifier;
    private InputsForm inputsForm;
    private View loadingContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_filter);

        Toolbar toolbar = findViewById(ViewIds.filter_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        loadingContainer = findViewById(ViewIds.filter_loading_container);
        inputsForm = findViewById(ViewIds.input_form);
        // The form stays hidden until onGetFilter has given it inputs.
        inputsForm.setVisibility(View.INVISIBLE);
        inputsForm.setListener(new InputsForm.InputsFormListener() {
            @Override
            public void submitInputs(HashMap validatedData) {
                // The loading view stays up until an answer for this filter arrives and
                // isOwnAnswer hides it.
                loadingContainer.setVisibility(View.VISIBLE);
                DropTicket.getInstance().filterUpdate(identifier, validatedData);
            }

            @Override
            public void onInputChanged(String name, String value) {
            }

            @Override
            public AppCompatActivity getActivity() {
                return FilterActivity.this;
            }

            @Override
            public void onOpenActivity(Intent intent) {
            }

            @Override
            public void onError(String error) {
            }

            @Override
            public void onSelectionMade(HashMap data) {
                // A HashMap is Serializable, so the chosen values travel as a single extra.
                Intent intent = new Intent(FilterActivity.this, ShopActivity.class);
                intent.putExtra("key", "page");
                intent.putExtra("value", identifier);
                intent.putExtra("params", data);
                startActivity(intent);
            }
        });

        // Read after the form is wired. If the extra is missing, this is null, and isOwnAnswer
        // then rejects every answer.
        identifier = getIntent().getStringExtra("value");
        // Registered before the request, so that its answer reaches this activity.
        DropTicket.getInstance().registerShopListener(this);
        DropTicket.getInstance().getFilter(identifier);
    }

    @Override
    protected void onDestroy() {
        DropTicket.getInstance().unregisterShopListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The form takes a container of groups. This wraps a flat input list into one group inside one
     * container, and is used both for the first load and for updates.
     */
    private static DTContainerInputDataView containerOf(List<DTInputDataView> inputs) {
        DTGroupInputDataView group = new DTGroupInputDataView();
        group.setInputs(inputs);
        DTContainerInputDataView container = new DTContainerInputDataView();
        ArrayList<DTGroupInputDataView> groups = new ArrayList<>();
        groups.add(group);
        container.setGroups(groups);
        return container;
    }

    /**
     * Only answers to this screen's filter are taken; a failed one is shown and closes the screen.
     */
    private boolean isOwnAnswer(DTErrorDataView error) {
        // A null error, a null identifier or another tag returns false without touching the
        // loading view. For example, an answer tagged "b" while this screen shows "a" is ignored.
        if (error == null || identifier == null || !identifier.equals(error.getTag())) {
            return false;
        }
        loadingContainer.setVisibility(View.GONE);
        // A non-OK code shows the error with a dialog whose button closes the screen, and the
        // answer is not used.
        if (error.getCode() != DTErrorDataView.getOK()) {
            ErrorDialogs.showErrorWithListener(this, error, (dialog, which) -> finish());
            return false;
        }
        return true;
    }

    @Override
    public void onGetFilter(DTErrorDataView error, DTFilterDataView filter) {
        // An OK answer with a null filter hides the loading view but leaves the form invisible.
        if (isOwnAnswer(error) && filter != null) {
            ((TextView) findViewById(ViewIds.filter_toolbar_title)).setText(filter.getName());
            inputsForm.setContainerData(containerOf(filter.getInputs()));
            inputsForm.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFilterUpdate(DTErrorDataView error, List<DTInputDataView> filters) {
        if (isOwnAnswer(error) && filters != null) {
            // Updated inputs are merged into the form already shown rather than replacing it, so
            // values already entered stay.
            inputsForm.mergeContainer(containerOf(filters));
        }
    }

    /**
     * The remaining ShopListener callbacks are not handled on this screen.
     */
    @Override
    public void onCreatePayOrder(DTErrorDataView error, DTOrderDataView order, DTProviderDataView provider) {
    }

    @Override
    public void onGetBundle(DTErrorDataView error, DTProviderDataView provider) {
    }

    @Override
    public void onGetKeywords(DTErrorDataView error, List<DTStringDataView> keywords) {
    }

    @Override
    public void onGetShop(DTErrorDataView error, DTPageDataView page) {
    }

    @Override
    public void onGetShopItem(DTErrorDataView error, DTItemDataView item) {
    }

    @Override
    public void onGetShopPage(DTErrorDataView error, DTPageDataView page) {
    }

    @Override
    public void onGetShopSection(DTErrorDataView error, DTSectionDataView section) {
    }

    @Override
    public void onStartTransaction(DTErrorDataView error, DTTransactionDataView transaction) {
    }
}
