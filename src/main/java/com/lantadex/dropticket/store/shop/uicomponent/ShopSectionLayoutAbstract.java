/*
 * LinearLayout base for the shop section layouts that only passes both view constructors through
 * to LinearLayout.
 */
package com.lantadex.dropticket.store.shop.uicomponent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

abstract class ShopSectionLayoutAbstract extends LinearLayout {

    public ShopSectionLayoutAbstract(Context context) {
        super(context);
    }

    public ShopSectionLayoutAbstract(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
