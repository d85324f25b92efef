/*
 * Reads the configuration response and applies its side effects before building the result. The
 * ticket selection address is saved, the server time correction is enabled or reset, and optional
 * app settings are written to SdkPreferences through SdkConfig. Only after that are the three
 * version ids read into a ConfigurationVersionHolder, which is wrapped in a BaseResponse and put
 * under "response". Any exception, including a missing version id, returns 2 with a
 * ParserException, and settings applied before the failure stay applied.
 */
package modules.dataUpdateModule.VersionData;

import app.support.SdkConfig;
import app.support.SdkPreferences;

import modules.AtacPurchaseModule.AttackPurchaseDataManagers.PurchaseDataStore;
import modules.serverTimeCorrectionModule.ServerTimeCorrectionData.CorrectionFactorStore;

import android.content.Context;
import android.os.Bundle;

import support.JsonDateUtils;
import support.VmtLog;
import app.servertime.ServerTimeUtils;

import core.communication.BaseResponse;
import core.communication.DownloadUtils;

import exceptions.ParserException;
import exceptions.SDKNotInitializedException;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationParser extends DownloadUtils.Parser {

	/**
	 * Parse the configuration versions and apply the settings sent by the server
	 */
	@Override
	public int parseBody(Context context, JSONObject jsonRoot, Bundle bundle) {
		VmtLog.debug("version parser " + jsonRoot.toString());
		try {
			BaseResponse response = new BaseResponse();
			ConfigurationVersionHolder configurationVersionHolder = new ConfigurationVersionHolder();

			// The helper returns false when TicketSelectionAddress is missing or null, so the
			// holder records the address as absent.
			configurationVersionHolder.setTicketSelectionAddressAbsent(!applyTicketSelectionAddress(jsonRoot,context));

			syncServerTime(jsonRoot, context);

			applyAppSettings(jsonRoot,context);
			
			// These three ids are required. A missing one throws only after the address, time and
			// settings steps above have already run.
			configurationVersionHolder.setTopologyVersionId(jsonRoot.getInt("TopologyVersionId"));
			configurationVersionHolder.setRsaKeyId(jsonRoot.getInt("RsaKeyId"));
			configurationVersionHolder.setValroZoAnimationId(jsonRoot.getInt("ValroZoAnimationId"));

			response.setResponseBody(configurationVersionHolder);
			bundle.putSerializable("response", response);
			return 0;
		} catch (Exception e) {
			bundle.putSerializable("exception", new ParserException(e.getMessage()));
			return 2;
		}
	}

	/**
	 * Each setting is written only when its key exists. A key that is present but holds JSON null
	 * makes getBoolean or getInt throw, which aborts parseBody.
	 */
	private void applyAppSettings(JSONObject jsonRoot, Context context) throws JSONException {
		SdkPreferences sdkPreferences = SdkPreferences.getInstance(context);

		if(jsonRoot.has("OnlineTicketActivation")){
			SdkConfig.setOnlineActivation(sdkPreferences,jsonRoot.getBoolean("OnlineTicketActivation"));
		}

		if(jsonRoot.has("TicketInstanceValidityTime")){
			SdkConfig.setInstanceValidityTime(sdkPreferences,jsonRoot.getInt("TicketInstanceValidityTime"));
		}

		if(jsonRoot.has("AutomaticClientDailyLogout")){
			SdkConfig.setAutomaticDailyLogout(sdkPreferences,jsonRoot.getBoolean("AutomaticClientDailyLogout"));
		}

		if(jsonRoot.has("AutomaticClientDailyLogoutTime")){
			SdkConfig.setAutomaticDailyLogoutTime(sdkPreferences,jsonRoot.getInt("AutomaticClientDailyLogoutTime"));
		}
	}

	/**
	 * Returns true only after a non-null address has been saved through
	 * PurchaseDataStore.savePurchaseUrl.
	 */
	private boolean applyTicketSelectionAddress(JSONObject jsonRoot, Context context) throws JSONException {
		if(!jsonRoot.isNull("TicketSelectionAddress")){
			String ticketSelectionAddress = jsonRoot.getString("TicketSelectionAddress");
			PurchaseDataStore.savePurchaseUrl(context, ticketSelectionAddress);
			return true;
		}
		return false;
	}

	/**
	 * A missing or false TimeAdjustmentRequired resets the correction store. When it is true, the
	 * store is enabled first, and then SystemTimeUtc is required and parsed into the server time.
	 */
	private void syncServerTime(JSONObject jsonRoot, Context context) throws SDKNotInitializedException, JSONException {
		if (jsonRoot.has("TimeAdjustmentRequired") && jsonRoot.getBoolean("TimeAdjustmentRequired")) {
			CorrectionFactorStore.enable(SdkPreferences.getInstance(context));
			ServerTimeUtils.setServerTime(JsonDateUtils.parseJsonDate(jsonRoot.getString("SystemTimeUtc")));
		} else {
			CorrectionFactorStore.reset(SdkPreferences.getInstance(context));
		}
	}
}
