/*
 * Shows a section's items as a paged banner carousel on a RollPagerView, where each page loads its
 * banner with Picasso and fades it in. onContentViewAdded wires up the pager, its adapter and a
 * touch overlay. setShopSectionData copies the items into the adapter; when there is exactly one
 * item, it pauses auto play and shows the overlay. The overlay swallows every touch, so a single
 * banner cannot be swiped, and it turns a finger lift into a click on item 0. With more items, the
 * pager's own item click listener reports the page position through the base item click dispatch.
 */
package com.lantadex.dropticket.store.shop.uicomponent;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.core.ResultCallback;
import app.inputhistory.TicketInputHistory;
import pager.RollPagerAdapter;
import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.ViewIds;

import com.lantadex.dtmodule.shop.DTItemDataView;
import com.lantadex.dtmodule.shop.DTSectionDataView;
import com.jude.rollviewpager.RollPagerView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

public class ShopCaroselSectionLayout extends ShopSectionLayout {

    private BannerPagerAdapter adapter;
    private RollPagerView pager;
    /**
     * Overlay above the pager, shown only while the section holds exactly one item.
     */
    private View disableSwipeView;

    private void setDisableSwipeVisible(boolean visible) {
        disableSwipeView.setVisibility((visible) ? View.VISIBLE : View.GONE);
    }

    private void stopAutoPlay() {
        pager.pause();
    }

    private void onBannerClick(int position) {
        dispatchItemClick(position);
    }

    /**
     * Returns true for every event, so the pager under the overlay never receives a touch. Only
     * ACTION_UP with exactly one item counts as a click; with any other count the touch is
     * consumed and no click is raised.
     */
    private boolean onDisableSwipeTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP
                && adapter.getItemCount() == 1) {
            dispatchItemClick(0);
        }
        return true;
    }

    public ShopCaroselSectionLayout(Context context) {
        super(context);
    }

    @Override
    public void onContentViewAdded(View contentView) {
        super.onContentViewAdded(contentView);
        // init pager
        pager = contentView.findViewById(ViewIds.shop_carosel_section_pager);
        pager.setHintView(null);
        pager.setAnimationDurtion(600);
        pager.setOnItemClickListener((position) -> onBannerClick(position));
        // init adapter
        adapter = new BannerPagerAdapter(pager);
        pager.setAdapter(adapter);
        // init listener
        disableSwipeView = findViewById(ViewIds.shop_carosel_section_disable_swipe_view);
        disableSwipeView.setOnTouchListener(
                (v, event) -> onDisableSwipeTouch(v, event)
        );
    }

    @Override
    public View createContentView(RelativeLayout parentView) {
        // Inflated against parentView without attaching, so that the base can add it to the
        // container itself.
        View contentView = LayoutInflater.from(getContext()).inflate(LayoutRes.shop_carosel_section_layout, parentView, false);

        return contentView;
    }

    public void scrollToFirst() {
        // Moves the underlying ViewPager back to the first page.
        pager.getViewPager().setCurrentItem(0);
    }

    public void setAutoPlayDelay(int delay) {
        pager.setPlayDelay(delay);
    }

    @Override
    public void setShopScrollingPosition(int scrollX, int scrollY) {
        super.setShopScrollingPosition(scrollX, scrollY);
    }

    @Override
    public void setShopSectionData(DTSectionDataView sectionData) {
        super.setShopSectionData(sectionData);
        if (sectionData != null) {
            // INSERT TO ADAPTER
            adapter.setItems(new ArrayList<>(sectionData.getItems()));
            // CHECK IF DISABLE SWIPE NEEDED
            if (sectionData.getItems().size() == 1) {
                stopAutoPlay();
                setDisableSwipeVisible(true);
            } else {
                setDisableSwipeVisible(false);
            }
        }
    }

    /**
     * Pager adapter that builds a fresh banner page for each position from its items list;
     * setItems replaces that list as a whole.
     */
    private class BannerPagerAdapter extends RollPagerAdapter {

        private ArrayList items;

        BannerPagerAdapter(RollPagerView view) {
            super(view);
            items = new ArrayList();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public View getView(ViewGroup container, int position) {
            // Inflated with no parent and returned for the pager to attach.
            ConstraintLayout itemLayout = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(LayoutRes.shop_banner_layout, null);
            ImageView image = itemLayout.findViewById(ViewIds.banner_image);
            TextView description = itemLayout.findViewById(ViewIds.banner_description);
            // GET URL
            String url = (items.get(position) == null)
                    ? null
                    : ((DTItemDataView)items.get(position)).getBanner();
            // GET TARGET FROM IMAGE
            Target target;
            // Reuses a Target stored on the image's tag when one is there. Otherwise it builds a
            // new one that captures this page's image, description view and position.
            if (image.getTag() != null && image.getTag().getClass().equals(Target.class)) {
                target = (Target) image.getTag();
            } else {
                target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // LOAD IMAGE
                        ObjectAnimator anim = ObjectAnimator.ofFloat(image, "alpha", 0, 1);
                        anim.setDuration(300);
                        anim.setInterpolator(new AccelerateDecelerateInterpolator());
                        anim.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                image.setBackgroundColor(Color.WHITE);
                                image.setImageBitmap(bitmap);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {

                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        anim.start();
                        // LOAD DESCRIPTION
                        String desc = ((DTItemDataView)items.get(position)).getLongDescription();
                        // With a null or empty long description, the description view is left as
                        // it is; otherwise a palette is applied from the bitmap before the text is
                        // set.
                        if (desc != null && !desc.isEmpty()) {
                            TicketInputHistory.getInstance().applyBannerPalette(
                                    getContext(), bitmap, description, new ResultCallback() {
                                @Override
                                public void onResult(Boolean success, Object object) {
                                    // The text is set in the callback whether or not the palette
                                    // step reports success.
                                    description.setText(desc);
                                }
                            });
                        }
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        // On failure the error color stays as the background, alpha is forced to
                        // 1, and the description is set directly with no palette step.
                        image.setBackgroundColor(getResources().getColor(ColorRes.banner_loading_error));
                        image.setAlpha(1.f);
                        description.setText(((DTItemDataView)items.get(position)).getLongDescription());
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                };
            }
            // The tag keeps a strong reference to the target, which Picasso holds only weakly, so
            // the target is not collected before the load finishes.
            image.setTag(target);
            // The error color is the background until a bitmap loads; a successful load replaces
            // it with white.
            image.setBackgroundColor(getResources().getColor(ColorRes.banner_loading_error));
            Picasso.get().load(url).into(target);

            return itemLayout;
        }

        /**
         * Takes the given list as it is, without copying, and redraws the pages.
         */
        void setItems(ArrayList items) {
            this.items = items;
            notifyDataSetChanged();
        }

    }
}
