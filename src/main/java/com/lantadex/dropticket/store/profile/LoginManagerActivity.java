/*
 * Runs one profile operation, chosen by the action extra of its intent, through the DropTicket
 * singleton and reports the outcome with custom result codes. Depending on the action, onCreate
 * registers this activity as user and authorization listener and starts a logout, a user fetch, a
 * login, a session creation or a profile edit. The SDK callbacks then either show an error dialog
 * or pass the user to handleUser. handleUser finishes with 100 or 101, opens the profile editor
 * for a draft user, or starts synchronization for a ready user with device data. The edit and sync
 * results then lead back to handleUser, to a logout, or to finishing, with 103 after
 * synchronization.
 */
package com.lantadex.dropticket.store.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.lantadex.dropticket.shared.DTActivity;
import com.lantadex.dropticket.store.StoreActivity;
import com.lantadex.dropticket.store.profile.edit.ProfileEditActivity;
import com.lantadex.dropticket.store.profile.sync.SynchronizeUserDataActivity;
import com.lantadex.dtmodule.DTErrorDataView;
import com.lantadex.dtmodule.DTStringDataView;
import com.lantadex.dtmodule.DTUserDataView;
import com.lantadex.dtmodule.DropTicket;

import app.core.ErrorDialogs;
import app.core.UiUtils;
import app.res.StringResources;

import java.util.List;

public class LoginManagerActivity extends DTActivity implements DropTicket.AuthorizationListener,
                                                                DropTicket.UserListener{

    /**
     * Read in onCreate, then compared to edit_action and user_action to choose between finishing
     * and logging out, and between result codes.
     */
    private String action;
    /**
     * Both launchers are registered in onCreate, before the activity starts, as the Activity
     * Result API requires.
     */
    private ActivityResultLauncher editLauncher;
    private ActivityResultLauncher syncLauncher;


    private void launchSynchronization() {

        Intent i = new Intent(this,SynchronizeUserDataActivity.class);
        syncLauncher.launch(i);
    }


    /**
     * Code 100 runs handleUser again on the SDK's current user. Codes 101 and 102 finish directly
     * for an edit_action request and otherwise log out, registering the user listener again
     * because handleUser drops it before opening the editor. Any other code, including
     * RESULT_CANCELED, leaves the activity open.
     */
    private void onEditResult(ActivityResult result){
        switch(result.getResultCode()){
            case 100:
                handleUser(DropTicket.getInstance().getCurrentUser());
                break;
            case 101:
            case 102:
                if(action.equals("edit_action"))
                    finish();
                else {
                    DropTicket.getInstance().registerUserListener(LoginManagerActivity.this);
                    DropTicket.getInstance().logout();
                }
                break;

        }
    }

    /**
     * Code 101 logs out. Every other code, RESULT_CANCELED included, sets
     * StoreActivity.sInForeground and finishes with 103.
     */
    private void onSyncResult(ActivityResult result){
        if(result.getResultCode() == 101) {
            DropTicket.getInstance().registerUserListener(LoginManagerActivity.this);
            DropTicket.getInstance().logout();
        }
        else {
            StoreActivity.sInForeground = true;
            setResult(103);
            finish();
        }
    }

    /**
     * Both dismiss handlers end the flow with result 102.
     */
    private void onAuthErrorDismissed(DialogInterface dialogInterface, int i){
            setResult(102);
            finish();
    }


    private void onUserErrorDismissed(DialogInterface dialogInterface, int which) {
        setResult(102);
        finish();
    }



    /**
     * Retries by passing the SDK's cached current user to handleUser instead of sending a new
     * getUser request.
     */
    private void retryGetUser(DialogInterface dialogInterface, int which) {
        handleUser(DropTicket.getInstance().getCurrentUser());
    }

    /**
     * Falls back to the generic login error text when no error object arrived; the dialog's OK
     * button runs the given listener.
     */
    private void showLoginError(DTErrorDataView error, DialogInterface.OnClickListener listener) {
        String errorText = getString(StringResources.Profile_Login_Error_Message);

        if (error != null) {
            errorText = ErrorDialogs.getErrorText(error);
        }

        UiUtils.showLinkifiedDialog(this, getString(StringResources.Profile_Login_Error_Title),
                                errorText, getString(StringResources.Utils_Ok), null,
                                listener, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                            result -> {
                                onEditResult(result);
                            });
        syncLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    onSyncResult(result);
                });
        if (getIntent() != null) {
            action = getIntent().getStringExtra("action");

            if (action != null) {

                // An unknown action does nothing, leaving the activity open with no listener
                // registered.
                switch (action) {
                    case "logout_action":
                        DropTicket.getInstance().registerUserListener(this);
                        DropTicket.getInstance().logout();
                        break;
                    case "user_action":
                        DropTicket.getInstance().registerUserListener(this);
                        DropTicket.getInstance().getUser();
                        break;
                    // getExtras is non-null here because the action extra was just read from it.
                    // All extras pass to the editor, whose result arrives in onEditResult.
                    case "edit_action":
                        Intent i = new Intent(this, ProfileEditActivity.class);
                        i.putExtras(getIntent().getExtras());
                        i.setAction("backable");
                        editLauncher.launch(i);
                        break;
                    case "login_action":
                        DropTicket.getInstance().registerUserListener(this);
                        DropTicket.getInstance().registerAuthorizationListener(this);
                        DropTicket.getInstance().createAuthorization();
                        break;
                    case "login_dpconnect_action":
                        DropTicket.getInstance().registerUserListener(this);
                        DropTicket.getInstance().registerAuthorizationListener(this);
                        DropTicket.getInstance().createDPConnectAuthorization();
                        break;
                    // Both completion actions exchange the code extra for a user session; the
                    // outcome arrives in onCreateSessionForUser.
                    case "login_action_complete":
                    case "login_dpconnect_action_complete":
                        DropTicket.getInstance().registerUserListener(this);
                        DropTicket.getInstance().registerAuthorizationListener(this);
                        String code = getIntent().getStringExtra("code");
                        DropTicket.getInstance().createUserSession(code);
                        break;
                }
            }
        }
    }

    @Override
    public void onCreateAuthorization(DTErrorDataView error, List result) {
        // A null error counts as a failure, as does any code other than OK.
        if (error == null || error.getCode() != DTErrorDataView.getOK()) {
            DialogInterface.OnClickListener listener = null;
            listener = LoginManagerActivity.this::onAuthErrorDismissed;
            showLoginError(error, listener);
        } else if(result != null && !result.isEmpty()) {
            DTStringDataView auth = (DTStringDataView)result.get(0);
            UiUtils.openUrl(LoginManagerActivity.this, auth.getValue());
            finish();
        }
    }

    @Override
    public void onCreateSessionForUser(DTErrorDataView error, DTUserDataView user) {
        if (error == null || error.getCode() != DTErrorDataView.getOK()) {
            DialogInterface.OnClickListener listener = null;
            listener = LoginManagerActivity.this::onUserErrorDismissed;

            showLoginError(error, listener);
        } else {
           handleUser(user);
        }
    }

    @Override
    public void onEndMigration(DTErrorDataView error) {

    }

    @Override
    public void onEndSynchronization(DTErrorDataView dtErrorDataView) {

    }

    /**
     * Unregisters both listeners so the SDK singleton stops calling back into a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        DropTicket.getInstance().unregisterAuthorizationListener(this);
        DropTicket.getInstance().unregisterUserListener(this);
        super.onDestroy();
    }

    @Override
    public void onGetUser(DTErrorDataView error, DTUserDataView userData) {
        // On failure, the dialog's OK retries with the current user rather than ending the flow.
        if (error == null || error.getCode() != DTErrorDataView.getOK()) {
            DialogInterface.OnClickListener listener = null;
            listener = LoginManagerActivity.this::retryGetUser;

            showLoginError(error, listener);
        } else {
            handleUser(userData);
        }
    }

    @Override
    public void onUserModeChanged(DTUserDataView.DTUserMode previousMode, DTUserDataView.DTUserMode userData) {

    }

    /**
     * For a logged-in user, READY with device data starts synchronization, READY without it
     * finishes with 100, and DRAFT opens the profile editor; other statuses do nothing. When
     * nobody is logged in, user_action finishes with 100 and every other action with 101.
     */
    void handleUser(DTUserDataView userData){
        if (DropTicket.getInstance().isUserLogged()) {
            switch (userData.getStatus()) {
                case READY:
                    if (userData.hasDeviceData()) {
                        launchSynchronization();
                    } else {
                        setResult(100);
                        finish();
                    }
                    break;
                case DRAFT:
                    // The listener stays off while editing; onEditResult registers it again before
                    // any logout.
                    DropTicket.getInstance().unregisterUserListener(LoginManagerActivity.this);
                    Intent i = new Intent(LoginManagerActivity.this, ProfileEditActivity.class);
                    editLauncher.launch(i);
                    break;
            }
        } else {
            if(action.equals("user_action"))
                setResult(100);
            else
                setResult(101);
            finish();
        }
    }
}
