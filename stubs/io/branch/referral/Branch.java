package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Branch deep-link SDK (not served by a public registry). With no link server,
 * the referring parameters of a session are the query parameters of the link that opened the
 * activity (e.g. "~campaign", "$deeplink_path"), plus "+clicked_branch_link".
 */
public class Branch {

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    private static Branch instance;

    public static synchronized Branch getAutoInstance(Context context) {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    public boolean initSession(BranchReferralInitListener callback, Uri data, Activity activity) {
        JSONObject params = new JSONObject();
        BranchError error = null;
        try {
            params.put("+clicked_branch_link", data != null && data.isHierarchical() && !data.getQueryParameterNames().isEmpty());
            if (data != null && data.isHierarchical()) {
                for (String name : data.getQueryParameterNames()) {
                    params.put(name, data.getQueryParameter(name));
                }
            }
        } catch (JSONException | UnsupportedOperationException e) {
            error = new BranchError(e.getMessage());
        }
        if (callback != null) {
            callback.onInitFinished(error == null ? params : null, error);
        }
        return error == null;
    }

}
