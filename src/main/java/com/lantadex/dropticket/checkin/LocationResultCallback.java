/*
 * Runs when no fresh location could be obtained. It frames the default bounds, hides the zone
 * panel and requests zones without coordinates. When the result is false, it also offers to open
 * the system location settings.
 */
package com.lantadex.dropticket.checkin;

import android.content.DialogInterface;

import com.lantadex.dtmodule.DropTicket;

import app.core.ResultCallback;
import app.core.UiUtils;
import app.res.StringResources;

class LocationResultCallback implements ResultCallback {

	final StartAndStopFragment fragment;

	LocationResultCallback(StartAndStopFragment fragment) {
		this.fragment = fragment;
	}

	private void openLocationSettings(DialogInterface dia, int which) {
		UiUtils.openLocationSettings(fragment.getActivity());
	}

	@Override
	public void onResult(Boolean result, Object o) {

		fragment.moveCameraToBounds(fragment.googleMap, fragment.italyBounds);

		fragment.setState(StartAndStopFragment.State.STATE_HIDE);
		// Null coordinates request the ticket's zones without a position. Because the state is no
		// longer STATE_ZONE_LOADING, the fragment's onGetZones only refreshes its lists.
		DropTicket.getInstance().getZonesWithLocation(fragment.ticketId, null, null);

		if (!result)
			UiUtils.showConfirmDialog(fragment.getActivity(), StringResources.Start_And_Stop_No_GPS_Error_Title,
					StringResources.Start_And_Stop_No_GPS_Error_Message, StringResources.Utils_Enable,
					StringResources.Utils_Cancel, (dia, which) -> openLocationSettings(dia, which), null);
	}
}
