/*
 * A form view that shows a header, a footer, an error label and a submit button around a
 * FilterLinearLayoutAdapter that renders groups of inputs. setData records where each named input
 * sits, shows or hides the header and footer, and hands the container to the adapter, which builds
 * the cells. Pressing the submit button runs validate, which asks the adapter to check the inputs
 * and shows or hides the error label from the result. setInputHistoryData writes remembered values
 * into the held container and rebuilds, so it has an effect only after setData.
 */
package com.lantadex.dropticket.store.shop.filter.form;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lantadex.dtmodule.DTContainerInputDataView;
import com.lantadex.dtmodule.DTGroupInputDataView;
import com.lantadex.dtmodule.DTInputDataView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.core.ResultCallback;
import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;

import java.util.HashMap;

public class CheckinInputsForm extends RelativeLayout implements View.OnClickListener {

    public interface FormListener {}

    protected DTContainerInputDataView container;
    protected FilterLinearLayoutAdapter inputsAdapter;
    protected FloatingActionButton submitButton;
    protected TextView errorText;
    protected TextView headerText;
    protected TextView footerText;
    /**
     * Maps an input name to a Pair of (group index, input index), filled by setData. A repeated
     * name keeps only its last position because put overwrites, and entries from an earlier
     * setData call are never removed.
     */
    protected HashMap inputPositions = new HashMap();


    public CheckinInputsForm(Context context) {
        super(context);
        initView(context);
    }

    public CheckinInputsForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflates the layout into this view and finds its children by id. The layout must hold a
     * FilterLinearLayoutAdapter under the adapter id, or the cast or the listener calls below
     * fail. The adapter listener set here returns no activity, so cells that ask it for one get
     * null.
     */
    private void initView(Context context) {
        inflate(context, LayoutRes.inputs_form, this);
        submitButton = (FloatingActionButton) this.findViewById(ViewIds.input_form_button);
        submitButton.setOnClickListener(this);
        errorText = (TextView) this.findViewById(ViewIds.input_form_error);
        headerText = (TextView) this.findViewById(ViewIds.input_form_header);
        footerText = (TextView) this.findViewById(ViewIds.input_form_footer);

        inputsAdapter = (FilterLinearLayoutAdapter) this.findViewById(ViewIds.input_form_adapter);
        inputsAdapter.setParamsListener(new FilterLinearLayoutAdapter.ParamsListener() {
            @Override
            public void onParamsChanged(HashMap params) {

            }
        });
        inputsAdapter.setLinearLayoutAdapterListener(new FilterLinearLayoutAdapter.AdapterListener() {
            @Override
            public AppCompatActivity getActivity() {
                return null;
            }

            @Override
            public void onIntentRequested(Intent intent) {

            }

            @Override
            public void onInputChanged(DTInputDataView d) {

            }
        });
    }

    /**
     * Shows the header only for a non-empty string; null or "" sets GONE so the label takes no
     * space. setFooterText below follows the same rule.
     */
    private void setHeaderText(String header) {
        if ((header != null) && !header.isEmpty()) {
            headerText.setText(header);
            headerText.setVisibility(View.VISIBLE);
        } else {
            headerText.setVisibility(View.GONE);
        }
    }

    private void setFooterText(String footer) {
        if ((footer != null) && !footer.isEmpty()) {
            footerText.setText(footer);
            footerText.setVisibility(View.VISIBLE);
        } else {
            footerText.setVisibility(View.GONE);
        }
    }

    public void setListener(FormListener l) {
    }

    /**
     * The adapter calls back with true and the params map, or with false and a ValidationResult
     * for the first failing input. The error label is hidden on success and shown on failure.
     */
    public void validate() {
        inputsAdapter.validate(new ResultCallback() {
            @Override
            public void onResult(Boolean result, Object data) {
                errorText.setVisibility((result ? View.GONE : View.VISIBLE));
                if (!result) {
                    FilterLinearLayoutAdapter.ValidationResult r = (FilterLinearLayoutAdapter.ValidationResult) data;
                    // The message is built by formatting a string resource with the failing
                    // input's details; a null result leaves the previous text in place.
                    if (r != null) {
                        switch (r.type) {
                            case EMPTY:
                                errorText.setText(String.format(getContext().getString(StringResources.Inputs_Empty_Mondatory_Error), r.details));
                                break;
                            case INVALID:
                                errorText.setText(String.format(getContext().getString(StringResources.Inputs_Invalid_Error), r.details));
                                break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Name-to-value pairs for every input whose value is non-null, built fresh by the adapter on
     * each call.
     */
    public HashMap<String, String> getUserInputData() {
        return inputsAdapter.getParams();
    }

    /**
     * Submit presses arrive here because initView registers this view as the button's click
     * listener.
     */
    @Override
    public void onClick(View v) {
        validate();
    }

    /**
     * The adapter reads the changed input and its group and input indexes from the intent's
     * extras.
     */
    public void setActivityResultData(Intent data) {
        inputsAdapter.setActivityResultValues(data);
    }

    /**
     * Header and footer are set from the new container before it is stored. getGroups must not be
     * null here. Null groups and null inputs are skipped but still advance the counters, so stored
     * positions match list indexes; example: groups [A, null, B] with B's second input named x
     * gives x mapped to (2, 1).
     */
    public void setData(DTContainerInputDataView container) {
        setHeaderText(container.getHeaderDetails());
        setFooterText(container.getFooterDetails());
        this.container = container;
        for (int g = 0; g < this.container.getGroups().size(); g++) {
            DTGroupInputDataView group = this.container.getGroups().get(g);
            if (group != null) {
                if (group.getInputs() != null) {
                    for (int i = 0; i < group.getInputs().size(); i++) {
                        DTInputDataView input = group.getInputs().get(i);
                        if (input != null) {
                            this.inputPositions.put(input.getName(), new Pair(g, i));
                        }
                    }
                }
            }
        }
        this.inputsAdapter.setData(container);
    }

    /**
     * Copies each history value onto the input with the same name; inputs without an entry, or
     * with a null entry, keep their value. Does nothing before setData has stored a container.
     */
    public void setInputHistoryData(HashMap<String, String> inputHistory) {
        if (this.container != null) {
            for (DTGroupInputDataView g : this.container.getGroups()) {
                if ((g == null) || (g.getInputs() == null)) {
                    continue;
                }
                for (DTInputDataView input : g.getInputs()) {
                    if (input == null) {
                        continue;
                    }
                    String value = inputHistory.get(input.getName());
                    if (value != null) {
                        input.setValue(value);
                    }
                }
            }
            // The adapter is rebuilt only when at least one group exists, so the cells show the
            // copied values.
            if (this.container.getGroups() != null) {
                if (this.container.getGroups().size() > 0) {
                    this.inputsAdapter.setData(this.container);
                }
            }
        }
    }

}
