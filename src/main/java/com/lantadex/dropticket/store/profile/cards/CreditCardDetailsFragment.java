/*
 * Shows one saved card's issuer, number and expiry, taken from the hosting activity's intent
 * extras, and lets the user delete it. Views are found in onCreateView and filled in
 * onViewCreated, which also stores the card id that deletion needs. The fragment receives
 * DropTicket saved-pay-action callbacks from onCreate until onDestroy. A confirmed delete calls
 * showDialogLater and deleteSavedPayAction. The answer arrives in onDeleteSavedPayAction, which
 * calls dismissDialogLater and then either returns RESULT_OK with the card id and finishes the
 * activity, or shows an error.
 */
package com.lantadex.dropticket.store.profile.cards;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.lantadex.dtmodule.DTErrorDataView;
import com.lantadex.dtmodule.DropTicket;

import app.res.DrawableRes;
import app.res.ViewIds;
import app.res.LayoutRes;
import app.res.StringResources;
import app.res.ColorRes;

import app.core.EmptyStateFragment;
import app.core.ErrorDialogs;
import app.core.UiUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CreditCardDetailsFragment extends EmptyStateFragment implements DropTicket.SavedPayActionListener {
    private Toolbar toolbar;
    /**
     * Shows the issuer text from the card_type extra in the toolbar, next to the issuer icon.
     */
    private TextView subtitleView2;
    private TextView cardNumberView;
    private TextView expirationView;
    private ImageView iconView;
    /**
     * Set from the card_id extra in onViewCreated and sent to deleteSavedPayAction; stays null if
     * the extra is missing.
     */
    private String cardId;

    /**
     * Only the delete button gets a listener; choosing it starts a delete whose outcome comes back
     * through onDeleteSavedPayAction, not here.
     */
    private void showDeleteDialog(View v) {
        UiUtils.showConfirmDialog(getActivity(),
                StringResources.Credit_Card_Details_Title,
                StringResources.Credit_Card_Delete_Message,
                StringResources.Utils_Delete,
                StringResources.Utils_Cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showDialogLater("");
                        DropTicket.getInstance().deleteSavedPayAction(cardId);
                    }
                }, null);
    }
    /**
     * Matches case-insensitively, so "Visa" becomes "VISA" and picks the Visa drawable; any other
     * issuer leaves iconView as the layout set it. The caller passes only non-null, non-empty
     * text.
     */
    private void setCardIcon(String operator) {
        switch (operator.toUpperCase()) {
            case "VISA":
                iconView.setImageDrawable(VectorDrawableCompat.create(getResources(), DrawableRes.credit_card_circuit_visa, null));
                break;
            case "MASTERCARD":
                iconView.setImageDrawable(VectorDrawableCompat.create(getResources(), DrawableRes.credit_card_circuit_mastercard, null));
                break;
            case "MAESTRO":
                iconView.setImageDrawable(VectorDrawableCompat.create(getResources(), DrawableRes.credit_card_circuit_maestro, null));
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutRes.fragment_preferred_payment_method_details, container, false);
        if (v != null) {
            toolbar = v.findViewById(ViewIds.preferred_payment_method_details_toolbar);
            subtitleView2 = v.findViewById(ViewIds.preferred_payment_method_details_toolbar_subtitle);
            cardNumberView = v.findViewById(ViewIds.preferred_payment_method_details_credit_card_number);
            expirationView = v.findViewById(ViewIds.preferred_payment_method_details_credit_card_expiration);
            iconView = v.findViewById(ViewIds.preferred_payment_method_details_credit_card_icon);
            View deleteButton = v.findViewById(ViewIds.preferred_payment_method_details_cancel_button);
            // The button found under the cancel_button id is what opens the delete confirmation.
            deleteButton.setOnClickListener(v1 -> showDeleteDialog(v1));
        }
        return v;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here pairs with the unregister in onDestroy, so callbacks only reach this
        // fragment while it exists.
        DropTicket.getInstance().registerSavedPayActionListener(this);

    }

    @Override
    public void onDestroy() {
        DropTicket.getInstance().unregisterSavedPayActionListener(this);
        super.onDestroy();
    }

    @Override
    public void onDeleteSavedPayAction(DTErrorDataView data, String cardId) {
        // Dismissed before the outcome is checked, so the dialog opened in showDeleteDialog goes
        // away on success and on failure alike.
        dismissDialogLater();

        // A null result counts as failure and is handed to ErrorDialogs.showError as is.
        if (data != null && data.getCode() == DTErrorDataView.getOK()) {
            if (getActivity() != null) {
                Intent result = new Intent();
                // CreditCardsFragment.onCardDetailsResult reads this card_id extra to drop the
                // deleted row from its list.
                result.putExtra("card_id", cardId);
                getActivity().setResult(Activity.RESULT_OK, result);
                getActivity().finish();
            }
        } else {
            ErrorDialogs.showError(getActivity(), data);
        }
    }

    /**
     * The listener is registered with the shared DropTicket instance, so list and save callbacks
     * arrive here too and are ignored.
     */
    @Override
    public void onGetSavedPayActions(DTErrorDataView data, List actions) {
        // Nothing to do
    }

    @Override
    public void onSavePayAction(DTErrorDataView data) {
        // Nothing to do
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Add the info item to the menu
        VectorDrawableCompat infoIcon = UiUtils.getTintedVectorDrawable(getContext(), DrawableRes.ic_info, ColorRes.white);
        // The drawable resource id doubles as the menu item id, and onOptionsItemSelected matches
        // the same value.
        MenuItem infoItem = menu.add(Menu.NONE, DrawableRes.ic_info, Menu.NONE, "").setIcon(infoIcon);
        infoItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes without setting a result, so the caller receives no RESULT_OK and
        // keeps the card in its list.
        if (item.getItemId() == android.R.id.home) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (item.getItemId() == DrawableRes.ic_info) {
            // Show info dialog when click on info item
            if (getActivity() != null) {
                UiUtils.showConfirmDialog(getActivity(),
                        StringResources.Preferred_Payment_Method_Details_Info_Title,
                        StringResources.Preferred_Payment_Method_Details_Info_Message,
                        StringResources.Utils_Ok,
                        -1,
                        null,
                        null);
            }
        }
        // Items handled above still fall through to the superclass, whose return value is passed
        // back.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view,  @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // Needed for onCreateOptionsMenu to be called at all.
        setHasOptionsMenu(true);
        if (activity != null) {
            // The title is hidden because subtitleView2 shows the issuer in the toolbar instead.
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
            }

            Intent intent = activity.getIntent();
            if (intent != null) {
                String cardOperator = intent.getStringExtra("card_type");
                // Each extra is optional; a missing or empty one leaves the matching view as it
                // was inflated.
                if (cardOperator != null && !cardOperator.isEmpty()) {
                    setCardIcon(cardOperator);
                    subtitleView2.setText(cardOperator);
                }
                String cardNumber = intent.getStringExtra("card_number");
                if (cardNumber != null && !cardNumber.isEmpty()) {
                    cardNumberView.setText(cardNumber);
                }
                String cardExpiration = intent.getStringExtra("card_expiration");
                if (cardExpiration != null && !cardExpiration.isEmpty()) {
                    String format = "MM/yyyy";
                    // The extra holds epoch seconds as decimal text, so it is scaled to
                    // milliseconds; non-numeric text makes Long.parseLong throw
                    // NumberFormatException.
                    Date expirationDate = new Date(Long.parseLong(cardExpiration) * 1000L);
                    String expirationString = new SimpleDateFormat(format, Locale.ITALY).format(expirationDate);
                    // "MM/yyyy" gives text such as "03/2027"; characters 0-2 are the month and 5-7
                    // the last two year digits, so the view shows "03/27".
                    expirationView.setText(String.format("%s/%s", expirationString.substring(0, 2), expirationString.substring(5, 7)));
                }
                // Read even when the other extras are absent; a missing extra leaves cardId null.
                cardId = intent.getStringExtra("card_id");
            }
        }
    }
}
