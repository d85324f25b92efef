/*
 * Card showing one shop item with a short and a long description, a price, a logo and a row of
 * service icons. Construction inflates the item layout into this card, binds its views to
 * protected fields that subclasses may rebind, and sets wrap-content frame params with small side
 * margins. setIcons rebuilds the icon row from names that TicketInputHistory resolves to
 * drawables, and the text setters write straight to the bound views.
 */
package com.lantadex.dropticket.store.shop.uicomponent;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.inputhistory.TicketInputHistory;
import app.res.DimenRes;
import app.res.LayoutRes;
import app.res.ViewIds;

import java.util.List;

public class ShopUnitOneItemLayout extends ShopUnitItemLayout {

    /**
     * Protected, so a subclass that inflates a different layout can point these fields at its own
     * views.
     */
    protected TextView shortDescriptionView;
    protected TextView longDescriptionView;
    protected TextView priceView;
    protected ImageView logoView;
    protected View actionView;
    protected LinearLayout serviceIconsLayout;

    private void initView() {
        View contentView = LayoutInflater.from(getContext()).inflate(LayoutRes.shop_unit_one_item_layout, this, true);
        // init views
        shortDescriptionView = contentView.findViewById(ViewIds.unit1item_short_description);
        longDescriptionView = contentView.findViewById(ViewIds.unit1item_long_description);
        // Found on this card, which gives the same result as searching contentView because inflate
        // attached the layout here. setIcons null-checks this field, so it tolerates a layout
        // without the icon row.
        serviceIconsLayout = findViewById(ViewIds.unit1item_service_icons);
        priceView = contentView.findViewById(ViewIds.unit1item_price);
        logoView = contentView.findViewById(ViewIds.unit1item_logo);
        actionView = contentView.findViewById(ViewIds.unit1item_shortAction);
        // update params
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        int small = (int) getResources().getDimension(DimenRes.custom_google_very_small_margin);
        params.setMargins(small, 0, small, 0);
        // The card sets its own params, with a small margin on the left and right and none at the
        // top or bottom.
        setLayoutParams(params);
    }

    public ShopUnitOneItemLayout(Context context) {
        super(context);
        initView();
    }

    public ShopUnitOneItemLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ImageView getLogoImageView() {
        return logoView;
    }

    public TextView getLongDescriptionTextView() {
        return longDescriptionView;
    }

    public TextView getPriceTextView() {
        return priceView;
    }

    public TextView getShortDescriptionTextView() {
        return shortDescriptionView;
    }

    public void setIcons(List<String> icons, int metaType) {
        // Without an icon row the call does nothing; otherwise icons must not be null. Old icons
        // are removed first, so repeated calls do not stack up.
        if (serviceIconsLayout != null) {
            serviceIconsLayout.removeAllViews();
            for (String iconName : icons) {
                int iconRes = TicketInputHistory.getInstance().getServiceIconRes(iconName, metaType);
                // 0 means the name did not resolve for this metaType, and the icon is skipped. For
                // example, names "a" and "b" where only "a" resolves give one icon.
                if (iconRes != 0) {
                    ImageView imageView = new ImageView(getContext());
                    // Each icon is a square of small_icon_size, followed by a right margin of
                    // small_icon_margin.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            getResources().getDimensionPixelSize(DimenRes.small_icon_size),
                            getResources().getDimensionPixelSize(DimenRes.small_icon_size));
                    params.setMargins(0, 0, (int) getResources().getDimension(DimenRes.small_icon_margin), 0);
                    imageView.setLayoutParams(params);
                    Drawable drawable = VectorDrawableCompat.create(getResources(), iconRes, null);
                    imageView.setImageDrawable(drawable);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    serviceIconsLayout.addView(imageView);
                }
            }

        }
    }

    /**
     * Replaces only the field; the view shown in the card does not change, but getLogoImageView
     * returns the given view from then on.
     */
    public void setLogoImageView(ImageView view) {
        logoView = view;
    }

    public void setLongDescriptionText(String text) {
        longDescriptionView.setText(text);
    }

    public void setPriceText(String text) {
        priceView.setText(text);
    }

    public void setShortDescriptionText(String text) {
        shortDescriptionView.setText(text);
    }
}
