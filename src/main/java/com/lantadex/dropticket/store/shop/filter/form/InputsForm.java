/*
 * Shows a step form of grouped text inputs with header, footer, error text and a submit button,
 * all backed by a FilterLinearLayoutAdapter that draws the inputs. setData or setContainerData
 * stores a DTContainerInputDataView, records each input name's (group index, input index) in
 * inputPositions, and hands the container to the adapter. mergeContainer and setInputHistoryData
 * rely on that stored container, so one of the setters must run first. A click on the submit
 * button goes through validateAndSubmit to adapter.validate and then onValidationResult, which
 * either shows an error or passes the validated map to the listener. Adapter events are forwarded
 * to listener2 when it is set.
 */
package com.lantadex.dropticket.store.shop.filter.form;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.lantadex.dropticket.store.shop.filter.form.step.StepForm;
import com.lantadex.dtmodule.DTContainerInputDataView;
import com.lantadex.dtmodule.DTGroupInputDataView;
import com.lantadex.dtmodule.DTInputDataView;
import com.lantadex.dtmodule.forms.DTInputsStepDataView;
import com.lantadex.dtmodule.forms.DTStepDataView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.core.UiUtils;
import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;

import java.util.HashMap;

/**
 * Contenitore di form di richiesta dati customizzati
 */
public class InputsForm extends StepForm implements View.OnClickListener {

    /**
     * Tabella di dati form (testi, gruppi)
     */
    protected DTContainerInputDataView container;

    /**
     * Pulsante che valida e invia i dati del form
     */
    protected FloatingActionButton submitButton;

    /**
     * Adattatore dei dati sul form
     */
    protected FilterLinearLayoutAdapter adapter;

    /**
     * Interfaccia per ricevere il submit dei dati del form
     */
    InputsFormListener listener2;

    /**
     * Testo di errore
     */
    protected TextView errorView;

    /**
     * Header testo
     */
    protected TextView headerView;

    /**
     * Footer testo
     */
    protected TextView footerView;

    /**
     * Mappa che associa i nomi degli input alla loro posizione nello schema dati.
     * Viene utilizzato per recuperare i dati impostati nel form e riapplicarli alle posizioni corrette
     * Output: (posizione gruppo dati, posizione dato)
     */
    protected HashMap inputPositions = new HashMap<>();

    /**
     * Inflates and binds the default layout at once, so every view field is ready after
     * construction.
     */
    public InputsForm(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Same as the single-argument constructor, but for inflation from XML with attributes.
     */
    public InputsForm(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews(context);
    }

    /**
     * Costruttore per le sottoclassi che caricano un proprio layout
     */
    public InputsForm(Context context, AttributeSet attributeSet, boolean skipInit) {
        // Neither inflates nor binds any view, so submitButton, adapter, errorView, headerView and
        // footerView stay null until the subclass assigns them.
        super(context, attributeSet);
    }

    /**
     * Costruttore per le sottoclassi che caricano un proprio layout
     */
    public InputsForm(Context context, boolean skipInit) {
        // Same as the attribute constructor above: the subclass must bind all views itself before
        // any method that touches them is called.
        super(context);
    }

    /**
     * Must run before any other method, because every method here touches at least one of the
     * views bound below.
     */
    private void initViews(Context context){
        inflate(context, LayoutRes.inputs_form, this);

        submitButton = findViewById(ViewIds.input_form_button);
        // The form itself handles the click, so a tap on the button leads to validateAndSubmit.
        submitButton.setOnClickListener(this);
        errorView = findViewById(ViewIds.input_form_error);
        headerView = findViewById(ViewIds.input_form_header);
        footerView = findViewById(ViewIds.input_form_footer);

        // Keeps a named reference to this form for the lambda and the anonymous listener below.
        InputsForm form = this;
        adapter = findViewById(ViewIds.input_form_adapter);
        // Parameters the adapter produces on its own are sent straight to listener2.submitInputs,
        // without passing through onValidationResult.
        adapter.setParamsListener((result) -> form.dispatchParams((HashMap) result));
        adapter.setLinearLayoutAdapterListener(new FilterLinearLayoutAdapter.AdapterListener() {
            @Override
            public AppCompatActivity getActivity() {
                // Returns null while no listener is set; otherwise the listener's FragmentActivity
                // must be an AppCompatActivity or the cast fails.
                if(form.listener2 != null){
                    return (AppCompatActivity) form.listener2.getActivity();
                }

                return null;
            }

            @Override
            public void onIntentRequested(Intent intent) {
                // Activity launches requested by the adapter are dropped silently when no listener
                // is set.
                if(form.listener2 != null){
                    form.listener2.onOpenActivity(intent);
                }
            }

            @Override
            public void onInputChanged(DTInputDataView data) {
                if(form.listener2 != null){
                    // The input's name is used as the key for the change, together with its
                    // current value.
                    form.listener2.onInputChanged(data.getName(), data.getValue());
                }
            }
        });
    }

    /**
     * Does nothing when no listener is set, so parameters produced before setListener are lost.
     */
    private void dispatchParams(HashMap validated) {
        if(listener2 != null){
            listener2.submitInputs(validated);
        }
    }

    /**
     * Callback of adapter.validate: on success validatedData is the validated map, on failure it
     * is a FilterLinearLayoutAdapter.ValidationResult.
     */
    private void onValidationResult(Boolean success, Object validatedData){
        // The error view is hidden on success and shown on failure before its text is chosen.
        errorView.setVisibility(success ? View.GONE : View.VISIBLE);
        if(!success) {
            FilterLinearLayoutAdapter.ValidationResult resultData = (FilterLinearLayoutAdapter.ValidationResult) validatedData;

            if(resultData != null) {
                // Only EMPTY and INVALID set a message, with the failing details put into the
                // format string; any other type keeps the previous text while the error view is
                // still shown.
                switch (resultData.type) {
                    case EMPTY:
                        errorView.setText(String.format(getContext().getString(StringResources.Inputs_Empty_Mondatory_Error), resultData.details));
                        break;
                    case INVALID:
                        errorView.setText(String.format(getContext().getString(StringResources.Inputs_Invalid_Error), resultData.details));
                        break;
                }
            }
        } else{
            if (listener2 != null) {
                // A validated map reaches onSelectionMade only on this path, and only if a
                // listener is set.
                listener2.onSelectionMade((HashMap)validatedData);
            }
        }
    }

    private void updateFooter(String footerDetails){
        // Null and empty strings both hide the footer, so a missing footer takes up no space.
        if(footerDetails != null && !footerDetails.isEmpty()) {
            footerView.setText(footerDetails);
            footerView.setVisibility(VISIBLE);
        }
        else{
            footerView.setVisibility(GONE);
        }
    }
    private void updateHeader(String headerDetails){
        // Same rule as for the footer: text is shown only when non-empty; otherwise the header is
        // hidden.
        if(headerDetails != null && !headerDetails.isEmpty()) {
            headerView.setText(headerDetails);
            headerView.setVisibility(VISIBLE);
        }
        else{
            headerView.setVisibility(GONE);
        }
    }

    @Override
    public boolean hasItems(){
        // False until a container has been stored, and also false for a stored container with no
        // groups.
        return container != null && container.getGroups().size() > 0;
    }

    public void setSubmitVisible(boolean vis){
        submitButton.setVisibility(vis ? View.VISIBLE : View.GONE);

        // When the button is shown the adapter gets 72 dp of bottom padding, and 0 when it is
        // hidden; the other padding sides are kept.
        int dp20px = (int) UiUtils.dpToPx(getContext(), 72);
        adapter.setPadding(adapter.getPaddingLeft(), adapter.getPaddingTop(), adapter.getPaddingRight(), vis ? dp20px : 0);
    }
    public HashMap<String,String> getUserInputData(){
        // Reads the current values straight from the adapter, with no validation.
        return adapter.getParams();
    }
    public void resetInputs(){
        adapter.refreshWithFocus();
    }
    public void reloadInputs(){
        // Guards against subclasses that have not bound an adapter yet.
        if(adapter != null) {
            adapter.clearErrors();
        }
    }

    /**
     * Replaces inputs in the stored container with same-named inputs from inputData, at the
     * positions recorded by the last setData or setContainerData. For example, if inputPositions
     * maps "email" to (1, 2), an incoming input named email overwrites group 1, input 2. Incoming
     * names that were never recorded are ignored.
     */
    public void mergeContainer(DTContainerInputDataView inputData){
        if(inputData != null && inputData.getGroups() != null){
            //indice di parsing gruppo dato
            int groupData = 0;

            // Any earlier validation error is hidden before the merge.
            errorView.setVisibility(View.GONE);
            while(groupData < inputData.getGroups().size()){
                DTGroupInputDataView groupInput = inputData.getGroups().get(groupData);
                if(groupInput != null && groupInput.getInputs() != null){
                    //indice di parsing posizione dato
                    int inputData2 = 0;

                    //ricarica i dati utente
                    while(inputData2 < groupInput.getInputs().size()){
                        DTInputDataView dataInput = groupInput.getInputs().get(inputData2);
                        // Inputs without a name cannot be looked up in inputPositions and are
                        // skipped.
                        if(dataInput.getName() != null) {
                            //azzera le informazioni di errore del dato
                            dataInput.setValueDetails("");

                            if(container != null && inputPositions != null) {
                                //recupera la posizione originale dell'elemento nella tabella di scopamento, in modo da risetare quel dato
                                Pair<Integer, Integer> coords = (Pair<Integer, Integer>) inputPositions.get(dataInput.getName());
                                // coords is null for names not in the map, and then nothing is
                                // replaced.
                                if(container.getGroups() != null && coords != null) {
                                    DTGroupInputDataView group = container.getGroups().get(coords.first);
                                    if(group != null) {
                                        group.getInputs().set(coords.second, dataInput);
                                    }
                                }
                            }

                        }
                        inputData2++;
                    }
                }
                groupData++;
            }
            // The adapter gets the stored container, now updated, and not inputData itself.
            adapter.replaceData(container);
        }
    }

    public void validateAndSubmit(){
        InputsForm form = this;
        // Validation may finish later; its result always arrives through onValidationResult.
        adapter.validate((result, data) -> form.onValidationResult(result, data));
    }

    /**
     * Only the submit button registers this form as its click listener, so any click means submit.
     */
    @Override
    public void onClick(View v) {
        //conferma selezione
        validateAndSubmit();
    }

    @Override
    public void setActivityResultData(Intent result){
        // Hands activity results straight to the adapter so it can fill inputs that launched an
        // activity.
        adapter.setActivityResultValues(result);
    }

    /**
     * Imposta i dati di configurazione adapter dal singolo container senza altri dati
     * @param data container dei dati input
     */
    public void setContainerData(DTContainerInputDataView data){
        if(data == null) {
            if(listener2 != null){
                listener2.onError(getContext().getString(StringResources.dt_input_form_empty_data));
            }
            return;
        }

        errorView.setVisibility(View.GONE);

        updateHeader(data.getHeaderDetails());
        updateFooter(data.getFooterDetails());

        //estrapola i dati dal container rinumerandone le posizioni relativa nella ricerca
        container = data;
        // Cleared first so positions from an earlier container do not remain. If two inputs share
        // a name, the later one's position wins.
        inputPositions.clear();
        for(int gr = 0; gr < container.getGroups().size(); gr++){
            DTGroupInputDataView group = container.getGroups().get(gr);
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

        // The adapter is given data only after the position map is complete.
        adapter.setData(container);
    }

    @Override
    public void setData(DTStepDataView data) {
        // The base class handles the step first; data must then be a DTInputsStepDataView or the
        // cast below throws.
        super.setData(data);

        DTContainerInputDataView inputData = ((DTInputsStepDataView)data).getContainer();
        // A step with no container reports the same error as setContainerData and leaves the form
        // unchanged.
        if(inputData == null) {
            if(listener2 != null){
                listener2.onError(getContext().getString(StringResources.dt_input_form_empty_data));
            }
            return;
        }

        errorView.setVisibility(View.GONE);

        updateHeader(inputData.getHeaderDetails());
        updateFooter(inputData.getFooterDetails());

        //estrapola i dati dal container rinumerandone le posizioni relativa nella ricerca
        container = inputData;
        // The position table is rebuilt with the same rules as setContainerData.
        inputPositions.clear();
        for(int gr = 0; gr < container.getGroups().size(); gr++){
            DTGroupInputDataView group = container.getGroups().get(gr);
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

        adapter.setData(container);
    }

    /**
     * Imposta automaticamente i dati riempiendo il form
     * @param data dati di tipo hash value
     *             chiave -> valore
     *             FieldName -> fieldValue
     */
    public void setInputHistoryData(HashMap<String, String> data){
        if(container != null && data != null) {
            for (DTGroupInputDataView group : container.getGroups()) {
                for(DTInputDataView inputData : group.getInputs()){
                    //controlla che l'informazione sia salvabile
                    if(inputData.isCacheable()) {
                        //tenta di impostare il dato cache
                        String value = (String) data.get(inputData.getName());
                        if (value != null) {
                            //imposta il valore recuperato nel dato input
                            inputData.setValue(value);
                        }
                    }
                }
            }
            // The adapter is refreshed through setDataHistory only when the container has at least
            // one group.
            if(container.getGroups() != null && container.getGroups().size() > 0) {
                adapter.setDataHistory(container);
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null turns all forwarding off.
     */
    public void setListener(InputsFormListener listener){
        this.listener2 = listener;
    }
    /**
     * submitInputs gets maps sent by the adapter's params listener, onInputChanged gets every
     * input edit, and getActivity supplies the host activity that the adapter needs.
     */
    public interface InputsFormListener extends StepFormListener{
        void submitInputs(HashMap validatedData);
        void onInputChanged(String name, String value);
        FragmentActivity getActivity();
    }
}
