/*
 * Shows a form field whose text is entered through a confirm dialog rather than typed in place,
 * with an optional camera scan that fills the dialog. Tapping the cell opens the dialog prefilled
 * with the current text. Confirm copies the dialog text into the cell's field and Delete clears
 * it, and every change to that field passes through the text watcher into updateValue, which
 * writes the data model and notifies the listener. The scan path runs requestCameraPermission,
 * then launchScanner through a launcher registered in setInputFormCellListener. onScannerResult
 * then writes the scanned code into the dialog field held in dialogEdit while that dialog is open.
 */
package com.lantadex.dropticket.store.shop.filter.form.cell;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.core.ResultCallback;
import app.core.UiUtils;
import app.links.PermissionHelper;
import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ViewIds;
import app.search.TextFilter;

import com.lantadex.dropticket.checkin.ScannerActivity;
import com.lantadex.dtmodule.DTInputDataView;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.HashMap;

/**
 * Registers itself as the text watcher of inputEdit, so every change to the field, whether typed
 * or set by code while the watcher is attached, reaches onTextChanged.
 */
public class InputDialogFormCellView extends InputFormCellView implements TextWatcher {

    private MaterialEditText inputEdit = null;
    /**
     * Points at the field of the dialog currently shown; it is null before the first dialog and
     * after a dialog is cancelled, and a scan result that arrives then is dropped.
     */
    private MaterialEditText dialogEdit = null;
    /**
     * Set by setData from the data's params, and read each time a dialog is built to show or hide
     * the scan button.
     */
    private boolean qrEnabled = false;
    /**
     * Both launchers stay null until setInputFormCellListener runs with a listener whose
     * getActivity returns an activity.
     */
    private ActivityResultLauncher permissionLauncher;
    private ActivityResultLauncher scannerLauncher;

    public InputDialogFormCellView(Context context) {
        super(context);
        initViews(context);
    }

    public InputDialogFormCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public InputDialogFormCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }


    /**
     * inputText is the cell's text captured when the dialog opened, so the cell is cleared only if
     * it had text then; clearing goes through the watcher, so "ABC" becomes "" and the listener is
     * told of "". cancel() then also runs onDialogCancelled.
     */
    private void onDeleteClicked(String inputText, ProgressBar importProgress, DialogInterface dialog, int which) {
        if (!inputText.isEmpty()) {
            inputEdit.setText("");
        }
        importProgress.setVisibility(View.GONE);
        dialog.cancel();
    }

    /**
     * Runs on dialog.cancel(), which the Delete path and a successful Confirm both call, so a
     * later scan result finds dialogEdit null and is ignored.
     */
    private void onDialogCancelled(DialogInterface dialog) {
        if (dialogEdit != null) {
            dialogEdit = null;
        }
    }

    /**
     * The inflated layout must provide the click area and a MaterialEditText with these ids; the
     * click area opens the dialog, and the focus listener moves the cursor whenever the field
     * gains focus.
     */
    private void initViews(Context context) {

        LayoutInflater.from(context).inflate(LayoutRes.input_dialog_form_cell_layout, this);
        findViewById(ViewIds.input_form_click).setOnClickListener(v -> onCellClicked(v));

        inputEdit = findViewById(ViewIds.input_form_edit);

        inputEdit.addTextChangedListener(this);

        MaterialEditText.OnFocusChangeListener onFocusChangeListener = (v, hasFocus) -> onFocusSelectAll(v, hasFocus);

        inputEdit.setOnFocusChangeListener(onFocusChangeListener);

    }

    /**
     * Needs a listener whose getActivity returns an activity; without one the tap does nothing.
     */
    private void onCellClicked(View v) {

        if (listener != null) {

            AppCompatActivity activity = listener.getActivity();
            if (activity != null) {
                showImportDialog(activity);

            }


        }

    }

    // quando riceve il focus sposta il cursore al termine del testo
    private static void onFocusSelectAll(View v, boolean hasFocus) {

        // Losing focus is ignored; for text "ABCD", gaining focus sets the selection to position
        // 4, after the last character.
        if (hasFocus) {
            EditText editText = (EditText) v;
            Editable editable = editText.getText();
            if (editable != null) {
                int position = editable.length();
                editText.setSelection(position);
            }
        }

    }

    /**
     * Opens the app's system settings page so the user can grant the camera permission there.
     */
    private static void openAppSettings(Activity activity, DialogInterface dialog, int which) {
        UiUtils.openAppSettings(activity);
    }


    /**
     * GRANT reports success to the callback with null params; DENIED shows a non-cancelable
     * explanation whose confirm button opens the app settings; any other status does nothing and
     * the callback is not called.
     */
    private static void onPermissionResult(ResultCallback callback, Activity activity, PermissionHelper.PermissionResult.Status status) {

        if (status == PermissionHelper.PermissionResult.Status.PERMISSION_GRANT) {

            callback.onResult(true, null);

        } else if (status == PermissionHelper.PermissionResult.Status.PERMISSION_DENIED) {

            UiUtils.showNonCancelableConfirmDialog(activity, StringResources.Permission_Title,
                    StringResources.Permission_Camera_Explanation, StringResources.Utils_Ok,
                    StringResources.Utils_Cancel, (dialog, which) -> openAppSettings(activity, dialog, which), null);

        }


    }

    /**
     * Writes the same text into both value and valueDetails, then reports inputEdit with the
     * cell's group and position indices; typing "X1" gives value "X1" and valueDetails "X1".
     */
    private void updateValue(String value) {

        data.setValue(value);
        data.setValueDetails(value);
        if (listener != null) {
            listener.onCellUpdated(inputEdit, data, getGroupIndex(), getPositionIndex());
        }

    }


    /**
     * Returns without touching the cell when validation fails or the text is empty; otherwise the
     * text goes into inputEdit, which through the watcher updates the model and notifies the
     * listener.
     */
    private void onImportConfirmed(ProgressBar importProgress, DialogInterface dialog, int which) {

        if (!dialogEdit.validate()) {
            return;
        }
        String inputText = dialogEdit.getText() != null ? dialogEdit.getText().toString() : null;
        if (inputText == null || inputText.length() <= 0) {
            return;
        }

        importProgress.setVisibility(View.VISIBLE);
        inputEdit.setText(inputText);
        dialogEdit.setEnabled(false);
        dialog.cancel();

    }

    /**
     * Builds a new dialog on every tap and points dialogEdit at its field; hint and label come
     * from data, so setData must have run before the cell is tapped.
     */
    private void showImportDialog(Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);

        @SuppressLint("InflateParams") View dialogLayout = inflater.inflate(LayoutRes.dialog_import, null);

        ProgressBar importProgress = dialogLayout.findViewById(ViewIds.import_progress);
        importProgress.setVisibility(View.GONE);

        dialogEdit = dialogLayout.findViewById(ViewIds.import_input_editext);
        dialogEdit.setEnabled(true);
        dialogEdit.setHint(data.getExample());
        dialogEdit.setFloatingLabelText(data.getDetails());

        View qrButton = dialogLayout.findViewById(ViewIds.import_input_qr);
        qrButton.setVisibility(qrEnabled ? View.VISIBLE : View.GONE);
        qrButton.setOnClickListener(v -> onQrClicked(v));

        // Prefills the dialog with the cell's current text, with the cursor at its end; the same
        // captured text later decides whether Delete clears the cell.
        String inputText = inputEdit.getText().toString();
        if (!inputText.isEmpty()) {
            dialogEdit.setText(inputText);
            dialogEdit.setSelection(inputText.length());
        }

        // Adds a validator carrying the empty-field error message; validate() in onImportConfirmed
        // runs it, and its matches inverts the isValid flag it receives.
        dialogEdit.addValidator(new TextFilter(activity.getString(StringResources.Import_Empty_Field_Error)) {
            @Override
            public boolean matches(CharSequence text, boolean isValid) {
                return !isValid;
            }
        });

        TextView importDescription = dialogLayout.findViewById(ViewIds.import_description);
        importDescription.setText(UiUtils.getStringResource(StringResources.Input_Dialog_Alert_Description));

        builder.setView(dialogLayout);
        builder.setTitle(data.getDetails());

        builder.setPositiveButton(StringResources.Utils_Confirm, (dialog, which) -> onImportConfirmed(importProgress, dialog, which));
        builder.setNegativeButton(StringResources.Utils_Delete, (dialog, which) -> onDeleteClicked(inputText, importProgress, dialog, which));
        builder.setOnCancelListener(dialog -> onDialogCancelled(dialog));

        Dialog dialog = builder.create();

        // The adjust mode is set before show and the flag clearing after it; clearing the
        // not-focusable and alt-focusable-input flags lets the window take focus and use the
        // keyboard, and ALWAYS_VISIBLE asks for the keyboard. With no window the dialog is never
        // shown.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            dialog.show();
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Calls back at once when the camera permission is already held; otherwise it asks through
     * permissionLauncher and leaves the outcome to onPermissionResult. Returns without calling
     * back when the listener has no activity.
     */
    private void requestCameraPermission(ResultCallback callback) {
        Activity activity = listener.getActivity();
        if (activity == null) {
            return;
        }
        if (PermissionHelper.hasPermission(activity, Manifest.permission.CAMERA)) {
            // permessi garantiti
            callback.onResult(true, null);

        } else {
            // richiede il permesso della fotocamera
            PermissionHelper.requestPermission(activity, permissionLauncher, Manifest.permission.CAMERA,
                    result -> onPermissionResult(callback, activity, result));

        }
    }


    /**
     * Callback of the permission launcher registered in setInputFormCellListener; a grant opens
     * the scanner, and a refusal does nothing here.
     */
    private void onCameraPermission(AppCompatActivity activity, Boolean granted) {
        if (granted) {
            launchScanner(activity);
        }
    }

    /**
     * Opens the scanner only when granted is true; params is not read.
     */
    private void onPermissionGrantedLaunch(Activity activity, Boolean granted, Object params) {
        if (granted) {
            launchScanner(activity);
        }
    }

    /**
     * Accepts only RESULT_OK with an intent, which must carry a HashMap extra under
     * "CHECKIN_CODE_EXTRA"; its "trackCode" entry replaces the dialog text only while a dialog
     * field is held.
     */
    private void onScannerResult(ActivityResult result) {
        Intent data = result.getData();
        if (data != null && result.getResultCode() == Activity.RESULT_OK) {
            HashMap<String, String> checkinResultMap = (HashMap<String, String>) data.getSerializableExtra("CHECKIN_CODE_EXTRA");
            String trackCode = checkinResultMap.get("trackCode");
            if (trackCode != null && dialogEdit != null) {
                dialogEdit.setText(trackCode);
            }
        }
    }

    /**
     * Passes the scanner description under "description_param"; the result comes back through
     * scannerLauncher to onScannerResult.
     */
    private void launchScanner(Activity activity) {
        Intent intent = new Intent(activity, ScannerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("description_param", activity.getString(StringResources.Scanner_QRCodeDescription2));
        intent.putExtras(bundle);
        scannerLauncher.launch(intent);
    }

    /**
     * Chains the permission check and the scanner launch; listener must be set, since it is
     * dereferenced here.
     */
    private void onQrClicked(View v) {
        Activity activity = listener.getActivity();
        if (activity != null) {
            requestCameraPermission((granted, params) -> onPermissionGrantedLaunch(activity, granted, params));
        }
    }

    @Override
    public void clearValue() {
        // Setting "" goes through the watcher, so the model and the listener both receive the
        // empty value.
        inputEdit.setText("");
    }

    @Override
    public String getValue() {
        return inputEdit.getText().toString();
    }

    @Override
    public void setValue(DTInputDataView data) {
        this.data = data;
        // The watcher is detached around setText so that loading a value from data neither writes
        // back into data nor notifies the listener; a null or empty value leaves the current text
        // in place.
        inputEdit.removeTextChangedListener(this);
        if (data.getValue() != null && !data.getValue().isEmpty()) {
            inputEdit.setText(data.getValue());
        }
        inputEdit.addTextChangedListener(this);
    }

    @Override
    public void setData(DTInputDataView data) {
        super.setData(data);

        // qrEnabled turns on only when params map "scanner" to "qr"; any other value leaves the
        // flag as it was.
        if (data.getParams() != null && data.getParams().containsKey("scanner")) {
            String scannerType = (String) data.getParams().get("scanner");
            if (scannerType != null && scannerType.equals("qr")) {
                qrEnabled = true;
            }
        }

        inputEdit.setHint(data.getExample());
        inputEdit.removeTextChangedListener(this);
        if (data.getValue() != null && !data.getValue().isEmpty()) {
            inputEdit.setText(data.getValue());
        }
        inputEdit.addTextChangedListener(this);
        inputEdit.setFloatingLabelText(data.getDetails());
        inputEdit.setEnabled(data.isEditable());
    }


    /**
     * listener must be non-null because it is dereferenced here. The launchers are registered
     * under per-cell keys built from "cameraResult" and "cameraLaunch". With no activity they stay unset.
     */
    @Override
    public void setInputFormCellListener(InputFormCellListener listener) {
        super.setInputFormCellListener(listener);
        AppCompatActivity activity = listener.getActivity();
        if (activity != null) {
            permissionLauncher = activity.getActivityResultRegistry().register("cameraResult" + System.identityHashCode(this),
                    new ActivityResultContracts.RequestPermission(),
                    granted -> onCameraPermission(activity, granted));
            scannerLauncher = activity.getActivityResultRegistry().register("cameraLaunch" + System.identityHashCode(this),
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> onScannerResult(result));
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Runs on every change, including the setText calls from Confirm, Delete and clearValue,
        // and reads the whole field rather than the changed range.
        updateValue(inputEdit.getText().toString());

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Adds to the validators of the cell's own field; the dialog field has only its own
     * empty-field validator.
     */
    public void setValidator(TextFilter validator) {

        inputEdit.addValidator(validator);

    }
}
