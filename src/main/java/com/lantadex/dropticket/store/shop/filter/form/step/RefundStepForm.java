/*
 * Shows a refund step: the toolbar text shows the step's description, a non-clickable list shows
 * the forward solution and, when present, the return solution, and a price line shows the refund
 * amount. The FAB opens a confirmation dialog, and only its confirm button sends {outputName:
 * identifier} of the refund through onSelectionMade. Until setData has succeeded, the adapter
 * holds no refund and the FAB does nothing.
 */
package com.lantadex.dropticket.store.shop.filter.form.step;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lantadex.dtmodule.forms.DTRefundStepDataView;
import com.lantadex.dtmodule.forms.DTSegmentDataView;
import com.lantadex.dtmodule.forms.DTSolutionDataView;
import com.lantadex.dtmodule.forms.DTStepDataView;

import app.core.UiUtils;
import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;

import java.util.HashMap;
import java.util.Locale;

public class RefundStepForm extends StepForm implements View.OnClickListener {

    private TextView infoText;
    private TextView priceText;
    private TextView priceDescription;
    private RefundAdapter solutionAdapter;

    public RefundStepForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RefundStepForm(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, LayoutRes.refund_step_form, this);

        ListView listView = (ListView) findViewById(ViewIds.refund_step_list);
        solutionAdapter = new RefundAdapter();
        listView.setAdapter(solutionAdapter);
        // Rows only display the solutions; the list does not react to taps.
        listView.setClickable(false);

        // create and init toolbar info text
        infoText = (TextView) findViewById(ViewIds.toolbar_info);
        // The toolbar info view is found in this form's inflated layout and forced visible.
        infoText.setVisibility(VISIBLE);

        priceText = (TextView) findViewById(ViewIds.refund_step_price);
        priceDescription = (TextView) findViewById(ViewIds.refund_step_price_description);

        View fab = findViewById(ViewIds.refund_step_fab);
        fab.setOnClickListener(this);
    }

    /**
     * Runs only from the confirm button of the dialog opened in onClick, which opens it only after
     * checking that a refund is set.
     */
    private void onRefundConfirmed(DialogInterface dialog, int which) {
        if (listener != null) {
            HashMap params = new HashMap();
            DTRefundStepDataView refund = solutionAdapter.getRefund();
            params.put(refund.getOutputName(), refund.getIdentifier());

            listener.onSelectionMade(params);
        }
    }

    @Override
    public void onClick(View v) {
        // Before a successful setData the adapter has no refund and the tap is ignored.
        final DTRefundStepDataView refund = solutionAdapter.getRefund();
        if (refund == null) {
            return;
        }

        // Cancel gets a null handler, so choosing it sends nothing.
        UiUtils.showConfirmDialog(getContext(),
                StringResources.dt_refund_step_title,
                StringResources.dt_refund_step_message,
                StringResources.Utils_Confirm,
                StringResources.Utils_Cancel,
                (dialogInterface, i) -> onRefundConfirmed(dialogInterface, i),
                null
        );
    }

    @Override
    public void setData(DTStepDataView data) {
        super.setData(data);
        DTRefundStepDataView refundStep = (DTRefundStepDataView) data;

        // A step without a forward solution is reported as empty data; the return solution is
        // optional.
        if (refundStep.getForwardSolution() == null) {
            if (listener != null) {
                listener.onError(getContext().getString(StringResources.dt_refund_form_empty_data));
            }
            return;
        }

        // save solutions (we have just one solution here)
        solutions.add(refundStep);

        solutionAdapter.setRefund(refundStep);
        infoText.setText(refundStep.getDescription());

        // The refund price is divided by 100 and printed with two decimals and a euro sign: 1250
        // gives 12.50€, or 12,50€ under a locale that uses a decimal comma. The local String hides
        // the field of the same name, hence this.priceText below.
        String priceText = String.format(Locale.getDefault(), "%.2f\u20ac", (float) refundStep.getRefundPrice() / 100);
        this.priceText.setText(priceText);
        priceDescription.setVisibility(VISIBLE);
        priceDescription.setText(StringResources.Trenitalia_Solution_Summary_Price_Description);
    }

    private class RefundAdapter extends BaseAdapter {

        /**
         * The single refund whose solutions make up the rows.
         */
        private DTRefundStepDataView refund;

        public DTRefundStepDataView getRefund() {
            return refund;
        }

        public void setRefund(DTRefundStepDataView refund) {
            this.refund = refund;
            // Makes the ListView read getCount again and redraw the rows.
            notifyDataSetChanged();
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public DTSegmentDataView getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            // The row count follows the refund: 0 before setRefund, 2 when a return solution
            // exists, otherwise 1.
            if (refund == null) {
                return 0;
            } else if (refund.getReturnSolution() != null) {
                return 2;
            } else {
                return 1;
            }
        }

        // forward solution first, then the return solution
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Cells are reused; setSolution rebinds each one for its position.
                convertView = new SolutionStepCellView(getContext(), true, false);
            }

            // Row 0 shows the forward solution and row 1 the return solution; the second argument
            // is true only for row 0.
            DTSolutionDataView solution = position == 0? refund.getForwardSolution(): refund.getReturnSolution();
            ((SolutionStepCellView) convertView).setSolution(solution, position == 0);

            return convertView;
        }
    }

}
