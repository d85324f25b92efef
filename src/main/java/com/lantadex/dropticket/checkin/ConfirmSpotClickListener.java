/*
 * Handles the positive button of the spot-number dialog built in StartAndStopFragment. It runs the
 * form's validation and hands the outcome to a SpotFormListener, which reads this object's dialog,
 * callback and input list.
 */
package com.lantadex.dropticket.checkin;

import android.app.AlertDialog;
import android.view.View;

import com.lantadex.dropticket.store.shop.filter.form.WrapInputsForm;
import com.lantadex.dtmodule.DTInputDataView;

import app.core.ResultCallback;

import java.util.ArrayList;

class ConfirmSpotClickListener implements View.OnClickListener {

	final StartAndStopFragment fragment;
	final WrapInputsForm form;
	final AlertDialog dialog;
	final ResultCallback callback;
	final ArrayList<DTInputDataView> list;

	ConfirmSpotClickListener(StartAndStopFragment fragment, WrapInputsForm form,
							 AlertDialog dialog, ResultCallback callback,
							 ArrayList<DTInputDataView> list) {
		this.fragment = fragment;
		this.form = form;
		this.dialog = dialog;
		this.callback = callback;
		this.list = list;
	}

	@Override
	public void onClick(View view) {

		// The listener is attached before validateAndSubmit so that the validated values reach
		// SpotFormListener.onSelectionMade.
		form.setListener(new SpotFormListener(this));
		form.validateAndSubmit();
	}
}
