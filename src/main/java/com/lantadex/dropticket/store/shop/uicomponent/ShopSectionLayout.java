/*
 * Base for shop sections: a vertical LinearLayout with a title, a subtitle and an action button
 * above a container that subclasses may fill. Construction inflates the shared layout and then
 * calls two hooks in order: createContentView to build the extra content, and, when that returns a
 * view, onContentViewAdded once the view is in the container. Both hooks run inside this
 * constructor, before any subclass constructor body, so subclass fields set in them must have no
 * initializer. Clicks on the action button, and item clicks raised by subclasses, go to one
 * optional listener.
 */
package com.lantadex.dropticket.store.shop.uicomponent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.res.LayoutRes;
import app.res.ViewIds;

import com.lantadex.dtmodule.shop.DTSectionDataView;

public class ShopSectionLayout extends ShopSectionLayoutAbstract {

    protected TextView actionView;
    protected TextView titleView;
    protected TextView subtitleView;
    /**
     * Holds the last value given to setShopSectionData; subclasses read the items themselves.
     */
    protected DTSectionDataView sectionData;

    private View titleContainer;

    protected ShopSectionListener listener;

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        setClipChildren(false);
        setClipToPadding(false);
        // Attached to this layout, so the returned view is this layout itself and the lookups
        // below search it.
        View contentView = LayoutInflater.from(getContext()).inflate(LayoutRes.shop_section_layout, this, true);
        // init views
        titleContainer = contentView.findViewById(ViewIds.shop_section_title_container);
        titleView = contentView.findViewById(ViewIds.shop_section_title);
        subtitleView = contentView.findViewById(ViewIds.shop_section_subtitle);
        actionView = contentView.findViewById(ViewIds.shop_section_action);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no listener is set, the click is ignored.
                if (listener != null) {
                    listener.onActionClick();
                }
            }
        });
        RelativeLayout container = contentView.findViewById(ViewIds.shop_section_container);
        // init extra content
        View extraContentView = createContentView(container);
        if (extraContentView != null) {
            extraContentView.setTag("shopContentViewTag");
            container.addView(extraContentView);
            // Called only after the view is in the container, so a hook can look up its children
            // through this layout.
            onContentViewAdded(extraContentView);
        }
    }

    public void onContentViewAdded(View contentView) {

    }

    public View createContentView(RelativeLayout parentView) {
        return null;
    }

    /**
     * Subclasses report item clicks by index through this method; the click is dropped when no
     * listener is set.
     */
    protected void dispatchItemClick(int position) {
        if (listener != null) {
            listener.onItemClick(position);
        }
    }

    public ShopSectionLayout(Context context) {
        super(context);
        initView();
    }

    public ShopSectionLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setActionVisible(boolean visible) {
        actionView.setVisibility((visible) ? VISIBLE : GONE);
    }

    public void setTitleContainerVisible(boolean visible) {
        titleContainer.setVisibility((visible) ? VISIBLE : GONE);
    }

    public void setShopScrollingPosition(int scrollX, int scrollY) {

    }

    public void setShopSectionData(DTSectionDataView sectionData) {
        this.sectionData = sectionData;
    }

    public void setShopSectionLayoutListener(ShopSectionListener listener) {
        this.listener = listener;
    }

    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
        // Null or "" hides the subtitle, while a text such as "New" shows it; the same rule
        // applies to the title below.
        subtitleView.setVisibility((subtitle == null || subtitle.isEmpty()) ? GONE : VISIBLE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility((title == null || title.isEmpty()) ? GONE : VISIBLE);
    }

    /**
     * THIS IS THE INTERFACE TO LISTEN BUTTON CLICK EVENTS
     */
    public interface ShopSectionListener {
        void onActionClick();

        void onItemClick(int itemIndex);
    }
}
