/*
 * Groups form cells in a vertical block with an optional header, footer and separator, plus a swap
 * button that exchanges the values of the first two cells. Children added with addView(View) go
 * into the inner container, not into the layout itself. swapValues runs only when both cells hold
 * text: it rotates the swap icon and slides the two cells past each other. It exchanges their
 * values and valueDetails when the animation starts, and when it ends puts each data object back
 * in its own cell and each cell back at its place.
 */
package com.lantadex.dropticket.store.shop.filter.form.cell;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.DimenRes;
import app.res.LayoutRes;
import app.res.ViewIds;

import com.lantadex.dtmodule.DTInputDataView;

public class InputGroupFormCellView extends LinearLayout {

    private TextView headerView;
    private TextView footerView;
    private View separator;
    private View swapIcon;
    private LinearLayout container;

    public InputGroupFormCellView(Context context) {
        super(context);
        initViews(context);
    }

    private void onSwapClicked(View v) {

        swapValues();
    }

    /**
     * The layout must supply the header, footer, container, separator and swap icon ids; the
     * icon's activated state records which half-turn it is at, starting unrotated.
     */
    private void initViews(Context context) {

        inflate(context, LayoutRes.input_group_form_cell_layout, this);

        int padding = getResources().getDimensionPixelSize(DimenRes.custom_google_small_margin);
        setPadding(0, 0, 0, padding);
        setOrientation(LinearLayout.VERTICAL);

        headerView = findViewById(ViewIds.input_form_header);
        footerView = findViewById(ViewIds.input_form_footer);
        container = findViewById(ViewIds.input_form_group_container);
        separator = findViewById(ViewIds.input_form_line_separator);
        swapIcon = findViewById(ViewIds.input_swap_icon);
        swapIcon.setActivated(false);
        swapIcon.setOnClickListener(v -> onSwapClicked(v));

    }


    private void swapValues() {

        // Assumes the first two container children are InputSearchFormCellView; any other cell
        // type fails the cast.
        InputSearchFormCellView startCell = (InputSearchFormCellView) container.getChildAt(0);
        InputSearchFormCellView endCell = (InputSearchFormCellView) container.getChildAt(1);

        if (startCell.getValue() != null && !startCell.getValue().isEmpty() &&
                endCell.getValue() != null && !endCell.getValue().isEmpty()) {

            // An activated icon turns from 180 to 0 degrees, otherwise from 0 to 180, around its
            // centre; a 48-pixel icon pivots at (24, 24).
            int startValue = swapIcon.isActivated() ? 1 * 180 : 0;
            int endValue = swapIcon.isActivated() ? 0 : 1 * 180;

            Animation a = new RotateAnimation(startValue, endValue, swapIcon.getWidth() / 2, swapIcon.getHeight() / 2);
            a.setDuration(300);
            a.setInterpolator(new DecelerateInterpolator());
            swapIcon.startAnimation(a);

            swapIcon.setActivated(!swapIcon.isActivated());

            // Top is the smaller Y and bottom the larger, whichever cell holds each.
            float newTopY = (startCell.getY() > endCell.getY() ? endCell.getY() : startCell.getY());
            float newBottomY = (startCell.getY() < endCell.getY() ? endCell.getY() : startCell.getY());

            ObjectAnimator objectAnimatorUp = ObjectAnimator.ofFloat(startCell, "Y", new float[]{newTopY, newBottomY});
            ObjectAnimator objectAnimatorDown = ObjectAnimator.ofFloat(endCell, "Y", new float[]{newBottomY, newTopY});

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(300);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Exchanges value and valueDetails, then hands each cell the other's data
                    // object: start A(a) and end B(b) become start B(a) and end A(b), so each
                    // moving cell keeps its own value. Clicks are blocked meanwhile so swaps
                    // cannot overlap.
                    DTInputDataView dataStart = startCell.getData();
                    DTInputDataView dataEnd = endCell.getData();
                    String displayValue = dataStart.getValueDetails();
                    dataStart.setValueDetails(dataEnd.getValueDetails());
                    dataEnd.setValueDetails(displayValue);
                    String value = dataStart.getValue();
                    dataStart.setValue(dataEnd.getValue());
                    dataEnd.setValue(value);
                    startCell.setData(dataEnd);
                    endCell.setData(dataStart);
                    swapIcon.setClickable(false);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    // dopo aver scambiato lo scambia di posto

                    startCell.setPositionIndex(0);
                    endCell.setPositionIndex(1);

                    // Hands each data object back to its own cell: start A(b) at top, end B(a) at
                    // bottom, so the values are exchanged while the cells keep their order; setY
                    // then undoes the slide.
                    DTInputDataView dataStart = startCell.getData();
                    DTInputDataView dataEnd = endCell.getData();
                    startCell.setData(dataEnd);
                    endCell.setData(dataStart);

                    startCell.setY(newTopY);
                    endCell.setY(newBottomY);

                    swapIcon.setClickable(true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    swapIcon.setClickable(true);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorSet.playTogether(objectAnimatorUp, objectAnimatorDown);
            animatorSet.start();

        }

    }

    @Override
    public void addView(View view) {
        // Only this single-argument overload is redirected into the container.
        container.addView(view);
    }

    public void setFooter(String text) {

        if (text != null && !text.isEmpty()) {
            footerView.setText(text);
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
        }
    }

    public void setHeader(String text) {

        if (text != null && !text.isEmpty()) {
            headerView.setText(text);
            headerView.setVisibility(View.VISIBLE);
        } else {
            headerView.setVisibility(View.GONE);
        }
    }


    /**
     * Indexes the container's children, not this layout's own.
     */
    public View getChild(int index) {
        return container.getChildAt(index);
    }

    public void setSeparatorVisible(boolean isVisible) {
        separator.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setIsSwitchable(boolean isSwitchable) {
        swapIcon.setVisibility(isSwitchable ? VISIBLE : GONE);
    }


}
