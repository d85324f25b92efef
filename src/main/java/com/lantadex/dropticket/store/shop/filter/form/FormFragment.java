/*
 * Runs a multi-step form whose steps come from the DropTicket singleton. The fragment either
 * receives a ready step through its host activity's intent extras or asks DropTicket to create the
 * form, then builds the matching step view and sends each selection back with updateForm. Replies
 * arrive through the FormsListener callbacks, and only the reply whose tag equals
 * pendingRequestTag is acted on. Depending on the form status, the fragment shows a step,
 * refreshes it in place, opens a new FormActivity for the next step, shows a dialog, or hands off
 * to another screen. The LoadingFragment state, together with errorData, stepMessage and the
 * step's item count, decides whether the step view or the title, subtitle and image placeholder is
 * shown.
 */
package com.lantadex.dropticket.store.shop.filter.form;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lantadex.dropticket.store.shop.ShopProductDetailActivity;
import com.lantadex.dropticket.store.shop.filter.form.step.PassengersStepForm;
import com.lantadex.dropticket.store.shop.filter.form.step.ProductsStepForm;
import com.lantadex.dropticket.store.shop.filter.form.step.RefundStepForm;
import com.lantadex.dropticket.store.shop.filter.form.step.RoutesStepForm;
import com.lantadex.dropticket.store.shop.filter.form.step.SolutionStepForm;
import com.lantadex.dropticket.store.shop.filter.form.step.SolutionsStepForm;
import com.lantadex.dropticket.store.shop.filter.form.step.StationSearchActivity;
import com.lantadex.dropticket.store.shop.filter.form.step.StepForm;
import com.lantadex.dtmodule.DTErrorDataView;
import com.lantadex.dtmodule.DropTicket;
import com.lantadex.dtmodule.forms.DTFormDataView;
import com.lantadex.dtmodule.forms.DTInputsStepDataView;
import com.lantadex.dtmodule.forms.DTPassengersStepDataView;
import com.lantadex.dtmodule.forms.DTProductsStepDataView;
import com.lantadex.dtmodule.forms.DTRefundStepDataView;
import com.lantadex.dtmodule.forms.DTRoutesStepDataView;
import com.lantadex.dtmodule.forms.DTSolutionStepDataView;
import com.lantadex.dtmodule.forms.DTSolutionsStepDataView;
import com.lantadex.dtmodule.forms.DTStepDataView;

import app.res.DrawableRes;
import app.res.ViewIds;
import app.res.LayoutRes;
import app.res.StringResources;

import app.core.ErrorDialogs;
import core.LoadingFragment;
import app.core.UiUtils;

import java.util.HashMap;

/**
 * Serves as the DropTicket forms listener, registered in onCreate and unregistered in onDestroy,
 * and as the LoadingStateListener handed to LoadingFragment in onCreateView.
 */
public class FormFragment extends LoadingFragment implements DropTicket.FormsListener, LoadingFragment.LoadingStateListener {

    /**
     * Parent view for the step view that showStep adds; it is looked up in onCreateView.
     */
    private RelativeLayout formContainer = null;
    /**
     * Step view currently shown, or null before showStep runs. Several methods cast it to
     * StepForm, so each view built in showStep must also be a StepForm.
     */
    private RelativeLayout currentStepForm = null;
    /**
     * Holds the extra toolbar view that the solutions step adds under the main toolbar.
     */
    private RelativeLayout extendedToolbarContainer;
    private Toolbar toolbar;
    private TextView titleView2;
    private TextView subtitleView3;

    /**
     * Comes from the "value" extra or from the identifier of each form reply. It is sent with
     * every update and passed to the next FormActivity.
     */
    private String formIdentifier;
    /**
     * Tag returned by the last createForm or updateForm call. Callbacks carrying any other tag are
     * ignored, and it is reset to null once matched, so a second delivery of the same reply is
     * ignored too.
     */
    private String pendingRequestTag;

    /**
     * Registered in onCreate and shared by every step view that opens an activity; results go to
     * handleActivityResult.
     */
    private ActivityResultLauncher resultLauncher;
    /**
     * Identifier of the step shown by showStep, sent with every submitForm call.
     */
    private String stepIdentifier;
    /**
     * Error from a failed create reply. While set, a LOADED state hides the step view, and
     * getSubtitle shows its text once before clearing it.
     */
    private DTErrorDataView errorData;
    /**
     * Message reported through a step's onError. While set, it hides the step view and becomes the
     * subtitle; showStep and updateCurrentStep reset it.
     */
    private String stepMessage;

    /**
     * Moving to LOADING first hides the step view through onStateChanged. The new tag replaces any
     * earlier one, so only the reply to this latest selection is handled.
     */
    private void submitForm(HashMap data) {
        setState(LoadingState.LOADING);

        pendingRequestTag = DropTicket.getInstance().updateForm(formIdentifier, stepIdentifier, data);
    }

    /**
     * Fills the toolbar texts, then builds the step view chosen by the type string and adds it to
     * the container. Each cast to a data class relies on that string matching the object's actual
     * class.
     */
    private void showStep(DTStepDataView data) {

        // 1.- Initialize the form
        titleView2.setText(data.getName());
        subtitleView3.setText(data.getDetails());

        stepIdentifier = data.getIdentifier();

        // Cleared so that a message from an earlier step cannot keep this new step hidden.
        stepMessage = null;

        // 2.- Create the current form
        switch (data.getType()) {
            // Every case wires its listener the same way: selections go to submitForm, and errors
            // store stepMessage and move to LOADED, which hides the view and shows the message as
            // the subtitle.
            case "passengersStep": {
                DTPassengersStepDataView stepData = (DTPassengersStepDataView) data;

                PassengersStepForm innerForm = new PassengersStepForm(getContext());
                innerForm.setVisibility(View.VISIBLE);

                // Activities this step opens report back through resultLauncher, so their results
                // reach this same view through handleActivityResult.
                innerForm.setListener(new StepForm.StepFormListener() {
                    @Override
                    public void onSelectionMade(HashMap data) {
                        submitForm(data);
                    }

                    @Override
                    public void onError(String message) {
                        stepMessage = message;
                        setState(LoadingState.LOADED);
                    }

                    @Override
                    public void onOpenActivity(Intent intent) {
                        resultLauncher.launch(intent);
                    }
                });
                innerForm.setData(stepData);

                currentStepForm = innerForm;

                break;
            }
            case "productsStep": {
                DTProductsStepDataView stepData = (DTProductsStepDataView) data;

                ProductsStepForm innerForm = new ProductsStepForm(getContext());
                innerForm.setVisibility(View.VISIBLE);

                innerForm.setListener(new StepForm.StepFormListener() {
                    @Override
                    public void onSelectionMade(HashMap data) {
                        submitForm(data);
                    }

                    @Override
                    public void onError(String message) {
                        stepMessage = message;
                        setState(LoadingState.LOADED);
                    }

                    @Override
                    public void onOpenActivity(Intent intent) {
                    }
                });
                innerForm.setData(stepData);

                currentStepForm = innerForm;
                break;
            }
            case "routesStep": {
                DTRoutesStepDataView stepData = (DTRoutesStepDataView) data;

                RoutesStepForm innerForm = new RoutesStepForm(getContext());
                innerForm.setVisibility(View.VISIBLE);

                innerForm.setListener(new StepForm.StepFormListener() {
                    @Override
                    public void onSelectionMade(HashMap data) {
                        submitForm(data);
                    }

                    @Override
                    public void onError(String message) {
                        stepMessage = message;
                        setState(LoadingState.LOADED);
                    }

                    @Override
                    public void onOpenActivity(Intent intent) {
                    }
                });
                innerForm.setData(stepData);

                currentStepForm = innerForm;
                break;
            }
            case "solutionsStep": {
                DTSolutionsStepDataView stepData = (DTSolutionsStepDataView) data;

                SolutionsStepForm innerForm = new SolutionsStepForm(getContext());
                innerForm.setVisibility(View.VISIBLE);

                // The extra toolbar spans the full width and takes only the height it needs.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                // Adds the extra toolbar to the container before the view gets its data.
                extendedToolbarContainer.addView(innerForm.getExtededToolbar(), params);

                innerForm.setListener(new StepForm.StepFormListener() {
                    @Override
                    public void onSelectionMade(HashMap data) {
                        submitForm(data);
                    }

                    @Override
                    public void onError(String message) {
                        stepMessage = message;
                        setState(LoadingState.LOADED);
                    }

                    @Override
                    public void onOpenActivity(Intent intent) {
                        resultLauncher.launch(intent);
                    }
                });
                innerForm.setData(stepData);

                currentStepForm = innerForm;
                break;
            }
            case "solutionStep": {
                DTSolutionStepDataView stepData = (DTSolutionStepDataView) data;

                SolutionStepForm innerForm = new SolutionStepForm(getContext());
                innerForm.setVisibility(View.VISIBLE);

                // Besides the usual callbacks, this listener opens offer URLs in the browser
                // through UiUtils.
                innerForm.setListener(new SolutionStepForm.SolutionStepListener() {
                    @Override
                    public void onSelectionMade(HashMap data) {
                        submitForm(data);
                    }

                    @Override
                    public void onError(String message) {
                        stepMessage = message;
                        setState(LoadingState.LOADED);
                    }

                    @Override
                    public void onOfferUrlSelected(String url) {
                        UiUtils.openUrl(getActivity(), url);
                    }

                    @Override
                    public void onOpenActivity(Intent intent) {
                        resultLauncher.launch(intent);
                    }
                });
                innerForm.setData(stepData);

                currentStepForm = innerForm;
                break;
            }
            case "refundStep": {
                DTRefundStepDataView stepData = (DTRefundStepDataView) data;

                RefundStepForm innerForm = new RefundStepForm(getContext());
                innerForm.setVisibility(View.VISIBLE);

                innerForm.setListener(new StepForm.StepFormListener() {
                    @Override
                    public void onSelectionMade(HashMap data) {
                        submitForm(data);
                    }

                    @Override
                    public void onError(String message) {
                        stepMessage = message;
                        setState(LoadingState.LOADED);
                    }

                    @Override
                    public void onOpenActivity(Intent intent) {
                    }
                });
                innerForm.setData(stepData);

                currentStepForm = innerForm;
                break;
            }
            case "inputsStep": {
                DTInputsStepDataView stepData = (DTInputsStepDataView) data;

                // Both onSelectionMade and submitInputs below post their map through submitForm,
                // so either path produces an update request.
                InputsForm innerForm = new InputsForm(getContext());
                innerForm.setVisibility(View.VISIBLE);

                innerForm.setListener(new InputsForm.InputsFormListener() {
                    @Override
                    public void onSelectionMade(HashMap data) {
                        submitForm(data);
                    }

                    @Override
                    public void submitInputs(HashMap data) {
                        submitForm(data);
                    }

                    @Override
                    public void onError(String message) {
                        stepMessage = message;
                        setState(LoadingState.LOADED);
                    }

                    @Override
                    public void onOpenActivity(Intent intent) {
                        // Whatever component the intent names, it is redirected to
                        // StationSearchActivity before launch; its extras are kept.
                        intent.setClass(getContext(), StationSearchActivity.class);
                        resultLauncher.launch(intent);
                    }

                    @Override
                    public void onInputChanged(String title, String subtitle) {
                    }

                    @Override
                    public AppCompatActivity getActivity() {
                        return null;
                    }
                });
                innerForm.setData(stepData);

                currentStepForm = innerForm;
                break;
            }
        }

        // Added only after its listener and data are set, so the first layout already has content.
        formContainer.addView(currentStepForm);

        // Entering LOADED makes onStateChanged decide visibility. The view stays gone when there
        // is an error, a message, or no items.
        setState(LoadingState.LOADED);
    }

    //region View Creation

    @Override
    public int getImageResource(LoadingState state) {
        // The no-connection image is chosen only when the state is LOADED and the error has domain
        // "Api" with code no-connection or internal error. For example, LOADED with an "Api" error
        // coded DT_INTERNAL_ERROR gives the no-connection image, and every other case gives the
        // shop image.
        if (state == LoadingState.LOADED) {
            if (errorData != null && "Api".equals(errorData.getDomain())) {
                if (errorData.getCode() == DTErrorDataView.DT_ERROR_NO_CONNECTION || errorData.getCode() == DTErrorDataView.DT_INTERNAL_ERROR) {
                    return DrawableRes.emptydata_no_connection;
                }
            }
        }

        return DrawableRes.emptydata_shop;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getLoadingText() {
        return getString(StringResources.Utils_Loading);
    }

    public boolean isRefreshEnabled() {
        return false;
    }

    /**
     * NOT_LOADED and LOADING hide the step view. LOADED shows it only when there is no error, no
     * message, and at least one item; an empty step therefore stays gone and the placeholder
     * appears.
     */
    @Override
    public void onStateChanged(LoadingState state) {
        switch (state) {
            case NOT_LOADED:
                if (currentStepForm != null) {
                    currentStepForm.setVisibility(View.GONE);
                }
                break;
            case LOADING:
                if (currentStepForm != null) {
                    currentStepForm.setVisibility(View.GONE);
                }
                break;
            case LOADED:
                if (currentStepForm != null) {
                    boolean show = errorData == null && stepMessage == null && ((StepForm)currentStepForm).hasItems();

                    currentStepForm.setVisibility(show ? View.VISIBLE : View.GONE);
                }
                break;
        }
    }

    @Override
    public int getTitleVisibility() {
        // The placeholder title is visible when there is no step view, or it is hidden or empty;
        // the subtitle and container checks use the same condition.
        return currentStepForm == null || currentStepForm.getVisibility() == View.GONE || !((StepForm)currentStepForm).hasItems() ? View.VISIBLE : View.GONE;
    }

    @Override
    public String getSubtitle() {
        // Order of the subtitle: error text, then stepMessage, then the no-items string, otherwise
        // empty. Reading the error clears errorData, so the next call falls through and a later
        // LOADED can show the step again.
        String errorMessage = ErrorDialogs.getErrorText(errorData);
        if (errorMessage != null) {
            errorData = null;
            return errorMessage;
        }

        if (stepMessage != null) {
            return stepMessage;
        }

        if (currentStepForm != null && !((StepForm)currentStepForm).hasItems()) {
            return getString(StringResources.dt_form_no_items);
        }

        return "";
    }

    @Override
    public int getSubtitleVisibility() {
        return currentStepForm == null || currentStepForm.getVisibility() == View.GONE || !((StepForm)currentStepForm).hasItems() ? View.VISIBLE : View.GONE;
    }

    @Override
    public int getContainerVisibility(LoadingState state) {
        // Unlike the title and subtitle, the placeholder container is also gone in every state but
        // LOADED, so it never covers the loading view.
        return state == LoadingState.LOADED && (currentStepForm == null || currentStepForm.getVisibility() == View.GONE || !((StepForm)currentStepForm).hasItems()) ? View.VISIBLE : View.GONE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so the Up item reaches onOptionsItemSelected.
        setHasOptionsMenu(true);

        // Paired with the unregister call in onDestroy, so replies stop arriving once the fragment
        // is destroyed.
        DropTicket.getInstance().registerFormsListener(this);

        // Registered here because AndroidX requires result launchers to be registered before the
        // fragment is started.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> handleActivityResult(result));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutRes.fragment_form, container, false);

        formContainer = root.findViewById(ViewIds.form_container_view);

        // add loading container
        ViewGroup loadingContainer = root.findViewById(ViewIds.form_loading_container);
        // The loading and empty-state UI built by LoadingFragment goes into its own container,
        // beside the form container.
        loadingContainer.addView(createView());

        // Hands this fragment to LoadingFragment as its state listener; clearCallbacks in
        // onDestroy undoes this.
        setCallbacks(this);

        toolbar = root.findViewById(ViewIds.form_toolbar);
        extendedToolbarContainer = root.findViewById(ViewIds.form_extended_toolbar);
        titleView2 = root.findViewById(ViewIds.form_toolbar_title);
        subtitleView3 = root.findViewById(ViewIds.form_toolbar_subtitle);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatActivity activity = (AppCompatActivity) getActivity();

        if (activity != null) {
            // The fragment's toolbar becomes the action bar with an Up arrow. Its built-in title
            // is turned off because titleView2 and subtitleView3 show the step texts instead.
            activity.setSupportActionBar(toolbar);

            setHasOptionsMenu(true);

            ActionBar supportActionBar = activity.getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayHomeAsUpEnabled(true);
                supportActionBar.setDisplayShowTitleEnabled(false);
            }

            // There are two entry modes. A "step" extra, as put by openFormActivity, is shown
            // directly; otherwise a new form is created from the "value" and "params" extras.
            // Without extras, nothing starts.
            Intent currentIntent = activity.getIntent();
            Bundle intentData = currentIntent.getExtras();

            if (intentData != null) {
                DTStepDataView step = (DTStepDataView)intentData.getSerializable("step");

                if (step != null) {
                    formIdentifier = intentData.getString("value");
                    // LOADING comes first; showStep ends by moving to LOADED.
                    setState(LoadingState.LOADING);
                    showStep(step);
                } else {
                    String identifier = intentData.getString("value");
                    HashMap parameters = (HashMap)intentData.getSerializable("params");

                    setState(LoadingState.LOADING);
                    // The stored tag lets onCreateForm accept only the reply to this request.
                    pendingRequestTag = DropTicket.getInstance().createForm(identifier, parameters);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so no reply is delivered while the fragment is being
        // torn down.
        DropTicket.getInstance().unregisterFormsListener(this);

        clearCallbacks();

        super.onDestroy();
    }

    @Override
    public void onRetry() {
    }

    //endregion

    //region Options Menu

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Deal with item selection
        if (item.getItemId() == android.R.id.home) {
            if (getActivity() != null) {
                // Up behaves exactly like Back for the host activity.
                getActivity().onBackPressed();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //endregion

    //region Form DropTicket Callbacks

    @Override
    public void onCreateForm(DTErrorDataView errorData, DTFormDataView formData, DTStepDataView step) {
        // The error object also carries the reply status and tag. Only a code equal to getOK()
        // with both form and step present moves on; any other result is stored and shown through
        // the LOADED placeholder.
        if (errorData != null && pendingRequestTag != null && errorData.getTag().equals(pendingRequestTag)) {
            pendingRequestTag = null;

            if (errorData.getCode() == DTErrorDataView.getOK() && formData != null && step != null) {
                handleFormStatus(formData, step);
            } else {
                this.errorData = errorData;
                setState(LoadingState.LOADED);
            }
        }
    }

    @Override
    public void onUpdateForm(DTErrorDataView errorData, DTFormDataView formData, DTStepDataView current, DTStepDataView next) {
        // Failed updates go to a dialog through showError instead of errorData, so the current
        // step stays on screen.
        if (errorData != null && pendingRequestTag != null && errorData.getTag().equals(pendingRequestTag)) {
            pendingRequestTag = null;

            if (errorData.getCode() == DTErrorDataView.getOK() && formData != null) {
                handleFormUpdate(formData, current, next);
            } else {
                showError(errorData);
            }
        }
    }

    /**
     * Acts on the status string of a newly created form; statuses not listed here are ignored.
     */
    private void handleFormStatus(DTFormDataView form, DTStepDataView step) {
        formIdentifier = form.getIdentifier();

        switch (form.getStatus()) {
            case "READY":
                // showStep already ends in LOADED; this call repeats it.
                if (step != null) {
                    showStep(step);

                    setState(LoadingState.LOADED);
                }
                break;
            case "EXPIRED":
                setState(LoadingState.LOADED);

                // The expired message has only an OK button, which opens the app through
                // openAppOnExpired.
                UiUtils.showConfirmDialog(getContext(), -1, StringResources.dt_form_expired_message, StringResources.Utils_Ok, -1,
                        (dialog, which) -> openAppOnExpired(dialog, which),null);
                break;
            case "COMPLETED":
                // BUY opens the product detail screen for this form with no transition animation
                // and finishes the host activity. IMPORT opens a view intent built from the "id"
                // parameter; for example, id 42 gives the scheme string followed by "://42".
                if (form.getAction() != null) {
                    switch (form.getAction().getAction()) {
                        case "BUY": {
                            Intent productIntent = new Intent(getActivity(), ShopProductDetailActivity.class);
                            Bundle extras = new Bundle();
                            extras.putString("key", "form");
                            extras.putString("form", formIdentifier);
                            productIntent.putExtras(extras);
                            startActivity(productIntent);

                            if (getActivity() != null) {
                                getActivity().overridePendingTransition(0, 0);
                            }

                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                            } break;
                        case "IMPORT": {
                            String ticketIdentifier = (String) form.getAction().getParams().get("id");
                            if (ticketIdentifier != null) {
                                Intent importIntent = new Intent(Intent.ACTION_VIEW);
                                importIntent.setData(Uri.parse(getString(StringResources.scheme_dpt) + "://" + ticketIdentifier));

                                startActivity(importIntent);

                                if (getActivity() != null) {
                                    getActivity().overridePendingTransition(0, 0);
                                }
                            }
                        } break;
                    }
                }
                break;
            case "DONE":
                setState(LoadingState.LOADED);

                UiUtils.showConfirmDialog(getContext(), -1, StringResources.dt_form_done_message, StringResources.Utils_Ok, -1,
                        (dialog, which) -> openAppOnDone(dialog, which),null);
                break;
        }
    }

    /**
     * Sends a view intent with host "open" on the app's scheme, so any component that handles that
     * URI comes to the front.
     */
    private void openAppOnDone(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(StringResources.scheme_dropticket) + "://open"));
        startActivity(intent);
    }

    private void openAppOnExpired(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(StringResources.scheme_dropticket) + "://open"));
        startActivity(intent);
    }

    /**
     * Acts on the reply to a submitted step. The title and subtitle are changed only when the new
     * text is non-empty, so blank fields keep the previous text.
     */
    private void handleFormUpdate(DTFormDataView form, DTStepDataView currentStep, DTStepDataView nextStep) {
        formIdentifier = form.getIdentifier();

        // Update data
        if (currentStep != null) {
            if (currentStep.getName() != null && !currentStep.getName().isEmpty()) {
                titleView2.setText(currentStep.getName());
            }

            if (currentStep.getDetails() != null && !currentStep.getDetails().isEmpty()) {
                subtitleView3.setText(currentStep.getDetails());
            }
        }

        switch (form.getStatus()) {
            case "READY":
                // A completed current step opens a new FormActivity for the next step, while this
                // screen stays behind it. After 1000 ms on the main thread this screen moves to
                // LOADED, so it no longer shows loading.
                if (currentStep != null && currentStep.getStatus() != null) {
                    if (currentStep.getStatus().equals("COMPLETED")) {
                        // Open the new step activity
                        openFormActivity(nextStep);

                        new Handler(Looper.getMainLooper()).postDelayed(() -> setLoadedAfterCreate(), 1000);
                    } else {
                        // The step is not finished, so the same view is refreshed in place;
                        // updateCurrentStep also clears stepMessage.
                        updateCurrentStep(currentStep);

                        setState(LoadingState.LOADED);
                    }
                }
                break;
            case "EXPIRED":
                setState(LoadingState.LOADED);

                // Same expired dialog as for a new form, but OK runs openAppOnExpiredAfterStep.
                UiUtils.showConfirmDialog(getContext(), -1, StringResources.dt_form_expired_message, StringResources.Utils_Ok, -1,
                        (dialog, which) -> openAppOnExpiredAfterStep(dialog, which),null);
                break;
            case "COMPLETED":
                if (form.getAction() != null) {
                    switch (form.getAction().getAction()) {
                        // Unlike handleFormStatus, the host activity is not finished here.
                        // Instead, the state moves to LOADED 1000 ms later.
                        case "BUY": {
                            Intent productIntent = new Intent(getActivity(), ShopProductDetailActivity.class);
                            Bundle extras = new Bundle();
                            extras.putString("key", "form");
                            extras.putString("form", formIdentifier);
                            productIntent.putExtras(extras);
                            startActivity(productIntent);

                            if (getActivity() != null) {
                                getActivity().overridePendingTransition(0, 0);
                            }

                            new Handler(Looper.getMainLooper()).postDelayed(() -> setLoadedAfterDone(), 1000);
                        } break;
                        case "IMPORT": {
                            String ticketIdentifier = (String) form.getAction().getParams().get("id");
                            if (ticketIdentifier != null) {
                                Intent importIntent = new Intent(Intent.ACTION_VIEW);
                                importIntent.setData(Uri.parse(getString(StringResources.scheme_dpt) + "://" + ticketIdentifier));
                                startActivity(importIntent);

                                if (getActivity() != null) {
                                    getActivity().overridePendingTransition(0, 0);
                                }
                            }

                            // The delayed LOADED is posted even when "id" is missing and no intent
                            // was started.
                            new Handler(Looper.getMainLooper()).postDelayed(() -> setLoadedAfterDone(), 1000);
                        } break;
                    }
                }
                break;
            case "DONE":
                setState(LoadingState.LOADED);

                // Same done dialog as for a new form, but OK runs openAppOnDoneAfterStep.
                UiUtils.showConfirmDialog(getContext(), -1, StringResources.dt_form_done_message, StringResources.Utils_Ok, -1,
                        (dialog, which) -> openAppOnDoneAfterStep(dialog, which),null);
                break;
        }
    }

    /**
     * Same intent as openAppOnDone, kept as a separate method for the update flow.
     */
    private void openAppOnDoneAfterStep(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(StringResources.scheme_dropticket) + "://open"));
        startActivity(intent);
    }

    private void openAppOnExpiredAfterStep(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(StringResources.scheme_dropticket) + "://open"));
        startActivity(intent);
    }

    /**
     * Its extras match what onViewCreated reads: "value" gives the form identifier and "step"
     * makes the new screen show the step directly. Any stored error goes under "error".
     */
    private void openFormActivity(DTStepDataView step) {
        Intent currentIntent = new Intent(getActivity(), FormActivity.class);

        Bundle intentData = new Bundle();
        intentData.putString("key", "form");
        intentData.putString("value", formIdentifier);
        intentData.putSerializable("step", step);

        if (errorData != null) {
            intentData.putSerializable("error", errorData);
        }

        currentIntent.putExtras(intentData);

        startActivity(currentIntent);
    }

    /**
     * Moves to LOADED before the dialog. errorData is not stored, so the step view stays visible
     * if it has items and there is no message.
     */
    private void showError(DTErrorDataView errorData) {
        // Stop loading
        setState(LoadingState.LOADED);

        // Show the error
        ErrorDialogs.showError(getActivity(), errorData);
    }

    /**
     * Reuses the existing step view and keeps stepIdentifier, so the next submission still targets
     * the same step.
     */
    private void updateCurrentStep(DTStepDataView data) {
        stepMessage = null;

        if (currentStepForm != null && data != null) {
            ((StepForm) currentStepForm).setData(data);
        }
    }

   /**
    * Runs from the delayed handler in handleFormUpdate once the next step's activity has been
    * started.
    */
   private void setLoadedAfterCreate() {
       setState(LoadingState.LOADED);
    }

    /**
     * Runs from the delayed handler after a BUY or IMPORT hand-off in handleFormUpdate.
     */
    private void setLoadedAfterDone() {
        setState(LoadingState.LOADED);
    }

    //endregion

    //region Activity results

    private void handleActivityResult(ActivityResult result) {
       // Only RESULT_OK with a data intent is forwarded to the current step view; cancelled or
       // empty results are dropped.
       Intent data = result.getData();
       if (result.getResultCode() == Activity.RESULT_OK && data != null) {
           if (currentStepForm != null) {
               ((StepForm)currentStepForm).setActivityResultData(data);
           }
       }
    }

    //endregion
}
