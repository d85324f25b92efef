/*
 * Guides a payment by SMS, using a short code and message text read from the host activity's
 * intent extras. Three view blocks form two states: the form (block 1, plus block 2 only when more
 * buy methods exist) and the sent state (block 3). Sending opens a messaging app prefilled with
 * both values. Confirm sets RESULT_OK and backs out, while cancel and change-method only back out.
 * PaymentWithSMSActivity calls handleBackPressed, so back leads from the sent state to the form.
 */
package com.lantadex.dropticket.store.shop.payment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.res.DrawableRes;
import app.res.ViewIds;
import app.res.LayoutRes;
import app.res.StringResources;

import app.core.EmptyStateFragment;

public class PaymentWithSMSFragment extends EmptyStateFragment {
    /**
     * Values held in the state field; any value other than STATE_FORM shows the sent layout.
     */
    private final int STATE_FORM = 0;
    private final int STATE_SMS_SENT = 1;

    private TextView descriptionText;
    private Toolbar toolbar;
    private View block1;
    private View block2;
    private View block3;

    private int state = STATE_FORM;
    /**
     * Set from the "hasMoreBuyMethods" extra; it decides whether block 2 shows in the form state.
     */
    private boolean hasMoreBuyMethods = false;

    /* Read from the activity's intent extras */
    private String smsShortCode;
    private String smsMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_payment_with_sms, container, false);

        toolbar = view.findViewById(ViewIds.payment_with_sms_toolbar);
        block1 = view.findViewById(ViewIds.payment_with_sms_block_1);
        block2 = view.findViewById(ViewIds.payment_with_sms_block_2);
        block3 = view.findViewById(ViewIds.payment_with_sms_block_3);

        descriptionText = view.findViewById(ViewIds.payment_with_sms_text);

        Button sendButton = view.findViewById(ViewIds.payment_with_sms_send_button);
        VectorDrawableCompat composeIconDrawable = VectorDrawableCompat.create(getResources(), DrawableRes.ic_textsms, null);
        if (composeIconDrawable != null) {
            sendButton.setCompoundDrawablesWithIntrinsicBounds(composeIconDrawable, null, null, null);
        }

        Button changeMethodButton = view.findViewById(ViewIds.payment_with_sms_change_method_button);
        VectorDrawableCompat changeIconDrawable = VectorDrawableCompat.create(getResources(), DrawableRes.ic_undo, null);
        if (changeIconDrawable != null) {
            changeMethodButton.setCompoundDrawablesWithIntrinsicBounds(changeIconDrawable, null, null, null);
        }

        Button confirmButton = view.findViewById(ViewIds.payment_with_sms_confirm_button);
        VectorDrawableCompat checkIconDrawable = VectorDrawableCompat.create(getResources(), DrawableRes.ic_check_white, null);
        if (checkIconDrawable != null) {
            confirmButton.setCompoundDrawablesWithIntrinsicBounds(checkIconDrawable, null, null, null);
        }

        TextView cancelButton = view.findViewById(ViewIds.payment_with_sms_cancel_button);


        confirmButton.setOnClickListener(this::onConfirmClicked);
        cancelButton.setOnClickListener(this::onCancelClicked);
        changeMethodButton.setOnClickListener(this::onChangeMethodClicked);
        sendButton.setOnClickListener(this::onSendSmsClicked);

        // Applied while hasMoreBuyMethods is still false, before the extras are read;
        // onViewCreated applies it again.
        showState(STATE_FORM);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        setHasOptionsMenu(true);

        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
            }

            Intent intent = activity.getIntent();
            if (intent != null) {
                Bundle extras = intent.getExtras();

                if (extras != null) {
                    // A missing key yields an empty string rather than null.
                    smsShortCode = extras.getString("smsShortCode", "");
                    smsMessage = extras.getString("smsMessage", "");
                    hasMoreBuyMethods = extras.getBoolean("hasMoreBuyMethods");

                    // The template receives the short code and message as arguments and is
                    // rendered as HTML.
                    descriptionText.setText(Html.fromHtml(getString(StringResources.Payment_With_SMS_Description_Label_1, smsShortCode, smsMessage)));
                }
            }
        }

        // Reapplied now that hasMoreBuyMethods is known, which also resets state to the form.
        showState(STATE_FORM);
    }


    private void onConfirmClicked(View view) {
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK);
            // Reset first so handleBackPressed returns false and back closes the activity instead
            // of only swapping blocks.
            state = STATE_FORM;
            getActivity().onBackPressed();
        }
    }


    private void onCancelClicked(View view) {
        if (getActivity() != null) {
            // Goes through the activity's back handling, so from the sent state this returns to
            // the form instead of closing.
            getActivity().onBackPressed();
        }
    }

    private void onChangeMethodClicked(View view) {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }


    private void onSendSmsClicked(View view) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // The smsto: URI addresses the short code, and the sms_body extra prefills the message
        // text.
        intent.setData(Uri.parse("smsto:" + smsShortCode));
        intent.putExtra("sms_body", smsMessage);

        // If no app handles SENDTO, nothing happens and the state is left unchanged.
        if (getActivity() != null &&
            intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
            // Only the field changes; onResume shows the sent blocks when the user returns from
            // the messaging app.
            state = STATE_SMS_SENT;
        }
    }


    /**
     * The parameter is copied into the field, so every display change also updates the state that
     * back handling checks.
     */
    private void showState(int state) {
        this.state = state;
        if (state == STATE_FORM) {
            block3.setVisibility(View.GONE);
            block1.setVisibility(View.VISIBLE);
            block2.setVisibility(hasMoreBuyMethods ? View.VISIBLE : View.GONE);

        } else {
            block1.setVisibility(View.GONE);
            block2.setVisibility(View.GONE);
            block3.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Consumes back only in the sent state, switching to the form; in the form state it returns
     * false so the activity closes.
     */
    public boolean handleBackPressed() {
        boolean result = false;
        if (state == STATE_SMS_SENT) {
            showState(STATE_FORM);
            result = true;
        }
        return result;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (getActivity() != null) {
                // The up button finishes directly and skips handleBackPressed, so it closes even
                // from the sent state.
                getActivity().finish();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws whatever state the field holds each time the fragment resumes.
        showState(state);
    }
}
