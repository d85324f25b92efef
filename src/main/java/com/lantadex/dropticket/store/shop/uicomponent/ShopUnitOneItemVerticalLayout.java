/*
 * Vertical variant of the one-item card that adds an info line and an action button. The
 * superclass constructor first inflates the standard item layout; this class's own initView then
 * clears it, inflates the vertical layout and rebinds the shared protected fields. Width matches
 * the parent, with small margins on all four sides, and icons are added without a fixed size.
 */
package com.lantadex.dropticket.store.shop.uicomponent;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.inputhistory.TicketInputHistory;
import app.res.DimenRes;
import app.res.LayoutRes;
import app.res.ViewIds;

import java.util.List;

public class ShopUnitOneItemVerticalLayout extends ShopUnitOneItemLayout {

    private TextView infoView;
    private TextView actionButton;

    /**
     * Private, so it does not override the superclass initView; both run, the superclass one
     * first.
     */
    private void initView() {
        // Removes the views the superclass inflated, so that only the vertical layout remains.
        removeAllViews();
        View contentView = LayoutInflater.from(getContext()).inflate(LayoutRes.shop_unit_one_item_vertical_layout, this, true);
        // init views
        shortDescriptionView = contentView.findViewById(ViewIds.unit1item_short_description);
        longDescriptionView = contentView.findViewById(ViewIds.unit1item_long_description);
        infoView = contentView.findViewById(ViewIds.unit1item_info);
        actionButton = findViewById(ViewIds.unit1item_action);
        serviceIconsLayout = findViewById(ViewIds.unit1item_service_icons);
        // Found in the vertical layout, replacing the references the superclass set.
        logoView = findViewById(ViewIds.unit1item_logo);
        // update params
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        int small = (int) getResources().getDimension(DimenRes.custom_google_very_small_margin);
        params.setMargins(small, small, small, small);
        setLayoutParams(params);
    }

    public ShopUnitOneItemVerticalLayout(Context context) {
        super(context);
        initView();
    }

    public ShopUnitOneItemVerticalLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @Override
    public TextView getLongDescriptionTextView() {
        return longDescriptionView;
    }

    @Override
    public TextView getShortDescriptionTextView() {
        return shortDescriptionView;
    }

    /**
     * visibility should be View.VISIBLE, INVISIBLE or GONE; the call is ignored when the layout
     * has no button.
     */
    public void setActionButtonParams(String text, int visibility) {
        if (actionButton != null) {
            actionButton.setText(text);
            actionButton.setVisibility(visibility);
        }
    }

    @Override
    public void setIcons(List<String> icons, int metaType) {
        // Unlike the superclass, icons get no explicit params, so they use the row's default
        // params and have no right margin.
        if (serviceIconsLayout != null) {
            serviceIconsLayout.removeAllViews();
            for (String iconName : icons) {
                int iconRes = TicketInputHistory.getInstance().getServiceIconRes(iconName, metaType);
                if (iconRes != 0) {
                    ImageView imageView = new ImageView(getContext());
                    Drawable drawable = VectorDrawableCompat.create(getResources(), iconRes, null);
                    imageView.setImageDrawable(drawable);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    serviceIconsLayout.addView(imageView);
                }
            }
        }
    }

    /**
     * Does nothing when the layout has no info view.
     */
    public void setInfo(String info) {
        if (infoView != null) {
            infoView.setText(info);
        }
    }

    @Override
    public void setLongDescriptionText(String text) {
        longDescriptionView.setText(text);
    }

    @Override
    public void setShortDescriptionText(String text) {
        shortDescriptionView.setText(text);
    }
}
