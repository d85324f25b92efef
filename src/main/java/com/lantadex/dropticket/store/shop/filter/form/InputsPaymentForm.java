/*
 * Extends the input form for checkout: its own layout holds the general inputs (adapter), a radio
 * list of payment methods, a second adapter (paymentAdapter) for the chosen method's inputs, a
 * price, a coupon field, and privacy and corporate-data choices. setPayments builds the radio
 * buttons and maps each id to its action. A selection loads that action's input group into
 * paymentAdapter and applies the stored payment history again. Submit runs a chain:
 * adapter.validate, then paymentAdapter.validate, then a check that a method is chosen, then the
 * privacy check, and last submitPayment on a listener that must be an InputsPaymentFormListener.
 */
package com.lantadex.dropticket.store.shop.filter.form;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.lantadex.dtmodule.DTActionDataView;
import com.lantadex.dtmodule.DTContainerInputDataView;
import com.lantadex.dtmodule.DTGroupInputDataView;
import com.lantadex.dtmodule.DTInputDataView;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.core.ResultCallback;
import app.core.UiUtils;
import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Contenitore di form di richiesta dati carta con spunta accettazione privacy
 */
public class InputsPaymentForm extends InputsForm {

    /**
     * The base constructor is told to skip its own inflation; context is stored before initViews
     * because initViews inflates with it.
     */
    public InputsPaymentForm(Context context) {
        super(context, true);
        this.context = context;

        initViews();
    }

    /**
     * Same as above, but for inflation from XML.
     */
    public InputsPaymentForm(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, true);
        this.context = context;

        initViews();
    }

    /**
     * Holds the one-group container now shown in paymentAdapter; it stays null until a method with
     * a mapped group is selected.
     */
    private DTContainerInputDataView paymentContainer;

    private View couponHeader;
    private View couponContainer;
    private MaterialEditText couponInput;

    /**
     * Chiavi azione abbinata al pulsante radio
     */
    private HashMap actionsById = new HashMap();
    /**
     * Chiavi gruppo abbinato all'azione
     */
    private HashMap groupsByAction = new HashMap();

    private RadioGroup paymentGroup;
    private TextView priceView;
    private TextView originalPriceView;
    private RadioGroup privacyGroup;
    private RadioGroup corporateGroup;

    private DTActionDataView chosenAction = null;

    /**
     * Radio button ids are this base plus the action's index in the list given to setPayments:
     * 300, 301, and so on.
     */
    private int radioIdBase = 300;
    /**
     * -1 means no method is selected; RadioGroup.check(-1) clears the selection.
     */
    private int selectedIndex = -1;
    /**
     * Last payment history given, kept so it can be applied again each time the chosen method
     * changes.
     */
    private HashMap paymentHistory = new HashMap();

    private final Context context;
    private FilterLinearLayoutAdapter paymentAdapter;

    /**
     * Binds the views the base class would bind, plus the payment-only views. It runs after field
     * initializers, so the maps already exist.
     */
    private void initViews(){
        inflate(context, LayoutRes.inputs_payment_form, this);

        submitButton = findViewById(ViewIds.input_form_button);
        submitButton.setOnClickListener(this);
        errorView = findViewById(ViewIds.input_form_error);
        headerView = findViewById(ViewIds.input_form_header);
        footerView = findViewById(ViewIds.input_form_footer);

        priceView = findViewById(ViewIds.input_form_price);

        originalPriceView = findViewById(ViewIds.input_form_price_original);
        // Adds the strike-through flag while keeping the existing paint flags, so the original
        // price is shown crossed out.
        originalPriceView.setPaintFlags(originalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        TextView policyLink = findViewById(ViewIds.privacy_text);
        // Lets links inside the privacy text react to taps.
        policyLink.setMovementMethod(LinkMovementMethod.getInstance());

        //codice sconto
        couponContainer = findViewById(ViewIds.input_form_coupon_container);
        couponHeader = findViewById(ViewIds.input_form_coupon_header);
        couponInput = findViewById(ViewIds.input_form_coupon);
        InputsPaymentForm form = this;
        findViewById(ViewIds.input_form_coupon_click).setOnClickListener((View v) -> form.onCouponClick(v));
        ((ImageView)findViewById(ViewIds.input_form_coupon_icon)).setColorFilter(getResources().getColor(ColorRes.icon_tint_color), PorterDuff.Mode.SRC_IN);

        adapter = findViewById(ViewIds.input_form_adapter);
        adapter.setLastGroupSwitchable(true);
        adapter.setParamsListener((params) -> form.dispatchParams((HashMap) params));
        adapter.setLinearLayoutAdapterListener(new FilterLinearLayoutAdapter.AdapterListener() {
            @Override
            public AppCompatActivity getActivity() {
                if(form.listener2 != null){
                    return (AppCompatActivity) form.listener2.getActivity();
                }
                return null;
            }

            @Override
            public void onIntentRequested(Intent intent) {
            }

            @Override
            public void onInputChanged(DTInputDataView data) {
                if(form.listener2 != null){
                    // Unlike the base form, the change is reported with the input's type as key,
                    // not its name.
                    form.listener2.onInputChanged(data.getType(), data.getValue());
                }
            }
        });

        actionsById = new HashMap();
        groupsByAction = new HashMap();

        paymentGroup = findViewById(ViewIds.payment_select);
        View footerView = findViewById(ViewIds.payment_footer);
        // The local footerView here is the payment footer, not the inherited footer field; it is
        // captured for onPaymentSelected.
        paymentGroup.setOnCheckedChangeListener((RadioGroup group, int checkedId) -> form.onPaymentSelected(footerView, group, checkedId));

        paymentAdapter = findViewById(ViewIds.payment_form_adapter);
        paymentAdapter.setLastGroupSwitchable(true);

        privacyGroup = findViewById(ViewIds.privacy_select);
        // Privacy starts as accepted and corporate data as not accepted, so both groups have a
        // checked item from the start.
        privacyGroup.check(ViewIds.privacy_accept_item);

        corporateGroup = findViewById(ViewIds.corporate_data_select);
        corporateGroup.check(ViewIds.corporate_data_not_accept_item);
    }

    /**
     * listener2 must be an InputsPaymentFormListener here, or the cast throws; the raw coupon text
     * is sent as typed.
     */
    private void onCouponClick(View v) {
        if(listener2 != null){
            InputsPaymentFormListener l = (InputsPaymentFormListener) listener2;
            l.submitCoupon(couponInput.getText().toString());
        }
    }

    /**
     * A copy is needed because the base class version is private and cannot be reached from the
     * lambda above.
     */
    private void dispatchParams(HashMap validated) {
        if(listener2 != null){
            listener2.submitInputs(validated);
        }
    }

    /**
     * Records positions of the payment inputs in the shared inputPositions without clearing it, so
     * earlier entries stay. Because the container has one group, all new coordinates have group
     * index 0.
     */
    private void applyPaymentContainer(DTContainerInputDataView paymentContainer){
        this.paymentContainer = paymentContainer;

        //estrapola i dati dal container rinumerandone le posizioni relativa nella ricerca
        for(int gr = 0; gr < this.paymentContainer.getGroups().size(); gr++){
            DTGroupInputDataView group = this.paymentContainer.getGroups().get(gr);
            if(group != null && group.getInputs() != null) {
                for(int dt = 0; dt < group.getInputs().size(); dt++){
                    DTInputDataView item = group.getInputs().get(dt);
                    if(item != null) {
                        //aggiunge i dati con le loro ubicazioni
                        inputPositions.put(item.getName(), new Pair<>(gr, dt));
                    }
                }
            }
        }

        paymentAdapter.setData(paymentContainer);
    }

    /**
     * Called each time the checked radio changes, including calls to check from code. An id with
     * no action, such as -1 when the selection is cleared, changes nothing.
     */
    private void onPaymentSelected(View footerView, RadioGroup group, int checkedId) {
        DTActionDataView selectedAction = (DTActionDataView) actionsById.get(checkedId);
        if(selectedAction != null){
            //se l'azione sulla quale si clicca è SMS, compare il footer
            footerView.setVisibility(selectedAction.getAction().equals("droppaySms") ? View.VISIBLE : View.GONE);
            //se l'azione sulla quale si clicca è SMS, scompare il cupone
            couponContainer.setVisibility(selectedAction.getAction().equals("droppaySms") ? View.GONE : View.VISIBLE);
            //se l'azione sulla quale si clicca è SMS, scompare il label coupon
            couponHeader.setVisibility(selectedAction.getAction().equals("droppaySms") ? View.GONE : View.VISIBLE);

            // Methods with no group in groupsByAction keep whatever paymentAdapter showed before,
            // but they are still recorded as chosen below.
            DTGroupInputDataView targetGroup = (DTGroupInputDataView) groupsByAction.get(selectedAction.getAction());
            if(targetGroup != null) {

                DTContainerInputDataView tempContainer = new DTContainerInputDataView();
                tempContainer.setGroups(new DTGroupInputDataView[]{targetGroup});

                applyPaymentContainer(tempContainer);
                // The stored history is applied again so values already known show up in the new
                // method's fields.
                setPaymentHistoryData(paymentHistory);
            }

            selectedIndex = checkedId;
            chosenAction = selectedAction;
        }
    }

    /**
     * Same error display as the base form, but on success it does nothing further; the validation
     * chain below carries on instead.
     */
    private void showValidationError(boolean success, Object validatedData){
        errorView.setVisibility(success ? View.GONE : View.VISIBLE);
        if(!success) {
            FilterLinearLayoutAdapter.ValidationResult resultData = (FilterLinearLayoutAdapter.ValidationResult) validatedData;

            if(resultData != null) {
                switch (resultData.type) {
                    case EMPTY:
                        errorView.setText(String.format(getContext().getString(StringResources.Inputs_Empty_Mondatory_Error), resultData.details));
                        break;
                    case INVALID:
                        errorView.setText(String.format(getContext().getString(StringResources.Inputs_Invalid_Error), resultData.details));
                        break;
                }
            }
        }
    }

    /**
     * Answers at once: true only when the accept item is checked, with no content data.
     */
    private void confirmPrivacy(ResultCallback callback){
        if(callback != null){
            boolean accepted = privacyGroup.getCheckedRadioButtonId() == ViewIds.privacy_accept_item;
            callback.onResult(accepted, null);
        }
    }

    /**
     * Reached after privacy is checked. A rejected privacy choice or a missing listener both show
     * the privacy error; otherwise the two validated maps go to submitPayment.
     */
    private void onPaymentComplete(Object inputs, Object payInputs, Boolean success, Object privacyData){
        if(success && listener2 != null) {
            errorView.setVisibility(View.GONE);
            ((InputsPaymentFormListener)listener2).submitPayment((HashMap) inputs, (HashMap) payInputs);
        } else {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(StringResources.privacy_Empty_Mondatory_Error);
        }
    }

    /**
     * inputs is the main form's validated map; payInputs is the payment adapter's map on success
     * or its ValidationResult on failure.
     */
    private void onInputsValidated(Object inputs, Boolean success, Object payInputs){
        showValidationError(success, payInputs);
        if(success){
            //verifica che sia stato scelto un metodo di pagamento
            if(paymentGroup.getCheckedRadioButtonId() == -1){
                errorView.setVisibility(View.VISIBLE);
                errorView.setText(StringResources.Payment_PaymentChannelNotFound);
            } else {
                InputsPaymentForm form = this;
                confirmPrivacy((validatedData, contentData) -> form.onPaymentComplete(inputs, payInputs, validatedData, contentData));
            }
        }
    }

    /**
     * First step after the main inputs pass validation: only then are the payment inputs
     * validated.
     */
    private void onPaymentInputsValidated(Boolean success, Object validatedData){
        showValidationError(success, validatedData);
        if(success) {
            InputsPaymentForm form = this;
            paymentAdapter.validate((result, data) -> form.onInputsValidated(validatedData, result, data));
        }
    }

    public DTActionDataView getChoosedAction(){
        return chosenAction;
    }
    public String getCorporateData(){
        // Returns "true" or "false" as a string, or null when neither corporate option is checked.
        if(corporateGroup.getCheckedRadioButtonId() != -1){
            return corporateGroup.getCheckedRadioButtonId() == ViewIds.corporate_data_accept_item ? "true" : "false";
        }
        return null;
    }
    public String getCouponValue(){
        return couponInput.getText().toString();
    }
    public String getPrivacyData(){
        // Same encoding as getCorporateData, for the privacy choice.
        if(privacyGroup.getCheckedRadioButtonId() != -1){
            return privacyGroup.getCheckedRadioButtonId() == ViewIds.privacy_accept_item ? "true" : "false";
        }
        return null;
    }

    public HashMap<String,String> getUserInputsData(){
        return adapter.getParams();
    }

    public HashMap<String,String> getUserInputsPaymentData(){
        return paymentAdapter.getParams();
    }

    @Override
    public void validateAndSubmit(){
        InputsPaymentForm form = this;
        adapter.validate((success, validatedData) -> form.onPaymentInputsValidated(success, validatedData));
    }

    /**
     * Only the exact strings "true" and "false" change the selection; any other value leaves it
     * unchanged.
     */
    public void setCorporateDataHistory(String data){
        if(data != null){
            if(data.equals("true")){
                corporateGroup.check(ViewIds.corporate_data_accept_item);
            } else if(data.equals("false")) {
                corporateGroup.check(ViewIds.corporate_data_not_accept_item);
            }
        }
    }
    public void setCouponDetails(String data){
        couponInput.setFloatingLabelText(data);
    }
    /**
     * The listener hears about the change under the key "coupon" only when notify is true, so
     * restoring a value can be done quietly.
     */
    public void setCouponValue(String data, boolean notify){
        couponInput.setText(data);
        if(listener2 != null && notify){
            listener2.onInputChanged("coupon", data);
        }
    }

    /**
     * Overloads the base setter so the coupon and payment callbacks are available; a listener set
     * through the base setter fails the casts in onCouponClick and onPaymentComplete.
     */
    public void setListener(InputsPaymentFormListener listener){this.listener2 = listener;}
    public interface InputsPaymentFormListener extends InputsFormListener {
        void submitPayment(HashMap inputs, HashMap payInputs);
        void submitCoupon(String coupon);
    }
    public void setOriginalPrice(String value) {
        if(value != null && !value.isEmpty()) {
            originalPriceView.setVisibility(View.VISIBLE);
            ((TextView) originalPriceView).setText(value);
        } else {
            // INVISIBLE keeps the view's space in the layout, unlike GONE used elsewhere.
            originalPriceView.setVisibility(View.INVISIBLE);
        }
    }
    public void setPaymentHistoryData(HashMap<String, String> data){
        // Stored even when null or when no method is loaded yet, so a later selection can apply
        // it.
        paymentHistory = data;
        if(paymentContainer != null && data != null) {
            if(paymentContainer.getGroups() != null) {
                for (DTGroupInputDataView group : paymentContainer.getGroups()) {
                    if(group.getInputs() != null) {
                        for (DTInputDataView input : group.getInputs()) {
                            //tenta di impostare il dato cache
                            String value = (String) data.get(input.getName());
                            if (value != null) {
                                //imposta il valore recuperato nel dato input
                                input.setValue(value);
                            }
                        }
                    }
                }
            }
            // The payment adapter is reloaded only when the container has at least one group.
            if(paymentContainer.getGroups() != null && paymentContainer.getGroups().size() > 0) {
                paymentAdapter.setData(paymentContainer);
            }
        }
    }
    /**
     * Selects the radio whose action details, its label, equal data. When there is more than one
     * method, "droppaySms" is never restored. For example, with SMS and card methods, data
     * matching the SMS label selects nothing. HashMap order is not fixed, so with duplicate labels
     * it is not set which one wins. check triggers onPaymentSelected.
     */
    public void setPaymentMethodHistory(String data){
        if(data == null){
            return;
        }

        Set values = actionsById.keySet();
        for(Object idx : values){
            DTActionDataView value = (DTActionDataView) actionsById.get((Integer) idx);
            if((value != null && value.getAction().equals("droppaySms") && actionsById.size() > 1) || value == null || !value.getDetails().equals(data)){
                continue;
            }
            paymentGroup.check((Integer)idx);
            break;
        }
    }

    /**
     * Rebuilds the radio list from data. Actions with no icon in vectorIds are skipped, but ids
     * still use the original index, so for [a, unknown, b] the ids are 300 and 302. groupsByAction
     * becomes inputData.
     */
    public void setPayments(List<DTActionDataView> data, HashMap<String, DTGroupInputDataView> inputData, HashMap<String, Integer> vectorIds){
        // The radio views and actionsById are rebuilt from scratch.
        this.groupsByAction = inputData;
        // Entries are removed so ids from an earlier list do not remain.
        actionsById.clear();

        paymentGroup.removeAllViews();
        for(int i = 0; i < data.size(); i++){
            DTActionDataView action = data.get(i);

            if(vectorIds.get(action.getAction()) == null){
                //l'azione è sconosciuta quindi non può essere valida
                continue;
            }

            RadioButton radioButton = new RadioButton(context);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)UiUtils.dpToPx(getContext(), 56));
            int dp16px = (int)UiUtils.dpToPx(getContext(), 16);
            params.setMargins(dp16px, 0, dp16px,0);
            radioButton.setLayoutParams(params);
            radioButton.setVisibility(VISIBLE);

            // Layout direction is right-to-left while text direction is set to left-to-right
            // below, so the label still reads left to right.
            ViewCompat.setLayoutDirection(radioButton, ViewCompat.LAYOUT_DIRECTION_RTL);
            radioButton.setText(action.getDetails());
            radioButton.setId(radioIdBase + i);

            actionsById.put(radioIdBase + i, action);

            // Unboxing is safe here because the null check above already skipped actions without
            // an icon.
            int drawableId = vectorIds.get(action.getAction());
            VectorDrawableCompat vectorIcon = UiUtils.getTintedVectorDrawable(getContext(), drawableId, ColorRes.icon_tint_color);
            // Without a tinted icon the button is shown as text only.
            if (vectorIcon != null) {
                radioButton.setCompoundDrawablesWithIntrinsicBounds(vectorIcon, null, null, null);
                radioButton.setCompoundDrawablePadding(dp16px);
            }

            radioButton.setGravity(31);
            radioButton.setTextDirection(View.TEXT_DIRECTION_LTR);

            paymentGroup.addView(radioButton);
        }
        // A single method is checked at id 300 and stored as chosenAction right away. Otherwise
        // the earlier selectedIndex is checked again, and -1 clears the selection.
        if(data.size() == 1){
            selectedIndex = radioIdBase;
            paymentGroup.check(selectedIndex);
            chosenAction = data.get(0);
        } else {
            paymentGroup.check(selectedIndex);
        }
    }
    public void setPrice(String data){
        ((TextView)priceView).setText(data);
    }
}
