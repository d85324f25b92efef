/*
 * Ticket row header with a checkbox for multi-selection in place of the status check and ripple.
 * The left header holds the checkbox, and the right header shows title, subtitle, info and service
 * icons, with the progress bar and action button hidden. bind fills these from a DTTicketDataView
 * and adds an operation item. A click on the row toggles the selected field and the checkbox is
 * set to follow it, while setSelection sets both from outside. The collapse and expand animators
 * are the parent's list plus this class's own list.
 */
package com.lantadex.dropticket.collectionview.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.lantadex.dropticket.collectionview.ItemHeaderView;
import com.lantadex.dtmodule.DTActionDataView;
import com.lantadex.dtmodule.DTTicketDataView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.nineoldandroids.animation.Animator;

import app.inputhistory.TicketInputHistory;
import app.res.ColorRes;
import app.res.DimenRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class SelectableTicketItemView extends ItemHeaderView {

    protected TextView titleView;
    protected TextView subtitleView;
    protected TextView infoView;
    protected View rightHeader;
    protected LinearLayout iconsLayout;
    /**
     * Holder passed to createLeftHeader; bind resets its background and visibility on every call.
     */
    private ViewGroup leftHeader;
    private List expandAnimators = new ArrayList<>();
    private List collapseAnimators = new ArrayList<>();
    private MaterialCheckBox checkBox;
    /**
     * Selection state; the checkbox is always set from this field and never read back.
     */
    private boolean selected = false;

    public SelectableTicketItemView(Context context) {
        super(context);
    }

    @Override
    protected void createLeftHeader(Context context, ViewGroup holder) {
        super.createLeftHeader(context, holder);

        leftHeader = holder;

        inflate(context, LayoutRes.selectable_ticket_left_header_item, holder);
        checkBox = findViewById(ViewIds.ticket_check);
        checkBox.setChecked(false);
        // The view itself handles checkbox clicks, so a tap on the box goes through onClick and
        // toggles selected.
        checkBox.setOnClickListener(this);
    }

    @Override
    protected void createRightHeader(Context context, ViewGroup holder) {
        super.createRightHeader(context, holder);

        inflate(context, LayoutRes.ticket_right_header_item, holder);
        titleView = findViewById(ViewIds.ticket_title);
        subtitleView = findViewById(ViewIds.ticket_subtitle);
        infoView = findViewById(ViewIds.ticket_info);
        ProgressBar progressBar = findViewById(ViewIds.ticket_right_progress);
        // This variant shows neither progress nor the action button, so both are hidden once here
        // and bind never touches them.
        progressBar.setVisibility(GONE);

        TextView actionButton = findViewById(ViewIds.ticket_action);
        actionButton.setVisibility(GONE);

        rightHeader = holder;
        iconsLayout = findViewById(ViewIds.ticket_icons);
    }

    @Override
    protected void createContent(Context context) {
        super.createContent(context);
    }

    @Override
    protected List<Animator> getCollapseAnimators() {
        // Adds this class's animators to the list returned by the parent and returns that same
        // list.
        List<Animator> animators = super.getCollapseAnimators();
        animators.addAll(collapseAnimators);
        return animators;
    }

    @Override
    protected List<Animator> getExpandAnimators() {
        List<Animator> animators = super.getExpandAnimators();
        animators.addAll(expandAnimators);
        return animators;
    }

    public void bind(DTTicketDataView item) {
        this.setTitle(item.getVendor());

        this.setSubtitle(item.getName(), item.getStatus());

        // Info text is cleared when the ticket has none, so a reused row shows no stale text.
        this.setInfo(item.isHasInfo()?item.getInfo(): "");

        this.setIcons(item.getTypes(), item.getStatus());

        setOperation(item.getOperations());

        // Unlike TicketItemView, the left header is shown with a transparent background whatever
        // the ticket's status.
        leftHeader.setBackgroundColor(Color.TRANSPARENT);
        leftHeader.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // The box may already have toggled itself on the click; setChecked makes it match the
        // field.
        selected = !selected;
        checkBox.setChecked(selected);
    }

    public void setIcons(List<String> services, int status) {
        // A null list leaves the current icons in place; an empty list clears them. Each service
        // gets a square icon of small_icon_size with a small_icon_margin gap on its right, and its
        // drawable is chosen by service and status.
        if (iconsLayout != null && services != null) {
            iconsLayout.removeAllViews();
            for (String service : services) {
                ImageView imageView = new ImageView(getContext());

                ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(
                        getResources().getDimensionPixelSize(DimenRes.small_icon_size),
                        getResources().getDimensionPixelSize(DimenRes.small_icon_size));
                params.setMargins(0, 0, getResources().getDimensionPixelSize(DimenRes.small_icon_margin), 0);
                imageView.setLayoutParams(params);

                imageView.setImageDrawable(VectorDrawableCompat.create(getResources(), TicketInputHistory.getInstance().getServiceIconRes(service, status), null));
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iconsLayout.addView(imageView);
            }
        }
    }

    public void setInfo(String info) {
        if (infoView != null) {
            infoView.setText(info);
        }
    }

    /**
     * Expects a non-null list: an empty list gives a delete item and any other gives a "more"
     * item. Each call passes a new view to addOperationView.
     */
    public void setOperation(List<DTActionDataView> operations) {
        TextView operation = new TextView(getContext());
        operation.setGravity(13);

        if (operations.size() == 0) { // Delete view
            VectorDrawableCompat drawable = VectorDrawableCompat.create(getResources(),
                    DrawableRes.ic_delete, null);
            // VectorDrawableCompat.create can return null; the item then keeps its text with no
            // icon.
            if (drawable != null) {
                drawable.setColorFilter(getResources().getColor(ColorRes.icon_tint_color),
                        PorterDuff.Mode.SRC_IN);
                operation.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            }
            operation.setText(StringResources.Operation_Delete);
        } else { // More view
            VectorDrawableCompat drawable = VectorDrawableCompat.create(getResources(),
                    DrawableRes.ic_more, null);
            if (drawable != null) {
                drawable.setColorFilter(getResources().getColor(ColorRes.icon_tint_color),
                        PorterDuff.Mode.SRC_IN);
                operation.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            }
            operation.setText(StringResources.Operation_More);
        }

        this.addOperationView(operation);
    }

    /**
     * Sets the state without going through onClick, so the parent's click handling does not run.
     */
    public void setSelection(boolean isSelected) {
        selected = isSelected;
        checkBox.setChecked(isSelected);
    }

    public void setSubtitle(String subtitle, int status) {
        if (subtitleView != null) {
            subtitleView.setText(subtitle);

            TextView subtitle_view = subtitleView;
            Resources resources = getResources();
            // Status picks the style: 1, 2, 4 and any unlisted value strike through in the
            // secondary colour; 6 uses the secondary colour without a strike; 0, 3 and 11 use the
            // primary colour without a strike. For example, status 5 falls to the default and is
            // struck through.
            switch (status) {
                case 1:
                case 2:
                    // setPaintFlags replaces all flags, so each branch sets ANTI_ALIAS_FLAG again
                    // and a strike left on a reused row is removed.
                    subtitle_view.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
                    subtitleView.setTextColor(resources.getColor(ColorRes.dark_secondary));
                    break;
                case 4:
                    subtitleView.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
                    subtitleView.setTextColor(resources.getColor(ColorRes.dark_secondary));
                    break;
                case 6:
                    subtitleView.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
                    subtitleView.setTextColor(resources.getColor(ColorRes.dark_secondary));
                    break;
                case 0:
                case 3:
                case 11:
                    subtitleView.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
                    subtitleView.setTextColor(ContextCompat.getColor(getContext(), ColorRes.dark_primary));
                    break;
                default:
                    subtitleView.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
                    subtitleView.setTextColor(ContextCompat.getColor(getContext(), ColorRes.dark_secondary));
                    break;
            }
        }
    }

    /**
     * The title is set only once createRightHeader has found the view.
     */
    public void setTitle(String title) {
        if (titleView != null)
            titleView.setText(title);
    }
}
