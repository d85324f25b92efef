/*
 * Ticket row header that shows a status check with a ripple in the left header, and ticket text,
 * service icons, progress and an action button on the right. bind fills the right side from a
 * DTTicketDataView. For status 0 it shows the check at once, or, when setStateChanged(true) came
 * first, posts a CheckRevealRunnable that animates the check in and then starts the ripple through
 * CheckRevealEndListener. The static helpers give those two package classes access to the private
 * header and ripple methods. setActionHidden and setBlockAnimation set flags that later binds
 * read.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.lantadex.dropticket.animators.RippleAnimationView;
import com.lantadex.dropticket.collectionview.ItemHeaderView;
import com.lantadex.dtmodule.DTActionDataView;
import com.lantadex.dtmodule.DTTicketDataView;
import com.nineoldandroids.animation.Animator;

import app.core.UiUtils;
import app.inputhistory.TicketInputHistory;
import app.res.ColorRes;
import app.res.DimenRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class TicketItemView extends ItemHeaderView {

    protected TextView titleView;
    protected TextView subtitleView;
    protected TextView infoView;
    protected LinearLayout iconsLayout;
    protected View rightView;
    protected View leftView;
    /**
     * Same holder as leftView; kept private and reached through the static leftHeaderOf.
     */
    private ViewGroup leftHeader;
    protected ImageView checkIcon;
    protected ProgressBar progressBar;
    protected TextView actionButton;
    protected View circleView;
    protected RippleAnimationView rippleView;

    /**
     * Set through setStateChanged before bind; a status 0 bind uses it to choose the animated
     * reveal and then clears it.
     */
    protected boolean stateChanged = false;

    /**
     * When true, a status 0 bind without a state change shows the check but stops the ripple
     * instead of starting it.
     */
    protected boolean blockAnimation = false;

    /**
     * Read by setActionButtonParams, so it overrides the visibility asked for on every later bind.
     */
    protected boolean actionHidden = false;

    private List expandAnimators = new ArrayList<>();
    private List collapseAnimators = new ArrayList<>();

    public TicketItemView(Context context) {
        super(context);
    }

    /**
     * Package access for CheckRevealRunnable, which resizes and shows the private header.
     */
    static ViewGroup leftHeaderOf(TicketItemView view) {
        return view.leftHeader;
    }

    /**
     * Called by CheckRevealRunnable to reset the header before growing it.
     */
    static void hideContentOf(TicketItemView view) {
        view.hideContentAndStopRipple();
    }

    /**
     * Called by CheckRevealEndListener once the reveal ends, with the delay bind chose.
     */
    static void startRippleOf(TicketItemView view, int delay) {
        view.startRipple(delay);
    }

    @Override
    protected void createLeftHeader(Context context, ViewGroup holder) {
        super.createLeftHeader(context, holder);

        leftHeader = holder;

        inflate(context, LayoutRes.ticket_left_header_item, holder);
        checkIcon = findViewById(ViewIds.ticket_check_icon);
        leftView = holder;
        circleView = findViewById(ViewIds.ticket_circle);
    }

    @Override
    protected void createRightHeader(Context context, ViewGroup holder) {
        super.createRightHeader(context, holder);

        inflate(context, LayoutRes.ticket_right_header_item, holder);
        titleView = findViewById(ViewIds.ticket_title);
        subtitleView = findViewById(ViewIds.ticket_subtitle);
        infoView = findViewById(ViewIds.ticket_info);
        progressBar = findViewById(ViewIds.ticket_right_progress);
        rippleView = (RippleAnimationView) findViewById(ViewIds.ticket_ripple_animation);

        actionButton = findViewById(ViewIds.ticket_action);

        rightView = holder;
        iconsLayout = findViewById(ViewIds.ticket_icons);
    }

    @Override
    protected void createContent(Context context) {
        super.createContent(context);
    }

    @Override
    protected List<Animator> getCollapseAnimators() {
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

    /**
     * If true prevents action button from showing
     */
    public void setActionHidden(boolean actionHidden) {
        // Clearing the flag does not show the button again; that waits for the next
        // setActionButtonParams call.
        this.actionHidden = actionHidden;
        if (actionHidden)
            actionButton.setVisibility(View.GONE);
    }

    public void bind(DTTicketDataView item) {
        this.setTitle(item.getVendor());

        this.setSubtitle(item.getName(), item.getStatus());

        this.setInfo(item.isHasInfo()?item.getInfo(): "");

        this.setIcons(item.getTypes(), item.getStatus());

        // The button is asked to show when the ticket has at least one action: one action gives
        // VISIBLE, and a null or empty list gives GONE, before actionHidden is applied.
        this.setActionButtonParams(
                item.getActionShortcut(),
                (item.getActions() == null || item.getActions().size() <= 0)?View.GONE:View.VISIBLE);

        this.updateProgress(item.getStatus());

        this.setOperation(item.getOperations());

        // Reset before the status switch, so a reused row loses the background_check set by an
        // earlier status 0 bind.
        leftHeader.setBackgroundColor(Color.TRANSPARENT);

        switch (item.getStatus()) {
            case 0: {
                int resource = item.isOffline()?DrawableRes.ic_alert:DrawableRes.ic_check;
                // Animated path: the posted runnable collapses and regrows the header, and the
                // ripple waits for its end listener. Offline tickets get a 1000 ms ripple delay
                // and others 1750 ms.
                if (stateChanged) {
                    checkIcon.setImageResource(resource);
                    stateChanged = false;
                    scheduleCheckReveal(!item.isOffline()?1750:1000);
                } else {
                    leftHeader.setBackgroundResource(DrawableRes.background_check);
                    leftHeader.setVisibility(View.VISIBLE);
                    setCheckParams(resource, View.VISIBLE);
                    // Same 24 dp size the reveal animation ends at, set directly because no
                    // animation runs on this path.
                    int px = (int) UiUtils.dpToPx(getContext(), 24);
                    checkIcon.getLayoutParams().width = px;
                    checkIcon.getLayoutParams().height = px;
                    checkIcon.requestLayout();

                    if (!blockAnimation)
                        startRipple(!item.isOffline()?1750:1000);
                    else
                        stopRipple();
                }
                break;
            }
            default:
                // Any status other than 0 has no check, so the header is hidden.
                hideContentAndStopRipple();
                break;
        }
    }

    public void setActionButtonParams(String text, int visibility) {
        if (actionButton != null) {
            // actionHidden wins over the visibility the caller asked for.
            if (actionHidden) {
                visibility = View.GONE;
            }

            actionButton.setText(text);
            actionButton.setVisibility(visibility);
            // Sets the ripple view to zero size at the button's centre, offset by item_left_w:
            // with top 10, height 40, right 300 and width 80 it gets topMargin 30 and leftMargin
            // 260 minus item_left_w. The positions come from the last layout pass, so they are 0
            // before the button is first laid out.
            if (visibility == View.VISIBLE) {
                RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) rippleView.getLayoutParams());
                params.topMargin = actionButton.getHeight() / 2 + actionButton.getTop();
                params.leftMargin = actionButton.getRight() - (actionButton.getWidth() / 2) -
                        getResources().getDimensionPixelSize(DimenRes.item_left_w);
                params.width = 0;
                params.height = 0;
                rippleView.requestLayout();
            }
        }
    }

    public void setActionClick(View.OnClickListener listener) {
        if (actionButton != null)
            actionButton.setOnClickListener(listener);
    }

    public void setBlockAnimation(boolean block) {
        this.blockAnimation = block;
    }

    /**
     * Does nothing until createLeftHeader has found the icon.
     */
    public void setCheckParams(int drawable, int visibility) {
        if (checkIcon != null) {
            checkIcon.setVisibility(visibility);
            checkIcon.setImageResource(drawable);
        }
    }

    public void setIcons(List<String> services, int status) {
        // A null list leaves the current icons; an empty one clears them. Each service becomes a
        // small_icon_size square with small_icon_margin on its right, its drawable taken from
        // TicketInputHistory by service and status.
        if (iconsLayout != null && services != null) {
            iconsLayout.removeAllViews();
            for (String service : services) {
                ImageView icon = new ImageView(getContext());

                ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(
                        getResources().getDimensionPixelSize(DimenRes.small_icon_size),
                        getResources().getDimensionPixelSize(DimenRes.small_icon_size));
                params.setMargins(0, 0, getResources().getDimensionPixelSize(DimenRes.small_icon_margin), 0);
                icon.setLayoutParams(params);

                icon.setImageDrawable(VectorDrawableCompat.create(getResources(), TicketInputHistory.getInstance().getServiceIconRes(service, status), null));
                icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iconsLayout.addView(icon);
            }
        }
    }

    public void setInfo(String info) {
        if (infoView != null) {
            infoView.setText(info);
        }
    }

    /**
     * Needs a non-null list: an empty list gives a delete item and any other gives a "more" item.
     * Each call passes a new view to addOperationView.
     */
    public void setOperation(List<DTActionDataView> operations) {
        TextView operation = new TextView(getContext());
        operation.setGravity(13);

        if (operations.size() == 0) { // Delete view
            VectorDrawableCompat drawable = VectorDrawableCompat.create(getResources(),
                    DrawableRes.ic_delete, null);
            // A null drawable leaves the item as text only.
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

    public void setStateChanged(boolean changed) {
        stateChanged = changed;
    }

    public void setSubtitle(String subtitle, int status) {
        if (subtitleView != null) {
            subtitleView.setText(subtitle);

            TextView subtitle_view = subtitleView;
            Resources resources = getResources();
            // Statuses 1, 2, 4 and unlisted values strike through in the secondary colour, 6 is
            // secondary without a strike, and 0, 3 and 11 are primary without a strike.
            // setPaintFlags replaces all flags, so a reused row loses an earlier strike.
            switch (status) {
                case 1:
                case 2:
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

    public void setTitle(String title) {
        if (titleView != null)
            titleView.setText(title);
    }

    private void scheduleCheckReveal(final int delay) {
        // Posting to rightView defers the reveal to a later message on the UI thread, after bind
        // has returned.
        rightView.post(new CheckRevealRunnable(this, delay));
    }

    private void startRipple(int delay) {
        rippleView.startRipple(delay);
    }

    private void stopRipple() {
        rippleView.stopRipple();
    }

    /**
     * Used by bind for statuses other than 0 and, through hideContentOf, at the start of a reveal.
     */
    private void hideContentAndStopRipple() {
        leftHeader.setVisibility(View.GONE);
        rippleView.stopRipple();
    }

    private void updateProgress(int status) {
        // Only status 6 shows the progress bar; every other status hides it.
        progressBar.setVisibility(status == 6?View.VISIBLE:View.GONE);
    }
}
