/*
 * Handles the negative button of the spot-number dialog. It closes the dialog and reports a false
 * result, so the pending check-in callback ends without a selection.
 */
package com.lantadex.dropticket.checkin;

import android.app.AlertDialog;
import android.view.View;

import app.core.ResultCallback;

class CancelClickListener implements View.OnClickListener {

	final StartAndStopFragment fragment;
	final AlertDialog dialog;
	final ResultCallback callback;

	CancelClickListener(StartAndStopFragment fragment, AlertDialog dialog, ResultCallback callback) {
		this.fragment = fragment;
		this.dialog = dialog;
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {

		this.dialog.dismiss();

		if (this.callback != null)
			this.callback.onResult(false, null);
	}
}
