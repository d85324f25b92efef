/*
 * Handles the positive button of the wallet import dialog. It checks the field's validators, pulls
 * a deep-link target out of the typed text and, when it finds one, cancels the dialog and hands
 * the code to the fragment's import. The fragment installs it only after the dialog is shown, so
 * the dialog stays open on bad input.
 */
package com.lantadex.dropticket.store.wallet;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.rengwuxian.materialedittext.MaterialEditText;

import app.core.UiUtils;

class ImportButtonClickListener implements View.OnClickListener {

    final AlertDialog dialog;
    final MaterialEditText input;
    final WalletFragment fragment;

    ImportButtonClickListener(WalletFragment fragment, MaterialEditText input, final AlertDialog dialog) {
        this.fragment = fragment;
        this.input = input;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {

        // When input.validate() is false, the dialog stays open and nothing is imported.
        if (!input.validate())
            return;

        // Extract the code to import from the input
        String extracted = null;
        if (input.getText() != null) {
            String text = input.getText().toString();
            extracted = UiUtils.extractDeepLinkTarget(text, true);
        }
        // A null or empty target leaves the dialog open without any message, so the user can
        // correct the text.
        if (extracted != null && extracted.length() > 0) {
            dialog.cancel();
            WalletFragment.importFromDialog(fragment, extracted);
        }
    }
}
