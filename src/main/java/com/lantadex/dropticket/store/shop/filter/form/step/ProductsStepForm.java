/*
 * Shows a step's products in a ListView and reports the one the user taps. setData stores the
 * choice name, then copies the products into the shared solutions list and into the adapter. A tap
 * on row n sends {choiceName: identifier of solutions[n]} through onSelectionMade. A missing or
 * empty product list reports an error and leaves the list empty.
 */
package com.lantadex.dropticket.store.shop.filter.form.step;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.lantadex.dtmodule.forms.DTProductsStepDataView;
import com.lantadex.dtmodule.forms.DTStepDataView;
import com.lantadex.dtmodule.shop.DTTicketItemDataView;

import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProductsStepForm extends StepForm {

    protected ListView productsList;
    protected ProductsAdapter productsAdapter;

    public ProductsStepForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        initList(context);
    }

    public ProductsStepForm(Context context) {
        super(context);
        initList(context);
    }

    private void initList(Context context) {
        inflate(context, LayoutRes.products_step_form, this);
        productsAdapter = new ProductsAdapter();
        productsList = (ListView) findViewById(ViewIds.products_step_form_list);
        productsList.setAdapter(productsAdapter);

        // The lambda only forwards the click to onProductClick.
        productsList.setOnItemClickListener((parent, view, position, id) -> {
            onProductClick(parent, view, position, id);
        });
    }

    private void onProductClick(AdapterView parent, View view, int position, long id) {
        // Nothing is sent before setData has stored a choice name, or when no listener is set.
        if (listener != null && choiceName != null) {
            HashMap params = new HashMap();
            // Row positions index solutions, which matches the adapter because both receive the
            // same product list in the same order.
            params.put(choiceName, ((DTTicketItemDataView) solutions.get(position)).getIdentifier());
            listener.onSelectionMade(params);
        }
    }

    /**
     * Extract and Config data from dataview. Set the list adapter with
     * the data received
     */
    @Override
    public void setData(DTStepDataView stepData) {
        super.setData(stepData);
        DTProductsStepDataView productsStep = (DTProductsStepDataView) stepData;
        // Null and empty lists both count as no data; the error reaches the user only if a
        // listener is set.
        if (productsStep.getProducts() == null || productsStep.getProducts().size() == 0) {
            if (listener != null) {
                listener.onError(getContext().getString(StringResources.dt_products_form_empty_data));
            }
            return;
        }

        // save idChoise from the server
        choiceName = productsStep.getChoiceName();

        // save solutions into base class property solutions
        solutions.addAll(productsStep.getProducts());

        // feed the adapter with proucts
        productsAdapter.addProducts(productsStep.getProducts());
    }

    private class ProductsAdapter extends BaseAdapter {
        /**
         * Items are only appended, so a second addProducts call adds its rows after the existing
         * ones.
         */
        ArrayList products = new ArrayList();

        void addProducts(List productsList) {
            // setData calls this only after its own empty check, so from there this branch is not
            // reached.
            if (productsList == null || productsList.size() == 0) {
                if (listener != null) {
                    listener.onError(getResources().getString(StringResources.Shop_EmptyData_NoProducts));
                }
                return;
            }

            products.addAll(productsList);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply the positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled cell when the ListView supplies one and only rebinds its
            // product.
            if (convertView == null) {
                convertView = new ProductStepCellView(getContext());
            }

            ((ProductStepCellView) convertView).setProduct((DTTicketItemDataView) products.get(position));
            return convertView;
        }
    }
}
