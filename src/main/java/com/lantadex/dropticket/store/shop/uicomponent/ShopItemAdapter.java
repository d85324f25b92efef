/*
 * Feeds shop entries into a filterable list, building product and banner rows in one of two
 * layouts chosen by layoutMode. setItems stores the entries this adapter reads by position.
 * getViewTypeFor maps each entry's type string and the current mode to a view type,
 * createItemViewHolder builds the matching layout and holder, and bindItemView fills it. Banner
 * images load through Picasso into Targets kept in each cover view's tag, so a rebound row cancels
 * its earlier request before starting a new one. setLayoutMode refreshes the list so rows are
 * typed and bound again for the new mode.
 */
package com.lantadex.dropticket.store.shop.uicomponent;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;

import com.lantadex.dtmodule.shop.DTItemDataView;
import com.lantadex.dtmodule.shop.DTTicketItemDataView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import app.core.FilterableListAdapter;
import app.inputhistory.TicketInputHistory;
import app.res.ColorRes;

import java.util.ArrayList;
import java.util.List;

class ShopItemAdapter extends FilterableListAdapter {

    /**
     * Entries read by position for typing and binding; each is cast to DTItemDataView, and product
     * entries to DTTicketItemDataView. setItems replaces the whole list.
     */
    private ArrayList items = new ArrayList();
    /**
     * 1 selects the vertical product layout and vertical banner orientation, and the default 0
     * selects the other layout. Banner binding tests for 0 and product binding tests for 1, so any
     * other value gets mode 0 product rows and banners bound as in mode 1.
     */
    private int layoutMode;

    /**
     * View types for products and banners while layoutMode is 1, so holders of the other layout
     * are not reused. fromValue maps them to PRODUCT and BANNER.
     */
    private static final int VERTICAL_PRODUCT_VIEW_TYPE = 3;
    private static final int VERTICAL_BANNER_VIEW_TYPE = 4;

    /**
     * Row kinds, with the numbers used as view types when layoutMode is not 1.
     */
    enum ItemType {

        NO_ITEM_TYPE(0),
        PRODUCT(1),
        BANNER(2);

        private int value;

        ItemType(int value) {
            this.value = value;
        }

        /**
         * Folds both numbering schemes back to a kind: 4 and 2 give BANNER, 3 and 1 give PRODUCT,
         * and any other number gives NO_ITEM_TYPE.
         */
        public static ItemType fromValue(int value) {
            switch (value) {
                case VERTICAL_BANNER_VIEW_TYPE:
                case 2:
                    return BANNER;
                case VERTICAL_PRODUCT_VIEW_TYPE:
                case 1:
                    return PRODUCT;
                case 0:
                default:
                    return NO_ITEM_TYPE;
            }
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The field is typed as the base layout so one bind path serves both product layouts.
     */
    private class ProductHolder extends ItemViewHolder {

        ShopUnitOneItemLayout layout;

        private ProductHolder(ShopUnitOneItemLayout itemView) {
            super(itemView);
            layout = itemView;
        }
    }

    /**
     * Made only in layout mode 1; in that mode bindItemView casts the layout back to the vertical
     * class, which relies on this holder being the one handed back for those rows.
     */
    private class VerticalProductHolder extends ProductHolder {

        private VerticalProductHolder(ShopUnitOneItemVerticalLayout itemView) {
            super(itemView);
            layout = itemView;
        }
    }

    private class BannerHolder extends ItemViewHolder {

        ShopUnitTwoItemLayout layout;

        private BannerHolder(ShopUnitTwoItemLayout itemView) {
            super(itemView);
            layout = itemView;
        }
    }

    ShopItemAdapter(Context context, List bags, boolean useBagForFiltering, ChangeListener changeListener) {
        super(context, bags, useBagForFiltering, changeListener);
    }

    /**
     * Positions past the end of items give NO_ITEM_TYPE. For example, a "banner" entry yields 4 in
     * mode 1, which fromValue turns back into BANNER, and 2 in mode 0. The distinct numbers keep
     * holders built for one mode from being handed to the other.
     */
    @Override
    public int getViewTypeFor(int position) {
        if (position < items.size()) {
            final DTItemDataView dataView = (DTItemDataView) items.get(position);
            switch(dataView.getType()) {
                case "product": return layoutMode == 1 ? VERTICAL_PRODUCT_VIEW_TYPE : ItemType.PRODUCT.getValue();
                case "banner": return layoutMode == 1 ? VERTICAL_BANNER_VIEW_TYPE : ItemType.BANNER.getValue();
                default: return ItemType.NO_ITEM_TYPE.getValue();
            }
        }
        return ItemType.NO_ITEM_TYPE.getValue();
    }

    /**
     * Decodes the view type reported for the position with fromValue and fills the holder from the
     * entry at that same position.
     */
    @Override
    public void bindItemView(ItemViewHolder holder, int position) {
        try {
            ItemType itemType = ItemType.fromValue(getItemViewType(position));
            switch(itemType) {
                case PRODUCT: {
                    DTTicketItemDataView dataView = (DTTicketItemDataView) items.get(position);
                    ProductHolder ph = (ProductHolder) holder;
                    ph.layout.setShortDescriptionText(dataView.getShortDescription());
                    ph.layout.setIcons(dataView.getServiceTypes(), 0);
                    // A null or empty logo skips the load and clears the view.
                    if (dataView.getLogo() != null && !dataView.getLogo().isEmpty()) {
                        Picasso.get().load(dataView.getLogo())
                                .into(ph.layout.getLogoImageView());
                    } else {
                        // Cancelling stops a load still pending for an earlier entry from landing
                        // in this recycled view after it is cleared.
                        Picasso.get().cancelRequest(ph.layout.getLogoImageView());
                        ph.layout.getLogoImageView().setImageDrawable(null);
                    }
                    // Mode 1 holders are vertical layouts. They show the caption, or an empty one
                    // when it is absent, and put the price on the action button instead of a price
                    // label.
                    if (layoutMode == 1) {
                        ph.layout.setLongDescriptionText(dataView.getLongDescription());
                        ShopUnitOneItemVerticalLayout layout = (ShopUnitOneItemVerticalLayout) ph.layout;
                        String caption = dataView.getCaption() != null? dataView.getCaption() : "";
                        layout.setInfo(caption);
                        layout.setActionButtonParams(dataView.getPrice(), 0);
                    }
                    else {
                        ph.layout.setLongDescriptionText(dataView.getLongDescription());
                        ph.layout.setPriceText(dataView.getPrice());
                    }
                    break;
                }
                case BANNER: {
                    DTItemDataView dataView = (DTItemDataView) items.get(position);
                    BannerHolder bh = (BannerHolder) holder;
                    // Mode 0 tries the cover image and other modes try the full image. When the
                    // chosen image URL is null or empty, the logo and texts are shown instead.
                    if (layoutMode == 0) {
                        if (!bindCoverImage(dataView, bh)) {
                            bindLogoAndText(dataView, bh);
                        }
                    } else {
                        if (!bindFullImage(dataView, bh)) {
                            bindLogoAndText(dataView, bh);
                        }
                    }
                    break;
                }
            }
        }catch(ClassCastException exc) {}
    }

    /**
     * Builds a fresh layout for the kind. The layout class or orientation depends on layoutMode at
     * creation time, which the view type numbers already encode. NO_ITEM_TYPE yields null.
     */
    @Override
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        ItemType itemType = ItemType.fromValue(viewType);
        switch(itemType) {
            case PRODUCT:
                if (layoutMode == 1) {
                    ShopUnitOneItemVerticalLayout layout = new ShopUnitOneItemVerticalLayout(getContext2());
                    return new VerticalProductHolder(layout);
                }
                else {
                    ShopUnitOneItemLayout layout = new ShopUnitOneItemLayout(getContext2());
                    return new ProductHolder(layout);
                }
            case BANNER:
                ShopUnitTwoItemLayout layout = new ShopUnitTwoItemLayout(getContext2());
                if (layoutMode == 1) {
                    layout.setOrientation(LinearLayout.VERTICAL);
                }
                return new BannerHolder(layout);
        }
        return null;
    }

    /**
     * Holds the caller's list itself for position lookups and hands the same list to the base
     * adapter.
     */
    public void setItems(ArrayList items, boolean dataChanged) {
        this.items = items;
        super.setItems(items, dataChanged);
    }

    /**
     * Refreshing after the change makes rows be typed and bound again, so product rows get the
     * holder class and banners the orientation of the new mode.
     */
    public void setLayoutMode(int mode) {
        this.layoutMode = mode;
        notifyDataSetChanged();
    }

    /**
     * Returns false without touching the view when there is no full image URL. Otherwise it clears
     * the old bitmap and shows the error color as background while loading. It then cancels the
     * Target left by a previous bind of this view and starts a new load.
     */
    private boolean bindFullImage(final DTItemDataView dataView, final BannerHolder bannerHolder) {

        if (null != dataView.getFullImage() && !dataView.getFullImage().isEmpty()) {

            bannerHolder.layout.getCoverImageView().setImageBitmap(null);

            final Target target = new Target() {

                @Override
                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {

                    // The bitmap is set when the fade starts, so it appears from alpha 0 and
                    // reaches full opacity over 300 ms.
                    final ObjectAnimator animator = ObjectAnimator.ofFloat(bannerHolder.layout.getCoverImageView(), "alpha", 0.f, 1.f);
                    animator.setDuration(300);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            bannerHolder.layout.setCoverImage(bitmap);
                        }
                        @Override
                        public void onAnimationEnd(Animator animator) {}
                        @Override
                        public void onAnimationCancel(Animator animator) {}
                        @Override
                        public void onAnimationRepeat(Animator animator) {}
                    });
                    animator.start();
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable drawable) {
                    // Alpha is forced back to 1 so the error color is fully visible, whatever
                    // alpha an earlier fade left.
                    bannerHolder.layout.getCoverImageView().setBackgroundColor(getContext2().getResources().getColor(ColorRes.banner_loading_error));
                    bannerHolder.layout.getCoverImageView().setAlpha(1.0f);
                }

                @Override
                public void onPrepareLoad(Drawable drawable) {}
            };

            bannerHolder.layout.getCoverImageView().setBackgroundColor(getContext2().getResources().getColor(ColorRes.banner_loading_error));
            Object previous = bannerHolder.layout.getCoverImageView().getTag();
            if (previous instanceof Target) {
                Picasso.get().cancelRequest((Target) previous);
            }
            // Storing the Target in the view tag keeps a strong reference to it, since Picasso
            // holds Targets only weakly. It also lets the next bind of this view find and cancel
            // it.
            bannerHolder.layout.getCoverImageView().setTag(target);

            Picasso.get().load(dataView.getFullImage())
                    .into(target);

            return true;
        }
        return false;

    }

    /**
     * Same loading steps as bindFullImage, using the cover URL. It also shows the caption: after
     * the palette helper runs on success, or directly on failure.
     */
    private boolean bindCoverImage(final DTItemDataView dataView, final BannerHolder bannerHolder) {

        if (null != dataView.getCover() && !dataView.getCover().isEmpty()) {

            bannerHolder.layout.getCoverImageView().setImageBitmap(null);

            final Target target = new Target() {

                @Override
                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {

                    final ObjectAnimator animator = ObjectAnimator.ofFloat(bannerHolder.layout.getCoverImageView(), "alpha", 0.f, 1.f);
                    animator.setDuration(300);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            bannerHolder.layout.setCoverImage(bitmap);
                        }
                        @Override
                        public void onAnimationEnd(Animator animator) {}
                        @Override
                        public void onAnimationCancel(Animator animator) {}
                        @Override
                        public void onAnimationRepeat(Animator animator) {}
                    });
                    animator.start();

                    final String caption = dataView.getCaption();
                    if (null != caption && !caption.isEmpty()) {
                        // The caption text is set only from the callback of applyBannerPalette,
                        // which receives the loaded bitmap and the description view.
                        TicketInputHistory.getInstance().applyBannerPalette(getContext2(), bitmap, bannerHolder.layout.getDescriptionTextView(), (value, extra) -> {
                            bannerHolder.layout.setDescriptionText(caption);
                        });
                    }
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable drawable) {
                    bannerHolder.layout.getCoverImageView().setBackgroundColor(getContext2().getResources().getColor(ColorRes.banner_loading_error));
                    bannerHolder.layout.getCoverImageView().setAlpha(1.0f);
                    bannerHolder.layout.setDescriptionText(dataView.getCaption());
                }

                @Override
                public void onPrepareLoad(Drawable drawable) {}
            };

            bannerHolder.layout.getCoverImageView().setBackgroundColor(getContext2().getResources().getColor(ColorRes.banner_loading_error));
            Object previous = bannerHolder.layout.getCoverImageView().getTag();
            if (previous instanceof Target) {
                Picasso.get().cancelRequest((Target) previous);
            }
            bannerHolder.layout.getCoverImageView().setTag(target);

            Picasso.get().load(dataView.getCover())
                    .into(target);

            return true;
        }
        return false;

    }

    /**
     * Sets the texts and loads the logo only when a logo URL is present. With none, the texts stay
     * as the holder had them and false is returned.
     */
    private boolean bindLogoAndText(final DTItemDataView dataView, final BannerHolder bannerHolder) {

        if (null != dataView.getLogo() && !dataView.getLogo().isEmpty()) {

            bannerHolder.layout.setShortDescriptionText(dataView.getShortDescription());
            bannerHolder.layout.setLongDescriptionText(dataView.getLongDescription());

            Picasso.get().load(dataView.getLogo())
                    .into(bannerHolder.layout.getLogoImageView());

            return true;
        }
        return false;
    }
}
