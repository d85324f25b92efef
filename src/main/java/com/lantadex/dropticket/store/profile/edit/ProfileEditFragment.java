/*
 * Form screen for a user's first and last name, plus an optional birth date and fiscal code that
 * appear only when the launching intent's action is "backable". onCreateView finds the views and
 * attaches validators, onViewCreated reads the intent action and extras to prefill fields and show
 * or hide the optional section, and the save button runs submitForm. A valid submit shows the
 * loading state, registers this fragment as a user listener and sends the values to DropTicket.
 * The outcome arrives in onGetUser, and the activity closes with result 100 on success, 101 on
 * back or up, or 102 after an error dialog.
 */
package com.lantadex.dropticket.store.profile.edit;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.lantadex.dropticket.store.shop.filter.form.cell.InputDateFormCellView;
import com.lantadex.dropticket.store.shop.filter.form.cell.InputStringFormCellView;
import com.lantadex.dtmodule.DTErrorDataView;
import com.lantadex.dtmodule.DTInputDataView;
import com.lantadex.dtmodule.DTUserDataView;
import com.lantadex.dtmodule.DropTicket;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.taxcode.TaxCode;

import app.res.DrawableRes;
import app.res.ViewIds;
import app.res.LayoutRes;
import app.res.StringResources;

import app.braze.BrazeHelper;
import app.core.DateUtils;
import app.core.ErrorDialogs;
import app.core.EmptyStateFragment;
import app.core.UiUtils;
import app.search.TextFilter;

import java.util.HashMap;
import java.util.regex.Pattern;

public class ProfileEditFragment extends EmptyStateFragment implements DropTicket.UserListener {
    private Toolbar toolbar;

    private MaterialEditText nameInput;
    private MaterialEditText surnameInput;
    private View           section;
    private TextView       infoText;
    private TextView       infoDescription;
    private InputDateFormCellView   birthDateCell;
    private InputStringFormCellView taxCodeCell;

    /**
     * Set from the intent action in onViewCreated, with null turned into an empty string. The
     * value "backable" switches on the optional fields, their validation and submission, and
     * finishing with 101 on back.
     */
    private String action = "";

    /**
     * Skips both setting the result and finishing when the fragment no longer has an activity.
     */
    private void finishWithResult(int returnValue) {
        if (getActivity() != null) {
            getActivity().setResult(returnValue);
            getActivity().finish();
        }
    }

    private void submitForm(View view) {
        // The && short-circuits, so the surname validators run only once the name passes.
        if (nameInput.validate() && surnameInput.validate()) {

            // A blank fiscal code is allowed, but a non-empty one must pass the tax code validator
            // or nothing is sent; outside backable mode the cell is hidden and never checked.
            if (action.equals("backable") && !taxCodeCell.getValue().isEmpty() && !taxCodeCell.validate()) return;

            if (getActivity() != null) {
                setState(LoadState.LOADING);
                // Registered before the request so the reply reaches onGetUser; it is removed only
                // in onDestroy.
                DropTicket.getInstance().registerUserListener(this);

                HashMap<String, String> userInformation = new HashMap<>();
                // Both names are trimmed before sending, e.g. "  Ada " is sent as "Ada".
                userInformation.put("firstName", nameInput.getText().toString().trim());
                userInformation.put("lastName", surnameInput.getText().toString().trim());
                if (action.equals("backable")) {
                    if (!birthDateCell.getValue().isEmpty()) {
                        // The cell value is parsed as a whole number and scaled by 1000 before
                        // formatting, e.g. "86400" becomes 86400000.
                        long birthDate = Long.parseLong(birthDateCell.getValue()) * 1000;
                        userInformation.put("birthDate", DateUtils.formatDate(birthDate));
                    }
                    if (!taxCodeCell.getValue().isEmpty()) {
                        userInformation.put("fiscalCode", taxCodeCell.getValue());
                    }
                }
                // Only fields that have values are put in the map, so an empty birth date or
                // fiscal code is left out rather than sent blank.
                DropTicket.getInstance().setUserInformation(userInformation);
            }
        }
    }

    /**
     * OK handler of the error dialog shown by onGetUser; it closes with 102 whatever dialog and
     * button are passed.
     */
    private void onErrorDialogOk(DialogInterface dialog, int res) {
        finishWithResult(102);
    }

    // Returns true when the back press is consumed here
    public boolean handleBack() {
        // In backable mode the activity is finished with 101 and false is returned, so the
        // activity still runs its default back handling. In any other mode nothing finishes and
        // true is returned, so the back press has no effect.
        if (action.equals("backable")) finishWithResult(101);
        return !action.equals("backable");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View view = inflater.inflate(LayoutRes.fragment_profile_edit, viewGroup, false);

        infoDescription = (TextView) view.findViewById(ViewIds.profile_edit_info_description);
        infoText = (TextView) view.findViewById(ViewIds.profile_edit_info);

        // General information
        nameInput = (MaterialEditText) view.findViewById(ViewIds.profile_edit_name);
        // First name rule: fails when the field reports empty or holds only whitespace.
        nameInput.addValidator(new TextFilter(getString(StringResources.Profile_Edit_Empty_Name_Error)) {
            @Override
            public boolean matches(CharSequence sequence, boolean empty) {
                return !empty && !sequence.toString().trim().isEmpty();
            }
        });
        nameInput.addValidator(new TextFilter(getString(StringResources.Profile_Edit_Wrong_Char_Error)) {
            @Override
            public boolean matches(CharSequence sequence, boolean empty) {
                // The trimmed text is split on single spaces and every piece must fully match the
                // pattern. Two spaces in a row leave an empty piece, which fails because the
                // pattern needs at least one character.
                String[] chars = sequence.toString().trim().split(" ");
                if (chars.length == 0) return false;
                for (String str : chars) {
                    Pattern chk = Pattern.compile("[^\\d!\"#$%&()°*+,./:;<=>?@[]^_{|}]]+");
                    if (!chk.matcher(String.valueOf(str)).matches()) {
                        return false;
                    }
                }
                return true;
            }
        });
        surnameInput = (MaterialEditText) view.findViewById(ViewIds.profile_edit_surname);
        // Surname rules mirror the first name ones: it must not be blank, and each space-separated
        // piece must fully match the same pattern.
        surnameInput.addValidator(new TextFilter(getString(StringResources.Profile_Edit_Empty_Surname_Error)) {
            @Override
            public boolean matches(CharSequence sequence, boolean empty) {
                return !empty && !sequence.toString().trim().isEmpty();
            }
        });
        surnameInput.addValidator(new TextFilter(getString(StringResources.Profile_Edit_Wrong_Char_Error)) {
            @Override
            public boolean matches(CharSequence sequence, boolean empty) {
                String[] chars = sequence.toString().trim().split(" ");
                if (chars.length == 0) return false;
                for (String str : chars) {
                    Pattern chk = Pattern.compile("[^\\d!\"#$%&()°*+,./:;<=>?@[]^_{|}]]+");
                    if (!chk.matcher(String.valueOf(str)).matches()) {
                        return false;
                    }
                }
                return true;
            }
        });

        // Additional (optional) information
        section = view.findViewById(ViewIds.profile_edit_section);
        birthDateCell = (InputDateFormCellView) view.findViewById(ViewIds.profile_edit_birth_date);
        // Starting descriptor with no value; onViewCreated swaps in one that carries a value when
        // the intent supplies a positive birth date.
        birthDateCell.setDateFormat("dd/MM/yyyy");
        DTInputDataView data = new DTInputDataView();
        data.setRequired(false);
        data.setExample(getString(StringResources.Profile_Edit_Birth_Date_Hint));
        data.setDetails(getString(StringResources.Profile_Edit_Birth_Date));
        birthDateCell.setData(data);
        taxCodeCell = (InputStringFormCellView) view.findViewById(ViewIds.profile_edit_taxcode);
        data = new DTInputDataView();
        data.setRequired(false);
        data.setExample(getString(StringResources.Profile_Edit_TaxCode_Hint));
        data.setDetails(getString(StringResources.Profile_Edit_TaxCode));
        taxCodeCell.setData(data);
        // Reached only from submitForm, and only for a non-empty value in backable mode.
        taxCodeCell.setValidator(new TextFilter(getString(StringResources.Profile_Edit_Wrong_TaxCode_Error)) {
            @Override
            public boolean matches(CharSequence sequence, boolean mayBeEmpty) {
                // A true flag counts as invalid. Otherwise the text is valid exactly when the
                // TaxCode constructor completes, and any exception it throws makes it invalid.
                if (mayBeEmpty) return false;
                try {
                    TaxCode taxCode = new TaxCode(sequence.toString());
                    // valid TAXCODE
                    return true;
                } catch (Exception e) {
                }
                return false;
            }
        });

        toolbar = (Toolbar) view.findViewById(ViewIds.profile_edit_toolbar);

        Button save = (Button) view.findViewById(ViewIds.profile_edit_button);
        VectorDrawableCompat icon = VectorDrawableCompat
                .create(getResources(), DrawableRes.ic_check_white, null);
        // The check icon is optional; if the vector can't be created the button gets no left
        // drawable.
        if (icon != null) save.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        save.setOnClickListener(v -> submitForm(v));

        return view;
    }

    @Override
    public void onDestroy() {
        // Removes the user listener that submitForm registers, so replies stop reaching a
        // destroyed fragment.
        DropTicket.getInstance().unregisterUserListener(this);
        super.onDestroy();
    }

    @Override
    public void onEndSynchronization(DTErrorDataView response) {
    }

    @Override
    public void onGetUser(DTErrorDataView response, DTUserDataView user) {
        // The loading state is cleared first, so the form is usable again whichever way the reply
        // goes.
        setState(LoadState.LOADED);
        // A null response counts as failure. If ErrorDialogs yields no text, no dialog is shown
        // and the form stays open.
        if (response == null || response.getCode() != DTErrorDataView.getOK()) {
            String error = ErrorDialogs.getErrorText(response);
            if (error != null) {
                UiUtils.showLinkifiedDialog(getContext(), getString(StringResources.Profile_Edit_Title), error,
                        getString(StringResources.Utils_Ok), null,
                        (d, r) -> onErrorDialogOk(d, r), null);
            }
            return;
        }
        // Only a positive birth date is passed to BrazeHelper; 0 or less is skipped.
        long birthDate = user.getBirthDate();
        if (birthDate > 0) {
            BrazeHelper.setDateOfBirth(birthDate);
        }
        finishWithResult(100);
    }

    @Override
    public void onUserModeChanged(DTUserDataView.DTUserMode dtUserMode, DTUserDataView.DTUserMode dtUserMode1) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes with 101 in any mode, though onViewCreated shows it only when the
        // action is backable.
        if (item.getItemId() == android.R.id.home) {
            finishWithResult(101);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity == null) return;

        activity.setSupportActionBar(toolbar);
        // getAction can return null, so it is replaced with an empty string and the later equals
        // calls can't throw.
        this.action = activity.getIntent().getAction();
        this.action = this.action != null ? this.action : "";
        setHasOptionsMenu(true);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(this.action != null && this.action.equals("backable"));
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // hide message
        if (this.action.equals("backable")) {
            // Backable mode hides the info text and its description.
            infoText.setVisibility(View.GONE);
            infoDescription.setVisibility(View.GONE);
        }
        // Populate with the values passed in the intent
        String name = activity.getIntent().getStringExtra("name");
        // Prefilled text leaves the cursor at its end, e.g. a 5-character name puts it at index 5.
        if (name != null) {
            nameInput.setText(name);
            nameInput.setSelection(name.length());
        }
        String surname = activity.getIntent().getStringExtra("surname");
        if (surname != null) {
            surnameInput.setText(surname);
            surnameInput.setSelection(surname.length());
        }

        if (this.action.equals("backable")) {
            // The extra defaults to 0 when absent and is applied only when positive. The same
            // number is stored as both value and value details, and submitForm later parses it
            // back.
            long birthDate = activity.getIntent().getLongExtra("birthdate", 0);
            if (birthDate > 0) {
                DTInputDataView data = new DTInputDataView();
                data.setRequired(false);
                data.setExample(getString(StringResources.Profile_Edit_Birth_Date_Hint));
                data.setDetails(getString(StringResources.Profile_Edit_Birth_Date));
                data.setValue(String.valueOf(birthDate));
                data.setValueDetails(String.valueOf(birthDate));
                birthDateCell.setData(data);
            }
            // Only a null extra is skipped, so an empty string is still set as the value.
            String taxCode = activity.getIntent().getStringExtra("fiscalcode");
            if (taxCode != null) {
                DTInputDataView data = new DTInputDataView();
                data.setRequired(false);
                data.setExample(getString(StringResources.Profile_Edit_TaxCode_Hint));
                data.setDetails(getString(StringResources.Profile_Edit_TaxCode));
                data.setValue(taxCode);
                taxCodeCell.setData(data);
            }
        } else {
            // hide section
            section.setVisibility(View.GONE);
            // Outside backable mode the section and both cells are hidden, which matches
            // submitForm ignoring them there.
            taxCodeCell.setVisibility(View.GONE);
            birthDateCell.setVisibility(View.GONE);
        }
    }
}
