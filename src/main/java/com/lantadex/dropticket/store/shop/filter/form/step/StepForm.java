/*
 * Base view for one form step. It holds the listener, the step and form identifiers copied in
 * setData, the choice name and a shared solutions list that hasItems checks. Subclasses extend
 * setData and may override setActivityResultData to react to results from screens they open.
 */
package com.lantadex.dropticket.store.shop.filter.form.step;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lantadex.dtmodule.forms.DTStepDataView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StepForm extends RelativeLayout {
    protected StepFormListener listener;
    protected String choiceName;
    protected String formIdentifier;
    protected String identifier;
    protected List solutions = new ArrayList<>();

    public StepForm(Context context) {
        super(context);
    }

    public StepForm(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean hasItems() {
        return solutions.size() > 0;
    }

    public void setData(DTStepDataView data) {
        formIdentifier = data.getFormIdentifier();
        identifier = data.getIdentifier();
    }

    public void setActivityResultData(Intent data) {
    }

    public void setListener(StepFormListener listener) {
        this.listener = listener;
    }

    public interface StepFormListener {

        void onOpenActivity(Intent intent);

        void onError(String error);

        /**
         * The map holds choice names mapped to the chosen identifiers or values.
         */
        void onSelectionMade(HashMap data);
    }
}
