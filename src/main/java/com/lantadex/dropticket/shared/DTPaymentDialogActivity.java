package com.lantadex.dropticket.shared;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import app.core.UiUtils;
import app.res.StringResources;

/**
 * Opened from the buttons of the payment page's toolbar (UiUtils.openPaymentUrl). Action "BUTTON"
 * turns saving the payment method on or off and says which it now is; action "INFO" explains the
 * saving. The activity ends with its dialog.
 */
public class DTPaymentDialogActivity extends DTActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if ("BUTTON".equals(getIntent().getAction())) {
            // A missing preference counts as on, as on the payment web view.
            Boolean saved = (Boolean) UiUtils.getAppPreference("preferred_payment_method_save");
            boolean save = savedInstanceState == null ? saved != null && !saved : saved == null || saved;
            if (savedInstanceState == null) {
                UiUtils.putBooleanPreference("preferred_payment_method_save", save);
            }
            builder.setTitle(StringResources.Preferred_Payment_Method_CustomTabs_Alert_Title)
                    .setMessage(save ? StringResources.Preferred_Payment_Method_CustomTabs_Alert_Enabled
                            : StringResources.Preferred_Payment_Method_CustomTabs_Alert_Disaabled);
        } else {
            builder.setTitle(StringResources.Preferred_Payment_Method_Details_Info_Title)
                    .setMessage(StringResources.Preferred_Payment_Method_Details_Info_Message);
        }
        builder.setPositiveButton(StringResources.Utils_Ok, null)
                .setOnDismissListener(dialog -> finish())
                .show();
    }
}
