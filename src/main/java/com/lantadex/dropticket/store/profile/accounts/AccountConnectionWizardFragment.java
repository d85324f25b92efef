/*
 * Drives a stepper wizard that connects an account through the DropTicket connect API.
 * createStepper builds the stepper that onViewCreated, onStateChanged and the callbacks use later,
 * so it must run before the view is set up. onViewCreated either fetches the connection named by
 * the intent's connectionId extra, when the action is connection_action_created, or calls
 * loadStatus. The connect callbacks return the load state to LOADED, show errors, move the stepper
 * to a reported step, open a pending connection's action URI, or warn when a connection has
 * expired. Once a connection is READY they finish the activity with RESULT_OK.
 */
package com.lantadex.dropticket.store.profile.accounts;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.lantadex.dtmodule.DTConnectDataView;
import com.lantadex.dtmodule.DTErrorDataView;
import com.lantadex.dtmodule.DTStringDataView;
import com.lantadex.dtmodule.DropTicket;

import app.core.EmptyStateFragment;
import app.core.EmptyStateFragment.LoadState;
import app.core.ErrorDialogs;
import app.core.UiUtils;
import app.profile.WizardFragment;
import app.res.StringResources;
import app.res.ViewIds;

import java.util.List;

public class AccountConnectionWizardFragment extends WizardFragment
                                                    implements DropTicket.ConnectListener,
                                                                EmptyStateFragment.EmptyStateCallbacks{

        /**
         * Id of a connection being fetched: set from the intent in onViewCreated, cleared when the
         * connection turns READY, and its fetch is stopped in onDestroy while still set.
         */
        private String connectionId;
        private DTAccountConnectionVerticalStepperView stepperView;

        /**
         * The empty-state callbacks supply no image, text or title and keep the empty-state
         * container hidden; only onStateChanged acts on the view.
         */
        @Override
        public int getImageResource(LoadState loadState) {
                return 0;
        }

        @Override
        public String getLoadingText() {
                return "";
        }

        @Override
        public int getContainerVisibility(LoadState loadState) {
                return View.GONE;
        }

        @Override
        public int getTitleVisibility() {
                return View.VISIBLE;
        }

        @Override
        public String getTitle() {
                return "";
        }

        @Override
        public void onRetry() {

        }

        @Override
        public int getSubtitleVisibility() {
                return View.VISIBLE;
        }

        @Override
        public String getSubtitle() {
                return "";
        }

        @Override
        public void onStateChanged(LoadState state) {
                // Each of the three handled states leaves the stepper visible.
                switch (state) {
                        case LOADED:
                        case NOT_LOADED:
                        case LOADING:
                                stepperView.setVisibility(View.VISIBLE);
                                break;
                }
        }

        /**
         * Registers for connect callbacks before asking for the status, so the reply reaches this
         * fragment, and shows loading in the meantime.
         */
        public void loadStatus() {
                DropTicket.getInstance().registerConnectListener(this);
                setState(LoadState.LOADING);
                DropTicket.getInstance().getDPConnectStatus();
        }

        @Override
        public DTVerticalStepperView createStepper() {
                // Kept in a field because onViewCreated and the load callbacks drive this stepper
                // after it is returned.
                stepperView = new DTAccountConnectionVerticalStepperView(getContext(), null);
                stepperView.setInterfaceCallback(new DTVerticalStepperView.StepperCallback() {
                        @Override
                        public void onComplete() {

                        }

                        // Refresh only switches to the loading state; it sends no request of its
                        // own.
                        @Override
                        public void onRefresh() {
                                setState(LoadState.LOADING);
                        }

                        // Gives the stepper the activity hosting this fragment, which is null
                        // while the fragment is detached.
                        @Override
                        public Activity getActivity() {
                                return AccountConnectionWizardFragment.this.getActivity();
                        }
                });

                return stepperView;
        }

        @Override
        public void onReadyToCreateConnect() {
                setState(LoadState.LOADING);
        }

        @Override
        public void onDeleteConnect(DTErrorDataView errorDataView, String uri) {

        }

        @Override
        public void onCreateConnect(DTErrorDataView error, DTConnectDataView connection) {
                // Loading ends first, whatever the outcome; a null error counts as failure.
                setState(LoadState.LOADED);
                if (error == null || error.getCode() != DTErrorDataView.getOK()) {
                        ErrorDialogs.showError(getActivity(), error);
                } else {
                        // READY finishes with RESULT_OK. DRAFT and WAITING open the connection's
                        // action URI with ACTION_VIEW when one is present, and EXPIRED shows an
                        // expiry dialog; any status not listed is ignored.
                        switch (connection.getStatus()) {
                                case READY:
                                        if (getActivity() != null) {
                                                // Pop the activity and return
                                                getActivity().setResult(Activity.RESULT_OK);
                                                getActivity().finish();
                                        }
                                        break;
                                case DRAFT:
                                case WAITING:
                                        // Open the connection's pending action
                                        if (connection.getAction() != null) {
                                                Intent i = new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse(connection.getAction()));
                                                startActivity(i);
                                        }
                                        break;
                                case EXPIRED:
                                        UiUtils.showTitledMessageDialog(getActivity(),
                                                StringResources.DropPay_Connect_Title,
                                                StringResources.DropPay_Connect_Expired_Error);
                                        break;
                        }
                }
        }

        @Override
        public void onGetConnect(DTErrorDataView error, DTConnectDataView connectDataView) {
                // Failures end loading and show the error. On success only READY and EXPIRED end
                // loading; any other status keeps both the loading state and connectionId, so
                // onDestroy still stops that fetch.
                if (error == null || error.getCode() != DTErrorDataView.getOK()) {
                        setState(LoadState.LOADED);
                        ErrorDialogs.showError(getActivity(), error);
                } else {
                        // We get a connection, check the status
                        if (connectDataView.getStatus() == DTConnectDataView.DTConnectStatus.READY) {
                                setState(LoadState.LOADED);
                                // Cleared so onDestroy does not stop a fetch that has already
                                // reached READY.
                                connectionId = null;

                                // Pop the activity and return
                                if (getActivity() != null) {
                                        getActivity().setResult(Activity.RESULT_OK);
                                        getActivity().finish();
                                }
                        } else if (connectDataView.getStatus() == DTConnectDataView.DTConnectStatus.EXPIRED) {
                                setState(LoadState.LOADED);

                                UiUtils.showTitledMessageDialog(getActivity(),
                                                                StringResources.DropPay_Connect_Title,
                                                                StringResources.DropPay_Connect_Expired_Error);
                        }
                }
        }

        @Override
        public void onGetConnects(DTErrorDataView errorDataView, List connectDataViews) {

        }

        @Override
        public void onAuthorizeConnect(DTErrorDataView errorDataView) {

        }

        @Override
        public void onGetWizardStatus(DTErrorDataView error, DTStringDataView data) {
                // On success the reported string names the step to show; on failure the wizard
                // closes once the error dialog is dismissed.
                setState(LoadState.LOADED);
                if (error == null || error.getCode() != DTErrorDataView.getOK()) {
                        ErrorDialogs.showErrorWithListener(getActivity(), error, this::onErrorDismissed);
                } else {

                        // Move the stepper to the reported step
                        stepperView.setStep(data.getValue(), true);
                }
        }

        private void onErrorDismissed(DialogInterface dialog, int which) {
                finishWizard();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

                // The superclass view supplies the loading container. The view from createView
                // goes into it, and this fragment becomes its own empty-state callbacks.
                View v = super.onCreateView(inflater, container, savedInstanceState);
                final RelativeLayout container1 = v.findViewById(ViewIds.wizard_loading_container);

                // Set the wizard title
                title.setText(StringResources.DropPay_Connect_Title);
                container1.addView(createView());
                setCallbacks(this);
                return v;
        }

        @Override
        public void onDestroy() {
                // Stops the connection fetch only while connectionId is still set, that is, before
                // a READY reply.
                DropTicket.getInstance().unregisterConnectListener(this);
                if (connectionId != null){
                        DropTicket.getInstance().stopGetDPConnect(connectionId);
                }

                super.onDestroy();
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
                // The home button closes the wizard; every item, handled or not, is reported as
                // consumed by returning true.
                switch (item.getItemId()) {
                        case android.R.id.home:
                                finishWizard();
                                break;
                }

                return true;
        }

        @Override
        public void setupWizard() {
                // The steps and the first request are set up in onViewCreated below.
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
                super.onViewCreated(view, savedInstanceState);

                // Uses the stepper built by createStepper, so that must have run during view
                // creation.
                stepperView.setupSteps();
                AppCompatActivity activity = (AppCompatActivity)getActivity();
                // With no attached activity nothing is loaded; with no intent or no action extra,
                // the general status is requested.
                if (activity != null) {
                        if (activity.getIntent() != null) {
                                String actionView = activity.getIntent()
                                                                .getStringExtra("action");
                                if (actionView != null) {
                                        switch (actionView) {
                                                // A connection_action_created action jumps the
                                                // stepper to ACCOUNT_CONFIRMED and fetches that
                                                // connection; any other action requests nothing.
                                                case "connection_action_created":
                                                        // A connection has been created
                                                        setState(LoadState.LOADING);
                                                        stepperView.setStep("ACCOUNT_CONFIRMED", false);

                                                        // Keep the connection id for later requests
                                                        connectionId = activity.getIntent()
                                                                            .getStringExtra("connectionId");

                                                        // Fetch this connection
                                                        DropTicket.getInstance().registerConnectListener(this);
                                                        // The listener is registered before the request so
                                                        // the reply reaches this fragment.
                                                        DropTicket.getInstance().getDPConnect(connectionId);

                                                        break;
                                        }
                                } else {
                                        loadStatus();
                                }
                        } else {
                                loadStatus();
                        }
                }
        }


}
