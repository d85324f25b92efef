/*
 * A ScrollView that renders a DTContainerInputDataView as a vertical LinearLayout of group cells,
 * each holding one input cell per input, and keeps the model and the cells in step. setData,
 * replaceData and refreshWithFocus rebuild every cell from the model; cell edits come back through
 * onCellUpdated, which writes the edited input into the model, informs the listeners and passes a
 * departure date on to the return-date cell. getParams collects named values from the model, and
 * validate checks required, phone and pattern rules in that order, reporting the first failure to
 * a callback. Model group and input indexes are used directly as child positions in the layout.
 */
package com.lantadex.dropticket.store.shop.filter.form;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import com.lantadex.dropticket.store.shop.filter.form.cell.InputDateTimeFormCellView;
import com.lantadex.dropticket.store.shop.filter.form.cell.InputFormCellView;
import com.lantadex.dropticket.store.shop.filter.form.cell.InputGroupFormCellView;
import com.lantadex.dtmodule.DTContainerInputDataView;
import com.lantadex.dtmodule.DTGroupInputDataView;
import com.lantadex.dtmodule.DTInputDataView;

import app.core.ResultCallback;
import app.core.UiUtils;
import phone.PhoneNumberHelper;
import phone.PhoneParseException;

import java.util.HashMap;
import java.util.List;

public class FilterLinearLayoutAdapter extends ScrollView {

    public enum ErrorType { EMPTY, INVALID };

    /**
     * Holds the kind of failure and the failing input's details text; validate creates it and the
     * form reads it to build its error message.
     */
    class ValidationResult {
        ErrorType type;
        String details;
    }

    private LinearLayout container;
    /**
     * Set by refreshWithFocus and cleared when the cell named by focusName is rebuilt and reset.
     */
    private boolean refreshPending = false;
    /**
     * When true, the last group cell also shows its separator.
     */
    private boolean lastGroupSwitchable;
    /**
     * Name of the last synchable input that sent a params change; the empty string means none.
     */
    private String focusName = "";
    private ParamsListener paramsListener;
    private AdapterListener adapterListener;
    /**
     * The model being shown; null until setData, in which case getGroupCount reports zero.
     */
    private DTContainerInputDataView data;
    protected Context context;

    interface ParamsListener {
        void onParamsChanged(HashMap params);
    }

    interface AdapterListener {
        void onInputChanged(DTInputDataView input);
        void onIntentRequested(Intent intent);
        AppCompatActivity getActivity();
    }

    public FilterLinearLayoutAdapter(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initLayout(context);
    }

    public FilterLinearLayoutAdapter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initLayout(context);
    }

    /**
     * Returns null when index is at or past the number of groups.
     */
    private DTGroupInputDataView getGroup(int index) {
        if (index < data.getGroups().size()) {
            return data.getGroups().get(index);
        }
        return null;
    }

    private int getGroupCount() {
        return ((data == null) ? 0 : data.getGroups().size());
    }

    /**
     * Returns null when either index is past the end of its list or the group has no input list.
     */
    private DTInputDataView getInput(int groupIndex, int inputIndex) {
        if ((groupIndex < data.getGroups().size())
            && (getGroup(groupIndex).getInputs() != null)) {
            if (inputIndex < getGroup(groupIndex).getInputs().size()) {
                return getGroup(groupIndex).getInputs().get(inputIndex);
            }
        }
        return null;
    }

    /**
     * Zero for a missing group or a group without inputs, so the nested loops in getParams,
     * clearErrors and validate skip such groups.
     */
    private int getInputCount(int groupIndex) {
        DTGroupInputDataView group = getGroup(groupIndex);
        if (group != null && group.getInputs() != null) {
            return group.getInputs().size();
        }
        return 0;
    }

    /**
     * Builds the inner vertical layout that holds the group cells; it is not attached here, and
     * rebuildViews adds it to the ScrollView after filling it. The LayoutTransition animates cells
     * being added and removed, and turning off clipping lets children draw outside their bounds.
     */
    private void initLayout(Context context)
    {
        container = new LinearLayout(context);
        LayoutTransition lyt = new LayoutTransition();
        container.setLayoutTransition(lyt);
        container.setLayoutParams(new LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        ));
        container.setOrientation(LinearLayout.VERTICAL);
        container.setClipChildren(false);
        container.setClipToPadding(false);

    }

    /**
     * Walks every group and input in order and adds name to value for each input whose value is
     * non-null; null values are left out rather than mapped to "". A later input with the same
     * name overwrites an earlier one. Example: a='1', b=null, c='' gives {a=1, c=}.
     */
    public HashMap<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();

        for (int g = 0; g < this.getGroupCount(); g++) {
            for (int i = 0; i < this.getInputCount(g); i++) {
                DTInputDataView input = this.getInput(g, i);
                if (input != null) {
                    if (input.getValue() != null) {
                        params.put(input.getName(), (input.getValue() != null ? input.getValue() : ""));
                    }
                }
            }
        }
        return params;
    }


    public DTContainerInputDataView getValues() {
        return this.data;
    }


    /**
     * Fills a group cell with header, footer and one new input cell per input. Returns null for a
     * missing group or one without inputs, and rebuildViews then adds no view for it.
     */
    public View getGroupView(int groupIndex, View convertView)
    {
        DTGroupInputDataView groupItem = this.getGroup(groupIndex);
        if (groupItem != null) {
            if (groupItem.getInputs() != null) {
                List<DTInputDataView> inputs = groupItem.getInputs();

                if (convertView == null) {
                    convertView = new InputGroupFormCellView(context);
                }
                // Running count of boardingStation inputs up to the current index, read by the
                // arrival check below.
                int dep = 0;
                InputGroupFormCellView cell = (InputGroupFormCellView) convertView;
                cell.setHeader(groupItem.getHeaderDetails());
                cell.setFooter(groupItem.getFooterDetails());
                for (int i = 0; i < inputs.size(); i++) {
                    cell.addView(getInputView(groupIndex, i, null));
                    DTInputDataView input = this.getInput(groupIndex, i);
                    if (input != null && input.getName() != null) {
                        if (input.getName().equals("boardingStation")) {
                            dep++;
                        }
                    }
                    // Stations can be swapped only when exactly one boarding station precedes an editable arrival station
                    if (input != null && input.getName() != null) {
                        if (input.getName().equals("arrivalStation") && input.isEditable() && dep == 1) {
                            cell.setIsSwitchable(true);
                        }
                    }
                }
                // The separator shows on every group but the last, unless lastGroupSwitchable is
                // set; with three groups, indexes 0 and 1 show it and index 2 only when the flag
                // is true.
                cell.setSeparatorVisible(false || lastGroupSwitchable || groupIndex != this.getGroupCount() - 1);
                return convertView;
            }
        }
        return null;
    }

    /**
     * Creates a cell only when convertView is null and the input exists; otherwise it returns
     * null, so a passed convertView is never reused. The cell class comes from the input's type,
     * its height is fixed at 80 dp, and it keeps its group and position so its edits can be
     * written back.
     */
    public View getInputView(final int group, final int position, View convertView)
    {
        final DTInputDataView input = this.getInput(group, position);

        if (convertView == null && input != null)
        {
            final InputFormCellView cell = InputFormCellView.create(context, input.getType());
            cell.setPositionIndex(position);
            cell.setGroupIndex(group);

            cell.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) UiUtils.dpToPx(this.getContext(), 80)));
            cell.setInputFormCellListener(new InputFormCellView.InputFormCellListener() {
                @Override
                public AppCompatActivity getActivity() {
                    if (FilterLinearLayoutAdapter.this.adapterListener != null) {
                        return FilterLinearLayoutAdapter.this.adapterListener.getActivity();
                    }
                    return null;
                }
                @Override
                public void startIntent(Intent intent) {
                    if (FilterLinearLayoutAdapter.this.adapterListener != null) {
                        FilterLinearLayoutAdapter.this.adapterListener.onIntentRequested(intent);
                    }
                }

                @Override
                public void onCellUpdated(View v, DTInputDataView d, int group, int position) {
                    if (d != null) {
                        if (d.getName() != null) {
                            if (d.getName().equals("departureDate")) {
                                String date = d.getValue();
                                // Layout children are walked by index and the model input at the
                                // same indexes decides the match; a returnDate cell must be an
                                // InputDateTimeFormCellView for the cast.
                                for (int ii = 0; ii < container.getChildCount(); ii++) {
                                    InputGroupFormCellView gc = (InputGroupFormCellView) container.getChildAt(ii);
                                    if (gc != null) {
                                        for (int jj = 0; jj < gc.getChildCount(); jj++) {
                                            InputFormCellView ca = (InputFormCellView) gc.getChild(jj);
                                            DTInputDataView itemSrc = FilterLinearLayoutAdapter.this.getInput(ii, jj);
                                            if (itemSrc != null) {
                                                if (itemSrc.getName() != null) {
                                                    if (itemSrc.getName().equals("returnDate")) {
                                                        ((InputDateTimeFormCellView)ca).setStartDateTime(date);
                                                    }
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        }

                        // Replacing the list entry lets later getParams and validate calls read
                        // the edited value.
                        FilterLinearLayoutAdapter.this.data.getGroups()
                                .get(group).getInputs()
                                .set(position, d);
                        if (FilterLinearLayoutAdapter.this.adapterListener != null) {
                            FilterLinearLayoutAdapter.this.adapterListener.onInputChanged(d);
                        }
                        if (d.isSynchable()) {
                            if (FilterLinearLayoutAdapter.this.paramsListener != null) {
                                // A required synchable input with a null or empty value stops
                                // here, so paramsListener never gets params missing it; the model
                                // update and onInputChanged above have already run.
                                if (d.isRequired()) {
                                    if (d.getValue() == null
                                            || (d.getValue() != null && d.getValue().isEmpty())) {
                                        return;
                                    }
                                }
                                // Records which input changed so a later refreshWithFocus can
                                // reset the rebuilt cell with this name.
                                FilterLinearLayoutAdapter.this.focusName = d.getName();
                                cell.onCellRefresh();
                                FilterLinearLayoutAdapter.this.paramsListener.onParamsChanged(FilterLinearLayoutAdapter.this.getParams());
                            }
                        }
                    }
                }
            });
            cell.setData(input);
            // After binding, if a refresh is pending and this input is the one named by focusName,
            // the cell is reset once and both flags are cleared, so no later cell is reset.
            if (!this.focusName.equals("")) {

                if (input.getName() != null && input.getName().equals(this.focusName)) {
                    if (this.refreshPending) {
                        cell.onCellReset();
                        this.refreshPending = false;
                        this.focusName = "";
                    }
                }
            }
            return cell;
        }
        return null;
    }

    /**
     * Discards all views and recreates every group and input cell from data, then reattaches the
     * inner layout. Both removes are needed because the inner layout is added back to this
     * ScrollView, which can hold only one direct child. Nothing happens while data or its group
     * list is null.
     */
    void rebuildViews() {
        if (data != null) {
            if (data.getGroups() != null) {
                this.removeAllViews();
                container.removeAllViews();
                for (int i=0; i < data.getGroups().size(); i++)
                {
                    View child = this.getGroupView(i, null);
                    if (child != null) {
                        container.addView(child);
                    }
                }
                this.addView(container);
            }
        }
    }


    /**
     * Marks a refresh pending before rebuilding so getInputView resets the cell named by
     * focusName.
     */
    void refreshWithFocus() {
        this.refreshPending = true;
        this.rebuildViews();
    }

    /**
     * Calls clearValue on each input cell found at the model's group and input indexes; this
     * method does not write to data itself.
     */
    public void clearErrors() {
        for (int g=0; g < this.getGroupCount(); g++) {
            InputGroupFormCellView gv = (InputGroupFormCellView) container.getChildAt(g);
            if (gv != null) {
                for (int i=0; i < this.getInputCount(g); i++) {
                    InputFormCellView iv = (InputFormCellView) gv.getChild(i);
                    if (iv != null) {
                        iv.clearValue();
                    }
                }
            }
        }
    }


    /**
     * Stores the model and rebuilds all views; replaceData below does the same.
     */
    void setData(DTContainerInputDataView data) {
        this.data = data;
        this.rebuildViews();
    }

    void setParamsListener(ParamsListener l) {
        this.paramsListener = l;
    }

    public void setLastGroupSwitchable(boolean eable) {
        this.lastGroupSwitchable = eable;
    }

    void replaceData(DTContainerInputDataView data) {
        this.data = data;
        this.rebuildViews();
    }

    /**
     * Applies a result from another activity: the intent carries a serialized input under "input"
     * and its place under "groupIndex" and "inputIndex". A missing index reads as -1 and ends the
     * method. The model entry is replaced and the cell at the same layout position receives the
     * new input.
     */
    public void setActivityResultValues(Intent data) {
        DTInputDataView inputData = (DTInputDataView) data.getSerializableExtra("input");
        if (inputData != null) {
            int groupIndex = data.getIntExtra("groupIndex", -1);
            int inputIndex = data.getIntExtra("inputIndex", -1);
            if (groupIndex >= 0 && inputIndex >= 0) {
                if (this.data != null) {
                    if (this.data.getGroups() != null) {
                        if (this.data.getGroups().get(groupIndex) != null) {
                            if (this.data.getGroups().get(groupIndex).getInputs() != null) {
                                this.data.getGroups()
                                        .get(groupIndex)
                                        .getInputs()
                                        .set(inputIndex, inputData);
                                InputGroupFormCellView g = (InputGroupFormCellView) container.getChildAt(groupIndex);
                                InputFormCellView c = (InputFormCellView) g.getChild(inputIndex);
                                if (c != null) {
                                    c.setActivityResult(inputData);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Swaps in a new model without rebuilding: each existing cell gets setValue with the input at
     * its position in the new data. Cells without a matching input keep their content, so the new
     * model should have the same shape as the layout.
     */
    public void setDataHistory(DTContainerInputDataView data) {
        this.data = data;
        for (int group = 0; group < container.getChildCount(); group++) {
            InputGroupFormCellView groupCell = (InputGroupFormCellView) container.getChildAt(group);
            if (groupCell != null) {
                for (int position = 0; position < groupCell.getChildCount(); position++) {
                    InputFormCellView formCell = (InputFormCellView) groupCell.getChild(position);
                    DTInputDataView cellData = this.getInput(group, position);
                    if (cellData != null) {
                        formCell.setValue(cellData);
                    }
                }
            }
        }
    }

    public void setLinearLayoutAdapterListener(AdapterListener linearLayoutAdapterListener) {
        this.adapterListener = linearLayoutAdapterListener;
    }

    /**
     * Two passes over all inputs in order. The first reports EMPTY for the first required input
     * with a null or empty value; the second runs only if none does. Each failure calls back false
     * with a ValidationResult and returns at once; success calls back true with getParams.
     * Example: an empty required input in group 1 and a bad phone in group 0 gives EMPTY, since
     * emptiness is checked first.
     */
    void validate(ResultCallback callback) {
        // Check for empty
        for (int groupIndex = 0; groupIndex < this.getGroupCount(); groupIndex++) {
            for (int inputIndex = 0; inputIndex < this.getInputCount(groupIndex); inputIndex++) {
                DTInputDataView input = this.getInput(groupIndex, inputIndex);
                if (input != null) {
                    String value = input.getValue();
                    if (!(value != null && !value.isEmpty())) {
                        if (input.isRequired()) {
                            if (callback != null) {
                                ValidationResult r = new ValidationResult();
                                r.details = input.getDetails();
                                r.type = ErrorType.EMPTY;
                                callback.onResult(false, r);
                            }
                            return;
                        }
                    }
                }
            }
        }
        // Check for invalid
        for (int groupIndex = 0; groupIndex < this.getGroupCount(); groupIndex++) {
            for (int inputIndex = 0; inputIndex < this.getInputCount(groupIndex); inputIndex++) {
                DTInputDataView input = this.getInput(groupIndex, inputIndex);
                if (input != null) {
                    // Phone-type inputs with a value are parsed with a fixed region code and then
                    // checked as numbers; getType must not be null for any input here.
                    if (input.getType().equals("phone") && input.getValue() != null && !input.getValue().isEmpty())
                    {
                        PhoneNumberHelper phoneUtil = PhoneNumberHelper.getInstance();
                        try {
                            if (!phoneUtil.isValidNumber(phoneUtil.parse(input.getValue(), "IT"))) {
                                if (callback != null) {
                                    ValidationResult r = new ValidationResult();
                                    r.details = input.getDetails();
                                    r.type = ErrorType.INVALID;
                                    callback.onResult(false, r);
                                }
                                return;
                            }
                        }
                        catch (PhoneParseException e) {
                            // A value the parser rejects is reported as INVALID, the same as a
                            // parsed number that fails the check.
                            e.printStackTrace();
                            if (callback != null) {
                                ValidationResult r = new ValidationResult();
                                r.details = input.getDetails();
                                r.type = ErrorType.INVALID;
                                callback.onResult(false, r);
                            }
                            return;
                        }
                    }
                    else {
                        // Other inputs are checked only when both the pattern and the value are
                        // non-empty.
                        String regex = input.getRegex();
                        if ((regex != null && !regex.equals(""))
                                && (input.getValue() != null && !input.getValue().isEmpty())) {
                            // String.matches needs the whole value to fit the pattern; example:
                            // [0-9]{5} accepts 12345 but rejects 12345a.
                            if (!input.getValue().matches(regex)) {
                                if (callback != null) {
                                    ValidationResult r = new ValidationResult();
                                    r.details = input.getDetails();
                                    r.type = ErrorType.INVALID;
                                    callback.onResult(false, r);
                                }
                                return;
                            }
                        }
                    }
                }
            }
        }
        // Ok
        if (callback != null) {
            callback.onResult(true, this.getParams());
        }
    }
}
