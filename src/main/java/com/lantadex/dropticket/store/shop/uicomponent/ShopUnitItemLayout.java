/*
 * Card base for shop item views; the listener interface has no methods, and this class neither
 * stores nor returns a listener.
 */
package com.lantadex.dropticket.store.shop.uicomponent;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

public class ShopUnitItemLayout extends CardView {
    /**
     * THIS SECTION IS FOR SHOP ITEM LISTENER
     */
    interface ShopUnitItemClickListener {

    }

    public ShopUnitItemLayout(Context context) {
        super(context);
    }

    public ShopUnitItemLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns null here; subclasses can override both accessors.
     */
    public ShopUnitItemClickListener getShopUnitItemClickListener() {
        return null;
    }

    public void setShopUnitItemClickListener(ShopUnitItemClickListener listener) {

    }

}
