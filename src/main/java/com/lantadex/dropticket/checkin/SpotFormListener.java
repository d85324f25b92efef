/*
 * Receives the outcome of the spot-number form. Of its methods only onSelectionMade acts: it
 * closes the dialog and passes the entered value to the fragment's pending result callback.
 */
package com.lantadex.dropticket.checkin;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.lantadex.dropticket.store.shop.filter.form.InputsForm;

import app.core.ResultCallback;

import java.util.HashMap;

class SpotFormListener implements InputsForm.InputsFormListener {

	final ConfirmSpotClickListener confirmListener;

	SpotFormListener(ConfirmSpotClickListener confirmListener) {
		this.confirmListener = confirmListener;
	}

	@Override
	public AppCompatActivity getActivity() {
		return null;
	}

	@Override
	public void onOpenActivity(Intent intent) {

	}

	@Override
	public void submitInputs(HashMap extras) {

	}

	@Override
	public void onError(String message) {

	}

	@Override
	public void onInputChanged(String key, String field_id) {

	}

	@Override
	public void onSelectionMade(HashMap m) {

		confirmListener.dialog.dismiss();

		// The callback fires only for a map with exactly one entry, looked up by the single
		// input's name ("spotNumber"). For a null or larger map the dialog still closes, but no
		// result is reported.
		if (m != null && m.size() == 1) {

			ResultCallback callback = confirmListener.callback;
			if (callback != null)
				callback.onResult(true,
						m.get(confirmListener.list.get(0).getName()));
		}
	}
}
