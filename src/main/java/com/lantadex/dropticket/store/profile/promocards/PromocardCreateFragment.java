/*
 * A form screen that either creates a new promocard or edits the one passed in the activity's
 * "PROMOCARD" extra, using two cells built in code: a type selector and a code text field.
 * onViewCreated registers with the DropTicket singleton and picks the mode. Edit mode fills the
 * form at once from the extra; create mode requests the promotypes and fills the form in
 * onGetPromotypes. The floating button validates both cells and sends a create or update request.
 * The matching callback calls dismissDialogLater and either finishes with RESULT_OK on success or
 * shows an error and stays open; the listener is removed in onDestroy.
 */
package com.lantadex.dropticket.store.profile.promocards;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.EmptyStateFragment;
import app.core.ErrorDialogs;
import app.core.UiUtils;
import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;
import app.search.TextFilter;

import com.lantadex.dropticket.store.shop.filter.form.cell.InputFormCellView;
import com.lantadex.dropticket.store.shop.filter.form.cell.InputSelectFormCellView;
import com.lantadex.dropticket.store.shop.filter.form.cell.InputStringFormCellView;
import com.lantadex.dtmodule.DTErrorDataView;
import com.lantadex.dtmodule.DTInputDataView;
import com.lantadex.dtmodule.DTOptionDataView;
import com.lantadex.dtmodule.DTPromocardDataView;
import com.lantadex.dtmodule.DTPromotypeDataView;
import com.lantadex.dtmodule.DropTicket;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.util.ArrayList;
import java.util.List;

/**
 * It implements the whole PromocardListener interface, but only the promotypes, create and update
 * callbacks do anything here.
 */
public class PromocardCreateFragment extends EmptyStateFragment implements DropTicket.PromocardListener {

    private SwipeRefreshLayout refreshLayout;

    /**
     * These cells are created in onCreateView rather than inflated, and are read by the validators
     * and by both submit methods.
     */
    private InputSelectFormCellView typeCell;
    private InputStringFormCellView codeCell;

    /**
     * Because && short-circuits, the code cell is validated only when the type cell passes.
     */
    private boolean isInputValid() {
        return typeCell.validate() && codeCell.validate();
    }

    private void closeScreen() {
        if (getActivity() == null) return;
        getActivity().finish();
    }

    /**
     * Each promotype becomes one option, in list order: its name goes to details, its identifier
     * is the value that is submitted, and its detail goes to info. The type cell gets no value and
     * the code cell an empty string, so both validators fail until the user fills them. An empty
     * list gives a selector with zero options.
     */
    private void populateForm(List<DTPromotypeDataView> types) {
        DTInputDataView input = new DTInputDataView();

        DTOptionDataView[] options = new DTOptionDataView[types.size()];
        int index = 0;
        for (DTPromotypeDataView data : types) {
            DTOptionDataView option = new DTOptionDataView();
            option.setDetails(data.getName());
            option.setValue(data.getIdentifier());
            option.setInfo(data.getDetail());
            options[index] = option;
            index++;
        }

        input.setOptions(options);
        input.setEditable(true);
        input.setDetails(getString(StringResources.Promocard_Type_Details));
        input.setExample(getString(StringResources.Promocard_Type_Hint));
        typeCell.setData(input);

        input = new DTInputDataView();
        input.setEditable(true);
        input.setDetails(getString(StringResources.Promocard_Code_Details));
        input.setExample(getString(StringResources.Promocard_Code_Hint));
        input.setValue("");
        codeCell.setData(input);
    }

    /**
     * This uses the same option mapping as populateForm, but preselects typeId and prefills code.
     * From onViewCreated, types holds one entry whose identifier equals typeId.
     */
    private void populateEditForm(List<DTPromotypeDataView> types, String typeId, String code) {
        DTInputDataView input = new DTInputDataView();

        DTOptionDataView[] options = new DTOptionDataView[types.size()];
        int index = 0;
        for (DTPromotypeDataView data : types) {
            DTOptionDataView option = new DTOptionDataView();
            option.setDetails(data.getName());
            option.setValue(data.getIdentifier());
            option.setInfo(data.getDetail());
            options[index] = option;
            index++;
        }

        input.setOptions(options);
        input.setEditable(true);
        input.setDetails(getString(StringResources.Promocard_Type_Details));
        input.setExample(getString(StringResources.Promocard_Type_Hint));
        input.setValue(typeId);
        typeCell.setData(input);

        input = new DTInputDataView();
        input.setEditable(true);
        input.setDetails(getString(StringResources.Promocard_Code_Details));
        input.setExample(getString(StringResources.Promocard_Code_Hint));
        input.setValue(code);
        codeCell.setData(input);
    }

    /**
     * The pull-to-refresh handler for create mode stops the swipe indicator at once, calls
     * showDialogLater and asks for the types again. onGetPromotypes then rebuilds both cells,
     * which also resets the code cell to an empty string.
     */
    private void reloadPromotypes() {
        refreshLayout.setRefreshing(false);
        showDialogLater("");
        DropTicket.getInstance().getPromotypes();
    }

    /**
     * Nothing is sent when a validator fails; otherwise the selected type identifier and the code
     * go out, and the reply arrives in onCreatePromocard.
     */
    private void submitCreate(View v) {
        if (isInputValid()) {
            showDialogLater("");
            DropTicket.getInstance().createPromocard(typeCell.getValue(), codeCell.getValue());
        }
    }

    /**
     * This runs only when the error dialog for a failed promotypes load is dismissed, and it
     * closes the screen; create and update errors leave the screen open.
     */
    private void onErrorDialogDismissed(DialogInterface dialog, int which) {
        closeScreen();
    }

    /**
     * The update uses the identifier of the card from the extra together with the current cell
     * values; the reply arrives in onUpdatePromocard.
     */
    private void submitUpdate(DTPromocardDataView promocard, View v) {
        if (isInputValid()) {
            showDialogLater("");
            DropTicket.getInstance().updatePromocard(promocard.getIdentifier(), typeCell.getValue(), codeCell.getValue());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_promocard_create, container, false);

        refreshLayout = view.findViewById(ViewIds.refresh_layout);
        refreshLayout.setColorSchemeResources(ColorRes.app_color);
        refreshLayout.setOnRefreshListener(this::reloadPromotypes);

        // Create is the default click action; in edit mode onViewCreated replaces it with
        // submitUpdate.
        view.findViewById(ViewIds.promocards_create_button).setOnClickListener(this::submitCreate);

        codeCell = new InputStringFormCellView(getContext());
        // The validator ignores the sequence passed in and checks the cell's current value, so an
        // empty code fails with the empty-field message.
        codeCell.setValidator(new TextFilter(getString(StringResources.Import_Empty_Field_Error)) {
            @Override
            public boolean matches(CharSequence sequence, boolean fand) {
                return !(codeCell.getValue().isEmpty());
            }
        });
        typeCell = new InputSelectFormCellView(getContext());
        typeCell.setValidator(new TextFilter(getString(StringResources.Import_Empty_Field_Error)) {
            @Override
            public boolean matches(CharSequence sequence, boolean fand) {
                return !(typeCell.getValue().isEmpty());
            }
        });
        // Every method of this listener is a no-op, because values are read only at submit time.
        typeCell.setInputFormCellListener(new InputFormCellView.InputFormCellListener() {
            @Override
            public AppCompatActivity getActivity() {
                return null;
            }
            @Override
            public void startIntent(Intent intent) {}
            @Override
            public void onCellUpdated(View cell, DTInputDataView data, int cellIndex, int cellType) {}
        });

        LinearLayout list = view.findViewById(ViewIds.promocard_create_inputs);
        // Each cell is full width with a fixed height of 80dp converted to pixels; typeCell is
        // added first, so it sits above codeCell.
        typeCell.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)UiUtils.dpToPx(getContext(), 80)));
        codeCell.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)UiUtils.dpToPx(getContext(), 80)));
        list.addView(typeCell);
        list.addView(codeCell);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        // This is shown in both modes: edit mode dismisses it a few lines below, and create mode
        // dismisses it in onGetPromotypes.
        showDialogLater("");

        // Registration comes before getPromotypes is called, so the reply can reach this fragment.
        DropTicket.getInstance().registerPromocardListener(this);

        Intent intent = getActivity().getIntent();
        if (intent != null) {
            DTPromocardDataView data = (DTPromocardDataView)intent.getSerializableExtra("PROMOCARD");
            if (data != null) {
                // In edit mode the button label and click action switch to update, and
                // pull-to-refresh is disabled because no promotypes are fetched.
                ExtendedFloatingActionButton fab = (ExtendedFloatingActionButton)getView().findViewById(ViewIds.promocards_create_button);
                fab.setText(StringResources.Promocards_Edit_Button);
                fab.setOnClickListener(v -> submitUpdate(data, v));
                refreshLayout.setEnabled(false);

                // The selector gets only the card's own type, built from its name and type id with
                // no detail, so edit mode offers exactly one option.
                List<DTPromotypeDataView> types = new ArrayList<>();
                DTPromotypeDataView type = new DTPromotypeDataView();
                type.setName(data.getName());
                type.setIdentifier(data.getTypeId());
                types.add(type);

                dismissDialogLater();
                populateEditForm(types, data.getTypeId(), data.getCode());
                // Returning here skips getPromotypes, so edit mode sends no request when it opens.
                return;
            }
        }

        DropTicket.getInstance().getPromotypes();
    }

    @Override
    public void onDestroy() {
        DropTicket.getInstance().unregisterPromocardListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            closeScreen();
        }
        return true;
    }

    @Override
    public void onGetPromotypes(DTErrorDataView error, List promotypes) {
        dismissDialogLater();
        // A null error counts as failure, as does any code other than getOK().
        if (error == null || error.getCode() != DTErrorDataView.getOK()) {
            // On failure, closing this dialog ends the screen through onErrorDialogDismissed.
            ErrorDialogs.showErrorWithListener(getActivity(), error, this::onErrorDialogDismissed);
        }
        else {
            if (promotypes.size() <= 0) {
                promotypes = new ArrayList<>();
            }
            populateForm(promotypes);
        }
    }

    @Override
    public void onCreatePromocard(DTErrorDataView error, DTPromocardDataView promocard) {
        dismissDialogLater();
        if (error == null || error.getCode() != DTErrorDataView.getOK()) {
            ErrorDialogs.showError(getActivity(), error);
        }
        else {
            // The result code is RESULT_OK, which PromocardDetailFragment.onEditResult checks when
            // this screen was opened as its editor.
            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }
    }

    /**
     * These callbacks are left empty because this screen never makes those requests.
     */
    @Override
    public void onGetPromocards(DTErrorDataView error, List promocards) {}

    @Override
    public void onDeletePromocard(DTErrorDataView error, String identifier) {}

    @Override
    public void onGetPromocard(DTErrorDataView error, DTPromocardDataView promocard) {}

    @Override
    public void onUpdatePromocard(DTErrorDataView error, DTPromocardDataView promocard) {
        dismissDialogLater();
        if (error == null || error.getCode() != DTErrorDataView.getOK()) {
            ErrorDialogs.showError(getActivity(), error);
        }
        else {
            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }
    }

}
