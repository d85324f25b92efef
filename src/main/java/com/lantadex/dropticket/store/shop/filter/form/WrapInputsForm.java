/*
 * Shows the same input form as its parent but inflates a layout with no submit button, binding
 * only the error text, header, footer and adapter. submitButton stays unbound, so setSubmitVisible
 * does nothing. Input still reaches the listener through the adapter's params listener, or through
 * validateAndSubmit when called from outside.
 */
package com.lantadex.dropticket.store.shop.filter.form;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.lantadex.dtmodule.DTInputDataView;

import app.res.LayoutRes;
import app.res.ViewIds;

import java.util.HashMap;

/**
 * Form di input senza pulsante di invio
 */
public class WrapInputsForm extends InputsForm {

    public WrapInputsForm(Context context) {
        // With this base constructor no view is inflated, whatever the flag's value; initViews
        // below binds everything.
        super(context, false);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, LayoutRes.wrap_inputs_form, this);

        errorView = findViewById(ViewIds.input_form_error);
        headerView = findViewById(ViewIds.input_form_header);
        footerView = findViewById(ViewIds.input_form_footer);

        WrapInputsForm form = this;
        adapter = findViewById(ViewIds.input_form_adapter);
        adapter.setParamsListener((result) -> form.dispatchParams((HashMap) result));
        adapter.setLinearLayoutAdapterListener(new FilterLinearLayoutAdapter.AdapterListener() {
            @Override
            public AppCompatActivity getActivity() {
                if(form.listener2 != null){
                    return (AppCompatActivity) form.listener2.getActivity();
                }
                return null;
            }

            @Override
            public void onIntentRequested(Intent intent) {
                if(form.listener2 != null){
                    form.listener2.onOpenActivity(intent);
                }
            }

            @Override
            public void onInputChanged(DTInputDataView data) {
                if(form.listener2 != null){
                    form.listener2.onInputChanged(data.getName(), data.getValue());
                }
            }
        });
    }

    @Override
    public void setSubmitVisible(boolean vis) {

    }

    /**
     * A copy is needed because the base class version is private and cannot be reached from the
     * lambda in initViews.
     */
    private void dispatchParams(HashMap validated) {
        if(listener2 != null){
            listener2.submitInputs(validated);
        }
    }
}
