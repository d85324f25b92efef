/*
 * List row for a single product: the constructor inflates the product cell layout into this view,
 * and setProduct copies a ticket item's short and long descriptions, service types, caption and
 * price into the embedded item layout.
 */
package com.lantadex.dropticket.store.shop.filter.form.step;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.lantadex.dropticket.store.shop.uicomponent.ShopUnitOneItemVerticalLayout;
import com.lantadex.dtmodule.shop.DTTicketItemDataView;

import app.res.LayoutRes;
import app.res.ViewIds;

public class ProductStepCellView extends RelativeLayout {

    private final ShopUnitOneItemVerticalLayout productItemLayout;

    public ProductStepCellView(Context context) {
        super(context);
        // Lets children draw outside the cell's bounds and padding.
        this.setClipChildren(false);
        this.setClipToPadding(false);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(LayoutRes.products_form_cell_layout, this, true);

        // Looked up once here; setProduct may run again on the same cell when the list reuses it.
        productItemLayout = (ShopUnitOneItemVerticalLayout) findViewById(ViewIds.product_item);
    }

    public void setProduct(DTTicketItemDataView product) {
        // short description
        productItemLayout.setShortDescriptionText(product.getShortDescription());

        // long description
        productItemLayout.setLongDescriptionText(product.getLongDescription());

        // linee / tipo servizi
        productItemLayout.setIcons(product.getServiceTypes(), 0);

        // info button
        productItemLayout.setInfo(product.getCaption());

        // price
        productItemLayout.setActionButtonParams(product.getPrice(), 0);
    }

}
