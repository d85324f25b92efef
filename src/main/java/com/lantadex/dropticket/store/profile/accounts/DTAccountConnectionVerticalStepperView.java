/*
 * Drives a three-row account connection wizard (login, bank, connect) built from DTStepView rows
 * inside the parent stepper. setupSteps creates and adds the three rows, and it must run before
 * setStep because every show method reconfigures all three. setStep maps a status string to three
 * confirmation flags and a matching show method, and those flags decide what a header tap does.
 * Button handlers launch LoginManagerActivity for a result, open a URL, or ask the callback to
 * refresh and then report a new status string through DropTicket. Those status strings are the
 * same ones setStep switches on.
 */
package com.lantadex.dropticket.store.profile.accounts;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.lantadex.dropticket.store.profile.LoginManagerActivity;
import com.lantadex.dtmodule.DropTicket;

import app.braze.BrazeHelper;
import app.res.DrawableRes;
import app.res.StringResources;

public class DTAccountConnectionVerticalStepperView extends DTVerticalStepperView {

    /**
     * Rows created by setupSteps (loginStep also by reset); they stay null until one of those
     * methods runs.
     */
    private DTStepView loginStep = null;
    private DTStepView bankStep = null;
    private DTStepView connectStep = null;

    /**
     * Written only by setStep; each flag decides whether tapping that row's header reopens its
     * panel.
     */
    private boolean loggedConfirmed = false;
    private boolean bankConfirmed = false;
    private boolean accountConfirmed = false;

    public DTAccountConnectionVerticalStepperView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void reset() {
        setBackgroundColor(Color.WHITE);
        this.clear();
        loginStep = new DTStepView(getContext());
        loginStep.setIconResource(DrawableRes.ic_person);
        loginStep.setTitle(getContext().getString(StringResources.DropPay_Connect_Step_Login_Title));
        loginStep.expand(false);
        // Hides the divider under the row, since it is the only one added.
        loginStep.setIsLast();
        this.addStepView(loginStep);

        loginStep.setIconResource(DrawableRes.ic_person);
        loginStep.setTitle(getContext().getString(StringResources.DropPay_Connect_Step_Login_Title));
        loginStep.setSubtitle(getContext().getString(StringResources.DropPay_Connect_Step_Login_Subtitle));
        loginStep.setActionVisibility(View.GONE, View.GONE);
        loginStep.setCancelVisibility(View.GONE);
        loginStep.setContentVisibility(View.VISIBLE);
        loginStep.setLoginClickListener(this::startLoginActivity);
    }

    /**
     * Clears the stepper and adds the login, bank and connect rows in that order, each collapsed
     * without animation. Each row gets a header listener that reopens it only when its flag
     * allows. Only connectStep hides its divider because it is last.
     */
    public void setupSteps() {
        this.setBackgroundColor(Color.WHITE);
        this.clear();
        loginStep = new DTStepView(getContext());
        loginStep.setIconResource(DrawableRes.ic_person);
        loginStep.setTitle(getContext().getString(StringResources.DropPay_Connect_Step_Login_Title));
        loginStep.setHeaderClickListener(this::continueIfLogged);

        bankStep = new DTStepView(getContext());
        bankStep.setTitle(getContext().getString(StringResources.DropPay_Connect_Step_Bank_Title));
        bankStep.setIconResource(DrawableRes.ic_droppay);
        bankStep.setHeaderClickListener(this::continueIfBankConfirmed);

        connectStep = new DTStepView(getContext());
        connectStep.setTitle(getContext().getString(StringResources.DropPay_Connect_Step_Connect_Title));
        connectStep.setIconResource(DrawableRes.ic_connect);
        connectStep.setHeaderClickListener(this::continueIfAccountConfirmed);

        loginStep.collapse(false);
        bankStep.collapse(false);
        connectStep.collapse(false);
        connectStep.setIsLast();

        this.addStepView(loginStep);
        this.addStepView(bankStep);
        this.addStepView(connectStep);
    }

    /**
     * Header tap on the login row; it does nothing unless setStep last received LOGGED_CONFIRMED
     * or ACCOUNT_CONFIRMED.
     */
    private void continueIfLogged(View v) {
        if(loggedConfirmed) {
            showLoggedInSteps(true);
        }
    }

    /**
     * Header tap on the bank row; bankConfirmed is true only after ACCOUNT_CONFIRMED, so in every
     * other state the tap is ignored.
     */
    private void continueIfBankConfirmed(View v) {
        if(bankConfirmed) {
            showBankStateSteps(true);
        }
    }

    /**
     * Header tap on the connect row; like the bank row, it responds only after ACCOUNT_CONFIRMED.
     */
    private void continueIfAccountConfirmed(View v) {
        if(accountConfirmed) {
            showConnectStateSteps(true);
        }
    }

    /**
     * Starts LoginManagerActivity with action login_action and request code 100 through the
     * callback's activity, so the result returns to that activity. If there is no callback or
     * activity, the tap is ignored and no analytics event is logged.
     */
    private void startLoginActivity(View v) {
        if(this.getCallback() != null) {
            if(this.getCallback().getActivity() != null) {
                BrazeHelper.logEvent("DT_USER_LOGIN_STARTED");
                Intent intent = new Intent(getContext(), LoginManagerActivity.class);
                intent.putExtra("action", "login_action");
                this.getCallback().getActivity().startActivityForResult(intent, 100);
            }
        }
    }

    /**
     * Each case sets all three flags, so they reflect only the latest step. Example:
     * LOGGED_CONFIRMED gives true, false, false, so only the login header responds to taps. A
     * string matching no case leaves the flags and rows unchanged, and a null string makes the
     * switch throw NullPointerException.
     */
    public void setStep(String step, boolean animated) {
        switch (step) {
            case "NOT_LOGGED":
                loggedConfirmed = false;
                bankConfirmed = false;
                accountConfirmed = false;
                showNotLoggedSteps(animated);
                break;
            case "LOGGED":
                this.loggedConfirmed = false;
                this.bankConfirmed = false;
                this.accountConfirmed = false;
                showLoggedSteps(animated);
                break;
            case "LOGGED_CONFIRMED":
                this.loggedConfirmed = true;
                this.bankConfirmed = false;
                this.accountConfirmed = false;
                showLoggedConfirmedSteps(animated);
                break;
            case "ACCOUNT_CONFIRMED":
                this.loggedConfirmed = true;
                this.bankConfirmed = true;
                this.accountConfirmed = true;
                showAccountConfirmedSteps(animated);
                break;
        }
    }

    private void showNotLoggedSteps(boolean animated) {
        // Always expands the login row immediately, whatever animated says; only the other two
        // rows animate their collapse.
        loginStep.expand(false);
        connectStep.setTitle(getContext().getString(StringResources.DropPay_Connect_Step_Connect_Title));
        connectStep.setIconResource(DrawableRes.ic_connect);
        connectStep.collapse(animated);
        connectStep.setIsLast();

        loginStep.setIconResource(DrawableRes.ic_person);
        loginStep.setTitle(getContext().getString(StringResources.DropPay_Connect_Step_Login_Title));
        loginStep.setSubtitle(getContext().getString(StringResources.DropPay_Connect_Step_Login_Subtitle));
        // Action and cancel buttons are hidden, so the login button in the content area is the
        // only way forward.
        loginStep.setActionVisibility(View.GONE, View.GONE);
        loginStep.setCancelVisibility(View.GONE);
        loginStep.setContentVisibility(View.VISIBLE);
        // Unlike reset, the login button here uses the wizard-returning login.
        loginStep.setLoginClickListener(this::startDPConnectLogin);

        bankStep.setTitle(getContext().getString(StringResources.DropPay_Connect_Step_Bank_Title));
        bankStep.setIconResource(DrawableRes.ic_droppay);
        bankStep.collapse(animated);
    }

    /**
     * Same guards, event and request code 100 as startLoginActivity. It sends action
     * login_dpconnect_action and attaches an Intent for AccountConnectionWizardActivity as the
     * activity extra.
     */
    private void startDPConnectLogin(View v) {
        if(this.getCallback() != null) {
            if(this.getCallback().getActivity() != null) {
                BrazeHelper.logEvent("DT_USER_LOGIN_STARTED");
                Intent intent = new Intent(getContext(), LoginManagerActivity.class);
                intent.putExtra("action", "login_dpconnect_action");
                intent.putExtra("activity", new Intent(getContext(), AccountConnectionWizardActivity.class));
                this.getCallback().getActivity().startActivityForResult(intent, 100);
            }
        }
    }

    /**
     * Logged-in but unconfirmed: the login row hides its content and shows a Continue action with
     * its label, and the other rows collapse. markNotDone then restores the login step icon and
     * expands the row.
     */
    private void showLoggedSteps(boolean animated) {
        loginStep.setTitle(getContext().getString(StringResources.DropPay_Connect_Step_Login_Title));
        loginStep.setSubtitle(getContext().getString(StringResources.DropPay_Connect_Step_Login_Subtitle));
        loginStep.setActionText(getContext().getString(StringResources.Utils_Continue));
        loginStep.setActionClickListener(this::markLoggedIn);
        loginStep.setActionVisibility(View.VISIBLE, View.VISIBLE);
        loginStep.setCancelVisibility(View.GONE);
        loginStep.setContentVisibility(View.GONE);

        bankStep.setTitle(getContext().getString(StringResources.DropPay_Connect_Step_Bank_Title));
        bankStep.setIconResource(DrawableRes.ic_droppay);
        bankStep.collapse(animated);

        connectStep.setTitle(getContext().getString(StringResources.DropPay_Connect_Step_Connect_Title));
        connectStep.setIconResource(DrawableRes.ic_connect);
        connectStep.collapse(animated);
        connectStep.setIsLast();

        loginStep.markNotDone(animated);
    }

    /**
     * Reached from a login header tap. It reopens the login row with the same Continue setup as
     * showLoggedSteps and collapses whichever other row is open. The isExpandedState checks only
     * skip rows that are already collapsed, which collapse would also ignore.
     */
    private void showLoggedInSteps(boolean animated) {
        loginStep.setTitle(getContext().getString(StringResources.DropPay_Connect_Step_Login_Title));
        bankStep.setTitle(getContext().getString(StringResources.DropPay_Connect_Step_Bank_Title));
        connectStep.setTitle(getContext().getString(StringResources.DropPay_Connect_Step_Connect_Title));

        loginStep.setSubtitle(getContext().getString(StringResources.DropPay_Connect_Step_Login_Subtitle));
        loginStep.setActionText(getContext().getString(StringResources.Utils_Continue));
        loginStep.setActionClickListener(this::markLoggedInClick);
        loginStep.setActionVisibility(View.VISIBLE, View.VISIBLE);
        loginStep.setCancelVisibility(View.GONE);
        loginStep.setContentVisibility(View.GONE);
        loginStep.expand(animated);
        if(connectStep.isExpandedState()) {
            connectStep.collapse(animated);
        }
        if(bankStep.isExpandedState()) {
            bankStep.collapse(animated);
        }
    }

    /**
     * Continue action: asks the callback to refresh when one exists, then records status LOGGED
     * through DropTicket.
     */
    private void markLoggedInClick(View v) {
        if (this.getCallback() != null) {
            this.getCallback().onRefresh();
        }
        DropTicket.getInstance().setDPConnectStatus("LOGGED");
    }

    /**
     * Same effect as markLoggedInClick; showLoggedSteps wires this one.
     */
    private void markLoggedIn(View v) {
        if (this.getCallback() != null) {
            this.getCallback().onRefresh();
        }
        DropTicket.getInstance().setDPConnectStatus("LOGGED");
    }

    /**
     * Login confirmed: the login row gets the done icon and collapses, and markNotDone opens the
     * bank row with two choices. The action button opens the DropPay_Universal URL, and the cancel
     * button reports LOGGED_CONFIRMED through confirmLoggedIn. The connect row stays collapsed.
     */
    private void showLoggedConfirmedSteps(boolean animated) {
        loginStep.setTitle(getContext().getString(StringResources.DropPay_Connect_Step_Login_Title));
        loginStep.markDone(animated);

        bankStep.setTitle(getContext().getString(StringResources.DropPay_Connect_Step_Bank_Title));
        bankStep.setIconResource(DrawableRes.ic_droppay);
        bankStep.setSubtitle(getContext().getString(StringResources.DropPay_Connect_Step_Bank_Subtitle));
        bankStep.setActionText(getContext().getString(StringResources.DropPay_Connect_Step_Bank_Next_Button));
        // Action button shown, its label hidden.
        bankStep.setActionVisibility(View.VISIBLE, View.GONE);
        bankStep.setActionClickListener(this::openDropPayWebsiteSafely);
        bankStep.setCancelText(getContext().getString(StringResources.DropPay_Connect_Step_Bank_Cancel_Button));
        bankStep.setCancelVisibility(View.VISIBLE);
        bankStep.setCancelClickListener(this::confirmLoggedIn);
        bankStep.markNotDone(animated);

        connectStep.setTitle(getContext().getString(StringResources.DropPay_Connect_Step_Connect_Title));
        connectStep.setIconResource(DrawableRes.ic_connect);
        connectStep.collapse(animated);
        connectStep.setIsLast();
    }

    /**
     * Refreshes through the callback when present, then sets status LOGGED_CONFIRMED.
     */
    private void confirmLoggedIn(View v) {
        if (this.getCallback() != null) {
            this.getCallback().onRefresh();
        }
        DropTicket.getInstance().setDPConnectStatus("LOGGED_CONFIRMED");
    }

    /**
     * Opens the DropPay_Universal string as an ACTION_VIEW URI through the callback's activity. It
     * has no catch, so an ActivityNotFoundException from startActivity propagates to the caller.
     */
    private void openDropPayWebsite(View v) {
        if(this.getCallback() != null) {
            if(this.getCallback().getActivity() != null) {
                getCallback().getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getContext().getString(StringResources.DropPay_Universal))));
            }
        }
    }

    /**
     * Reached from a bank header tap: collapses the login and connect rows and expands the bank
     * row with the same URL and cancel buttons as showLoggedConfirmedSteps. It uses expand rather
     * than markNotDone, so a bank row that markDone marked earlier keeps its done icon.
     */
    private void showBankStateSteps(boolean animated) {
        loginStep.setTitle(getContext().getString(StringResources.DropPay_Connect_Step_Login_Title));
        loginStep.collapse(animated);

        bankStep.setTitle(getContext().getString(StringResources.DropPay_Connect_Step_Bank_Title));
        bankStep.setSubtitle(getContext().getString(StringResources.DropPay_Connect_Step_Bank_Subtitle));
        bankStep.setActionText(getContext().getString(StringResources.DropPay_Connect_Step_Bank_Next_Button));
        bankStep.setActionVisibility(View.VISIBLE, View.GONE);
        bankStep.setActionClickListener(this::openDropPayWebsiteSafely);
        bankStep.setCancelText(getContext().getString(StringResources.DropPay_Connect_Step_Bank_Cancel_Button));
        bankStep.setCancelVisibility(View.VISIBLE);
        bankStep.setCancelClickListener(this::confirmLoggedInSafely);
        bankStep.expand(animated);

        connectStep.setTitle(getContext().getString(StringResources.DropPay_Connect_Step_Connect_Title));
        connectStep.setIconResource(DrawableRes.ic_connect);
        connectStep.collapse(animated);
        connectStep.setIsLast();
    }

    /**
     * Same as openDropPayWebsite, but it swallows ActivityNotFoundException, which is thrown when
     * no installed app handles the view intent, so the tap simply does nothing.
     */
    private void openDropPayWebsiteSafely(View v) {
        try {
            if(this.getCallback() != null) {
                if(this.getCallback().getActivity() != null) {
                    getCallback().getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getContext().getString(StringResources.DropPay_Universal))));
                }
            }
        } catch (ActivityNotFoundException ignored) {

        }
    }

    /**
     * Same effect as confirmLoggedIn: refresh when a callback exists, then status
     * LOGGED_CONFIRMED.
     */
    private void confirmLoggedInSafely(View v) {
        if (this.getCallback() != null) {
            this.getCallback().onRefresh();
        }
        DropTicket.getInstance().setDPConnectStatus("LOGGED_CONFIRMED");
    }

    /**
     * Reached from a connect header tap. It expands the connect row with a Connect action that
     * calls DropTicket.createDPConnect and collapses the other rows without changing their icons.
     */
    private void showConnectStateSteps(boolean animated) {
        loginStep.setTitle(getContext().getString(StringResources.DropPay_Connect_Step_Login_Title));
        bankStep.setTitle(getContext().getString(StringResources.DropPay_Connect_Step_Bank_Title));

        connectStep.setTitle(getContext().getString(StringResources.DropPay_Connect_Step_Connect_Title));
        connectStep.setIconResource(DrawableRes.ic_connect);
        connectStep.setSubtitle(getContext().getString(StringResources.DropPay_Connect_Step_Connect_Subtitle));
        connectStep.setActionVisibility(View.VISIBLE, View.GONE);
        connectStep.setActionText(getContext().getString(StringResources.Utils_Connect));
        connectStep.setActionClickListener(DTAccountConnectionVerticalStepperView::createConnectClick);
        connectStep.setCancelVisibility(View.GONE);
        connectStep.expand(animated);
        connectStep.setIsLast();

        loginStep.collapse(animated);
        bankStep.collapse(animated);
    }

    /**
     * Static because it touches only the DropTicket singleton and no view state.
     */
    private static void createConnectClick(View v) {
        DropTicket.getInstance().createDPConnect();
    }

    private static void createConnect(View view) {
        DropTicket.getInstance().createDPConnect();
    }

    /**
     * Final state: the login and bank rows are marked done and collapsed, and the connect row
     * expands with the Connect action. The connect row is never marked done here, so it stays
     * open.
     */
    private void showAccountConfirmedSteps(boolean animated) {
        loginStep.setTitle(getContext().getString(StringResources.DropPay_Connect_Step_Login_Title));
        loginStep.markDone(animated);

        bankStep.setTitle(getContext().getString(StringResources.DropPay_Connect_Step_Bank_Title));
        bankStep.markDone(animated);

        connectStep.setTitle(getContext().getString(StringResources.DropPay_Connect_Step_Connect_Title));
        connectStep.setIconResource(DrawableRes.ic_connect);
        connectStep.setSubtitle(getContext().getString(StringResources.DropPay_Connect_Step_Connect_Subtitle));
        connectStep.setActionVisibility(View.VISIBLE, View.GONE);
        connectStep.setActionText(getContext().getString(StringResources.Utils_Connect));
        connectStep.setActionClickListener(DTAccountConnectionVerticalStepperView::createConnect);
        connectStep.setCancelVisibility(View.GONE);
        connectStep.setIsLast();
        connectStep.expand(animated);
    }
}
