/*
 * Card for a shop item that shows one of two arrangements: a cover image with a description, or a
 * logo with a short and a long description. Each content setter writes its value and switches to
 * the arrangement that value belongs to, so the last setter called decides what is visible. For
 * example, setLogoImage followed by setDescriptionText leaves the cover and description visible
 * and the logo hidden. setOrientation adjusts the container width, text styles and margins for
 * vertical or horizontal lists.
 */
package com.lantadex.dropticket.store.shop.uicomponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.res.DimenRes;
import app.res.LayoutRes;
import app.res.StyleResources;
import app.res.ViewIds;

public class ShopUnitTwoItemLayout extends ShopUnitItemLayout {

    private RelativeLayout container;
    private TextView longDescriptionView;
    private TextView shortDescriptionView;
    private TextView descriptionView;
    private ImageView coverView;
    private ImageView logoView;

    /**
     * Setters call this together with setTextAndLogoVisible using opposite values, so only one
     * arrangement is visible at a time.
     */
    private void setDescriptionAndCoverVisible(boolean visible) {
        descriptionView.setVisibility((visible) ? VISIBLE : GONE);
        coverView.setVisibility((visible) ? VISIBLE : GONE);
    }

    private void setTextAndLogoVisible(boolean visible) {
        shortDescriptionView.setVisibility((visible) ? VISIBLE : GONE);
        longDescriptionView.setVisibility((visible) ? VISIBLE : GONE);
        logoView.setVisibility((visible) ? VISIBLE : GONE);
    }

    private void initView() {
        // Attached to this card, so the lookups below find the inflated views through the returned
        // root.
        View contentView = LayoutInflater.from(getContext()).inflate(LayoutRes.shop_unit_two_item_layout, this, true);
        // init views
        container = contentView.findViewById(ViewIds.unit2item_container);
        shortDescriptionView = contentView.findViewById(ViewIds.unit2item_short_description);
        longDescriptionView = contentView.findViewById(ViewIds.unit2item_long_description);
        descriptionView = contentView.findViewById(ViewIds.unit2item_description);
        coverView = contentView.findViewById(ViewIds.unit2item_cover);
        logoView = contentView.findViewById(ViewIds.unit2item_logo);
        // update params
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        int small = (int) getResources().getDimension(DimenRes.custom_google_very_small_margin);
        params.setMargins(small, 0, small, 0);
        // setOrientation later casts these params back to FrameLayout.LayoutParams, so they must
        // stay of that type.
        setLayoutParams(params);
    }
    
    public ShopUnitTwoItemLayout(Context context) {
        super(context);
        initView();
    }

    public ShopUnitTwoItemLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ImageView getCoverImageView() {
        return coverView;
    }

    public TextView getDescriptionTextView() {
        return descriptionView;
    }

    public ImageView getLogoImageView() {
        return logoView;
    }

    public TextView getLongDescriptionTextView() {
        return longDescriptionView;
    }

    public TextView getShortDescriptionTextView() {
        return shortDescriptionView;
    }

    public void setCoverImage(Bitmap bitamp) {
        coverView.setImageBitmap(bitamp);
        setDescriptionAndCoverVisible(true);
        setTextAndLogoVisible(false);
    }

    public void setDescriptionText(String text) {
        descriptionView.setText(text);
        setDescriptionAndCoverVisible(true);
        setTextAndLogoVisible(false);
    }

    /**
     * Switches to the logo arrangement, hiding the cover and the description.
     */
    public void setLogoImage(Bitmap bitmap) {
        logoView.setImageBitmap(bitmap);
        setDescriptionAndCoverVisible(false);
        setTextAndLogoVisible(true);
    }

    /**
     * The long description belongs to the logo arrangement, so setting it hides the cover.
     */
    public void setLongDescriptionText(String text) {
        longDescriptionView.setText(text);
        setDescriptionAndCoverVisible(false);
        setTextAndLogoVisible(true);
    }

    /**
     * Any value other than LinearLayout.VERTICAL, including HORIZONTAL, takes the horizontal
     * branch.
     */
    public void setOrientation(int orientation) {
        int small = (int) getResources().getDimension(DimenRes.custom_google_very_small_margin);
        if (orientation == LinearLayout.VERTICAL) {
            // Changes the width on the existing params object; the change takes effect with the
            // layout request that setLayoutParams makes below.
            container.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
            // Vertical uses one size step larger in each text view than horizontal: medium and
            // large instead of small and medium.
            shortDescriptionView.setTextAppearance(getContext(), StyleResources.SourceSansPro_Regular_Medium);
            longDescriptionView.setTextAppearance(getContext(), StyleResources.SourceSansPro_Regular_Large);
            // The cast relies on the params still being the FrameLayout params set in initView.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
            params.setMargins(small, small, small, small);
            setLayoutParams(params);
        } else {
            container.getLayoutParams().width = FrameLayout.LayoutParams.WRAP_CONTENT;
            shortDescriptionView.setTextAppearance(getContext(), StyleResources.SourceSansPro_Regular_Small);
            longDescriptionView.setTextAppearance(getContext(), StyleResources.SourceSansPro_Regular_Medium);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
            params.setMargins(small, 0, small, 0);
            setLayoutParams(params);
        }
    }

    /**
     * The short description belongs to the logo arrangement, so setting it hides the cover and
     * description.
     */
    public void setShortDescriptionText(String text) {
        shortDescriptionView.setText(text);
        setDescriptionAndCoverVisible(false);
        setTextAndLogoVisible(true);
    }
}
