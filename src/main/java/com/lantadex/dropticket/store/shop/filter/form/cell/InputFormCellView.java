/*
 * Base of the form cells: it holds the data model, the listener through which a cell reaches its
 * activity and reports edits, and the cell's group and position indices. create picks the subclass
 * for a field type string. setData stores the model, rebuilds the parallel option lists and
 * refreshes the optional icon. Subclasses supply getValue, setValue and clearValue, and
 * InputDialogFormCellView extends setData by calling it first, so the lists and the icon are ready
 * before its own work.
 */
package com.lantadex.dropticket.store.shop.filter.form.cell;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.core.UiUtils;
import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.ViewIds;

import com.lantadex.dtmodule.DTInputDataView;
import com.lantadex.dtmodule.DTOptionDataView;

import java.util.ArrayList;

public abstract class InputFormCellView extends RelativeLayout {

    /**
     * Implemented by the form's host; onCellUpdated receives the changed view, its model and the
     * cell's two indices, and getActivity may return null, which the shown cells check before use.
     */
    public interface InputFormCellListener {

        void startIntent(Intent intent);
        void onCellUpdated(View v, DTInputDataView data, int groupIndex, int itemIndex);
        AppCompatActivity getActivity();

    }

    /**
     * Set through setInputFormCellListener; subclasses read it directly and must allow for it
     * being null before that call.
     */
    protected InputFormCellListener listener;
    private int groupIndex;
    private int positionIndex;
    protected DTInputDataView data;

    /**
     * values, details and lowerDetails are parallel: entry i of each comes from the same non-null
     * option.
     */
    protected ArrayList<String> values = new ArrayList<>();
    protected ArrayList<String> details = new ArrayList<>();
    protected ArrayList lowerDetails = new ArrayList();

    /**
     * Only this constructor sets vertical centering, and create uses it for every type.
     */
    public InputFormCellView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public InputFormCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputFormCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Matching is exact and case-sensitive; an unknown type falls back to a text cell, "slider"
     * and "count" give the same cell class, and a null type throws NullPointerException from the
     * string switch.
     */
    public static InputFormCellView create(Context context, String type) {

        switch (type) {
            case "text": return new InputStringFormCellView(context);
            case "password": return new InputPasswordFormCellView(context);
            case "number": return new InputNumberFormCellView(context);
            case "email": return new InputMailFormCellView(context);
            case "phone": return new InputPhoneFormCellView(context);
            case "date": return  new InputDateFormCellView(context);
            case "time": return new InputTimeFormCellView(context);
            case "datetime": return new InputDateTimeFormCellView(context);
            case "range": return new InputRangeSelectorFormCellView(context);
            case "slider": return new InputNumberSelectorFormCellView(context);
            case "count": return new InputNumberSelectorFormCellView(context);
            case "check": return new InputCheckFormCellView(context);
            case "select": return new InputSelectFormCellView(context);
            case "search": return new InputSearchFormCellView(context);
            case "discount": return new InputDialogFormCellView(context);
            default: return new InputStringFormCellView(context);
        }

    }

    /**
     * Hooks with empty bodies for subclasses to override.
     */
    public void onCellReset() {}
    public void onCellRefresh() {}

    public void setInputFormCellListener (InputFormCellListener listener) {
        this.listener = listener;
    }

    /**
     * Needs a view with id input_form_icon in the subclass layout, otherwise it does nothing; the
     * icon is hidden first and shown again only for a recognised name.
     */
    private void updateIcon() {

        View v = findViewById(ViewIds.input_form_icon);
        if (v != null) {

            ImageView icon = (ImageView) v;
            icon.setVisibility(View.GONE);

            // -1 marks that no name matched, and then the image is left untouched; "unknown"
            // leaves the icon hidden with whatever image it already had.
            int resId = -1;
            if (data != null && data.getIcon() != null && !data.getIcon().isEmpty()) {

                switch (data.getIcon()) {
                    case "position":
                        icon.setVisibility(View.VISIBLE);
                        resId = DrawableRes.ic_position;
                        break;
                    case "person":
                        icon.setVisibility(View.VISIBLE);
                        resId = DrawableRes.ic_person;
                        break;
                    case "arrival":
                        icon.setVisibility(View.VISIBLE);
                        resId = DrawableRes.ic_to;
                        break;
                    case "departure":
                        icon.setVisibility(View.VISIBLE);
                        resId = DrawableRes.ic_from;
                        break;
                    case "time_start":
                        icon.setVisibility(View.VISIBLE);
                        resId = DrawableRes.ic_time_start;
                        break;
                    case "time_end":
                        icon.setVisibility(View.VISIBLE);
                        resId = DrawableRes.ic_time_end;
                        break;
                    case "date_start":
                        icon.setVisibility(View.VISIBLE);
                        resId = DrawableRes.ic_date_start;
                        break;
                    case "date_end":
                        icon.setVisibility(View.VISIBLE);
                        resId = DrawableRes.ic_date_end;
                        break;
                    case "phone":
                        icon.setVisibility(View.VISIBLE);
                        resId = DrawableRes.ic_phone;
                        break;
                    case "phone_credit":
                        icon.setVisibility(View.VISIBLE);
                        resId = DrawableRes.ic_phone_credit;
                        break;
                    case "email":
                        icon.setVisibility(View.VISIBLE);
                        resId = DrawableRes.ic_mail;
                        break;
                    case "date_time":
                        icon.setVisibility(View.VISIBLE);
                        resId = DrawableRes.ic_date_time;
                        break;
                    case "date":
                        icon.setVisibility(View.VISIBLE);
                        resId = DrawableRes.ic_date;
                        break;
                    case "time":
                        icon.setVisibility(View.VISIBLE);
                        resId = DrawableRes.ic_time;
                        break;
                    case "train":
                        icon.setVisibility(View.VISIBLE);
                        resId = DrawableRes.ic_train;
                        break;
                    case "seat":
                        icon.setVisibility(View.VISIBLE);
                        resId = DrawableRes.ic_seat;
                        break;
                    case "adult":
                        icon.setVisibility(View.VISIBLE);
                        resId = DrawableRes.ic_adult;
                        break;
                    case "child":
                        icon.setVisibility(View.VISIBLE);
                        resId = DrawableRes.ic_child;
                        break;
                    case "member_card":
                        icon.setVisibility(View.VISIBLE);
                        resId = DrawableRes.ic_member_card;
                        break;
                    case "credit_card":
                        icon.setVisibility(View.VISIBLE);
                        resId = DrawableRes.ic_credit_card;
                        break;
                    case "position_choice":
                        icon.setVisibility(View.VISIBLE);
                        resId = DrawableRes.ic_position_choice;
                        break;
                    case "coupon":
                        icon.setVisibility(View.VISIBLE);
                        resId = DrawableRes.ic_coupon;
                        break;
                    case "quantity":
                        icon.setVisibility(View.VISIBLE);
                        resId = DrawableRes.ic_quantity;
                        break;
                    case "droppay":
                        icon.setVisibility(View.VISIBLE);
                        resId = DrawableRes.ic_droppay;
                        break;
                    case "fare":
                        icon.setVisibility(View.VISIBLE);
                        resId = DrawableRes.ic_fare;
                        break;
                    case "license_plate":
                        icon.setVisibility(View.VISIBLE);
                        resId = DrawableRes.ic_license_plate;
                        break;
                    case "info":
                        icon.setVisibility(View.VISIBLE);
                        resId = DrawableRes.ic_info;
                        break;
                }

            }
            if (resId != -1) {

                // For "coupon", the icon becomes visible and shows ic_coupon tinted with
                // icon_tint_color.
                icon.setImageDrawable(UiUtils.getTintedVectorDrawable(getContext(), resId, ColorRes.icon_tint_color));

            }

        }

    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    protected DTInputDataView getData() {
        return data;
    }

    /**
     * Clears the lists before rebuilding, so a reused cell keeps no options from earlier data;
     * null data gives empty lists and a hidden icon.
     */
    public void setData(DTInputDataView data) {
        this.data = data;

        values.clear();
        details.clear();
        lowerDetails.clear();

        ArrayList<DTOptionDataView> options = data == null ? null : data.getOptions();

        if (options != null) {

            for (int i = 0; i < options.size(); i++) {

                DTOptionDataView optionData = options.get(i);
                // Null options are skipped, so list indices count non-null options only: options
                // [A, null, B] give values [A, B], with B at index 1, not 2.
                if (optionData != null) {

                    values.add(optionData.getValue());
                    details.add(optionData.getDetails());
                    // Keeps a lowercased copy of each detail beside the original; getDetails must
                    // be non-null here.
                    lowerDetails.add(optionData.getDetails().toLowerCase());

                }

            }

        }

        updateIcon();
    }

    public void setPositionIndex(int positionIndex) {
        // Also stores the index as the view's tag, boxed as an Integer, so it can be read back
        // from the view itself.
        setTag(positionIndex);
        this.positionIndex = positionIndex;
    }

    public int getPositionIndex() {
        return positionIndex;
    }

    public abstract String getValue();
    public abstract void setValue(DTInputDataView data);
    public abstract void clearValue();

    public void setActivityResult(DTInputDataView data) {

        // Reapplies the data through setData, so subclass overrides of setData run as well.
        setData(data);

    }

}
