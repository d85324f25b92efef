package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import app.res.StringResources;

import com.lantadex.dropticket.shared.DTApplication;
import com.lantadex.dtmodule.DTErrorDataView;

import java.util.HashMap;

/**
 * @Class ErrorDialogs
 *
 * Classe statica che mostra i dialog gli errori restituiti dal server e dal Core, con i relativi
 * messaggi ricavati in base al codice di errore.
 * La classe mostra anche il dialog richiesto per aggiornare l'app (forzato)
 *
 * @See: Element DTErrorDataView
 *          DTApplication
 */
public abstract class ErrorDialogs {

    /*
     * Mappatura dei messaggi di errori del dominio Api
     * */
    private static final SparseIntArray apiErrorMessages = new SparseIntArray() {{
        // Several codes share one message: DT_NOT_FOUND and DT_INTERNAL_ERROR both show the
        // internal-error text, and a key put twice keeps only the last value. Codes missing from
        // this map fall back to the generic message in resolveMessage.
        put(DTErrorDataView.DT_NOT_FOUND, StringResources.error_internal_error_message);
        put(DTErrorDataView.DT_INTERNAL_ERROR, StringResources.error_internal_error_message);
        put(DTErrorDataView.DT_ERROR_NO_CONNECTION, StringResources.error_no_connection_message);
        put(DTErrorDataView.DT_ERROR_INVALID_PARAMS, StringResources.error_invalid_params_message);
        put(DTErrorDataView.DT_ERROR_INTERNAL_ERROR, StringResources.error_internal_message);
        put(DTErrorDataView.DT_ERROR_COMPANY_NOT_FOUND, StringResources.error_company_office_not_found_message);
        put(DTErrorDataView.DT_ERROR_BOX_OFFICE_NOT_FOUND, StringResources.error_boxoffice_not_found_message);
        put(DTErrorDataView.DT_ERROR_SERVICE_NOT_FOUND, StringResources.error_service_not_found_message);
        put(DTErrorDataView.DT_ERROR_PROVIDER_NOT_FOUND, StringResources.error_provider_not_found_message);
        put(DTErrorDataView.DT_ERROR_TICKET_NOT_FOUND, StringResources.error_ticket_not_found_message);
        put(DTErrorDataView.DT_ERROR_TICKET_SIGNATURE_NOT_VALID, StringResources.error_ticket_sign_fail_message);
        put(DTErrorDataView.DT_ERROR_TICKET_EXPIRED, StringResources.error_ticket_expired_message);
        // A refunded ticket shows the same text as a ticket that was not found.
        put(DTErrorDataView.DT_ERROR_TICKET_REFUNDED, StringResources.error_ticket_not_found_message);
        put(DTErrorDataView.DT_ERROR_CHECKIN_NOT_FOUND, StringResources.error_checkin_not_found_message);
        put(DTErrorDataView.DT_ERROR_CHECKIN_CHANNEL_NOT_FOUND, StringResources.error_checkin_channel_not_found_message);
        put(DTErrorDataView.DT_ERROR_CHECKIN_CHANNEL_INVALID_PARAMS, StringResources.error_checkin_channel_invalid_params_message);
        put(DTErrorDataView.DT_ERROR_CHECKIN_ACTIVE_THRESHOLD_EXCEEDED, StringResources.error_too_many_active_tickets_message);
        put(DTErrorDataView.DT_ERROR_CHECKIN_NO_CREDIT, StringResources.error_checkin_no_credit);
        put(DTErrorDataView.DT_ERROR_CHECKIN_ALREADY_ACTIVE, StringResources.error_checkin_already_active);
        put(DTErrorDataView.DT_ERROR_CHECKIN_INPUT_INVALID, StringResources.error_checkin_invalid_input);
        put(DTErrorDataView.DT_ERROR_CHECK_NOT_FOUND, StringResources.error_check_not_found_message);
        put(DTErrorDataView.DT_ERROR_CHECK_CHANNEL_NOT_FOUND, StringResources.error_check_channel_not_found_message);
        put(DTErrorDataView.DT_ERROR_CHECK_CHANNEL_INVALID_PARAMS, StringResources.error_check_channel_invalid_params_message);
        // Bundle-not-found uses the provider-not-found text, as does the filter code below.
        put(DTErrorDataView.DT_ERROR_BUNDLE_NOT_FOUND, StringResources.error_provider_not_found_message);
        put(DTErrorDataView.DT_ERROR_CATEGORY_NOT_FOUND, StringResources.error_category_not_found_message);
        put(DTErrorDataView.DT_ERROR_TRANSACTION_NOT_FOUND, StringResources.error_transaction_not_found_message);
        put(DTErrorDataView.DT_ERROR_TRANSACTION_NOT_CREATED, StringResources.error_transaction_not_created_message);
        put(DTErrorDataView.DT_ERROR_TRANSACTION_INVALID_REQUEST, StringResources.error_transaction_invalid_message);
        put(DTErrorDataView.DT_ERROR_TRANSACTION_NOT_BILLED, StringResources.error_transaction_not_billed_message);
        put(DTErrorDataView.DT_SHOP_NOT_FOUND, StringResources.error_shop_not_found_message);
        put(DTErrorDataView.DT_SHOP_PAGE_NOT_FOUND, StringResources.error_shop_page_not_found_message);
        put(DTErrorDataView.DT_SHOP_SECTION_NOT_FOUND, StringResources.error_shop_section_not_found_message);
        put(DTErrorDataView.DT_SHOP_ITEM_NOT_FOUND, StringResources.error_shop_item_not_found_message);
        put(DTErrorDataView.DT_ERROR_FILTER_NOT_FOUND, StringResources.error_provider_not_found_message);
        put(DTErrorDataView.DT_ERROR_TRANSFER_DEVICE_LIMIT_EXCEEDED, StringResources.error_transfer_device_limit_exceeded);
        put(DTErrorDataView.DT_ERROR_TRANSFER_INVALIDE_CODE, StringResources.error_transfer_invalide_code);
        put(DTErrorDataView.DT_ERROR_TRANSFER_TICKET_IS_ACTIVE, StringResources.error_transfer_ticket_is_active);
        put(DTErrorDataView.DT_ERROR_PROMOCARD_NOT_CREATED, StringResources.error_promocard_not_created);
        put(DTErrorDataView.DT_ERROR_PROMOCARD_NOT_FOUND, StringResources.error_promocard_not_found);
        put(DTErrorDataView.DT_ERROR_PROMOCARD_NOT_UPDATED, StringResources.error_promocard_not_updated);
        put(DTErrorDataView.DT_ERROR_PROMOCARD_NOT_VALID, StringResources.error_promocard_not_valid);
        // DT_UPDATE and DT_FORCED_LOGOUT also decide the dialog's behaviour in showError and
        // showErrorWithListener, not just its text.
        put(DTErrorDataView.DT_UPDATE, StringResources.error_force_update_message);
        put(DTErrorDataView.DT_FORCED_LOGOUT, StringResources.error_force_logout_message);
    }};

    /*
     * Mappatura dei messaggi di errori del dominio Core
     * */
    private static final SparseIntArray coreErrorMessages = new SparseIntArray() {{
        put(DTErrorDataView.DT_ERROR_DB_NOT_FOUND, StringResources.error_db_not_found_message);
        put(DTErrorDataView.DT_ERROR_DB_READ_FAILED, StringResources.error_db_read_failed_message);
        put(DTErrorDataView.DT_ERROR_DB_WRITE_FAILED, StringResources.error_db_write_failed_message);
        put(DTErrorDataView.DT_ERROR_COMMAND_NOT_FOUND, StringResources.error_command_found_message);
        put(DTErrorDataView.DT_ERROR_PARSE_FAILED, StringResources.error_parse_failed_message);
        put(DTErrorDataView.DT_ERROR_NOT_INITIALIZED, StringResources.error_core_not_initialized);
        put(DTErrorDataView.DT_ERROR_DB_TRANSACTION_FAILED, StringResources.error_db_transaction_failed_message);
        put(DTErrorDataView.DT_ERROR_NO_LOCATION, StringResources.error_impossible_to_get_location);
        put(DTErrorDataView.DT_ERROR_LOCATION_FAILED, StringResources.error_impossible_search_service);
        put(DTErrorDataView.DT_ERROR_NO_REVERSE_LOCATION, StringResources.error_impossible_reverse_location);
        put(DTErrorDataView.DT_ERROR_TICKET_ALREADY_EXISTS, StringResources.error_ticket_exist_message);
        put(DTErrorDataView.DT_ERROR_OPERATION_RENEW_INVALID, StringResources.error_operation_renew_invalid);
    }};

    /**
     * This field is not final, but appErrorMessages reads it once during class initialisation.
     * Assigning a new value later does not re-key that map.
     */
    public static int unsupportedActionCode = 100;

    /*
     * Mappatura dei messaggi di errori del dominio App (errori interni dell'app)
    * */
    private static final SparseIntArray appErrorMessages = new SparseIntArray() {{
        put(unsupportedActionCode, StringResources.error_action_not_supported_message);
    }};


    /*
     * Raggruppamento mappature per dominio
     * */
    private static final HashMap errorMapsByDomain = new HashMap() {{
        // These initialisers run in textual order, so this map must stay declared after the three
        // maps. Declared earlier, it would hold nulls and every lookup would fall back to the
        // generic text. Domain keys are matched exactly and case-sensitively.
        put("Api", getApiErrorMessages());
        put("Core", getCoreErrorMessages());
        put("App", getAppErrorMessages());
    }};




    /**
     * Restituisce il SparseIntArray degli messaggi degli errori del dominio Api
     * @return SparseIntArray
     */
    static SparseIntArray getApiErrorMessages() {
        return apiErrorMessages;
    }

    /**
     * Restituisce il SparseIntArray degli messaggi degli errori del dominio App
     * @return SparseIntArray
     */
    static SparseIntArray getAppErrorMessages() {
        return appErrorMessages;
    }

    /**
     * Restituisce il SparseIntArray degli messaggi degli errori del dominio Core
     * @return SparseIntArray
     */
    static SparseIntArray getCoreErrorMessages() {
        return coreErrorMessages;
    }

    /**
     * Restituisce il messaggio di errore richiesto, in base al dominio e al codice di errore. Se il dominio non viene riconosciuto
     * viene restituito il messaggio di errore generico con all'interno il dominio e il codice di errore, in parentesi.
     * @param domain Dominio dell'errore
     * @param code Codice dell'errore
     * @return Stringa errore
     */
    private static String resolveMessage(String domain, int code) {
        // Without a context no resource can be read, so a fixed text is returned.
        Context appContext = DTApplication.getAppContext();
        if (appContext == null) return "Undefined Error";

        try {
            SparseIntArray messagesMap = (SparseIntArray) errorMapsByDomain.get(domain);
            Integer res = null;
            // Unknown or null domain. For domain "Api" and code 7 this gives "<generic
            // text>.\nCodice d'errore (Api:7)".
            if (messagesMap == null) return String.format("%s.\nCodice d'errore (%s:%s)", appContext.getString(StringResources.error_generic_message), domain, code);
            // SparseIntArray.get returns 0 for a code that is not in the map. getString(0) then
            // throws, and the catch below returns the generic text.
            res = messagesMap.get(code);
            // A stored -1, or a resource whose text is exactly "-1", also falls back to the
            // generic text.
            if ((res != -1) && !appContext.getString(res).equals("-1")  ) {
                return appContext.getString(res);
            }else
            {
                return  String.format("%s.\nCodice d'errore (%s:%s)", appContext.getString(StringResources.error_generic_message), domain, code);
            }
        } catch (Exception e) {
            // Any failure, including a missing resource id, ends in the generic text with the
            // domain and the code.
            return String.format("%s.\nCodice d'errore (%s:%s)", appContext.getString(StringResources.error_generic_message), domain, code);
        }
    }

    /**
     * Restituisce il messaggio d'errore richiesto, in base al codice d'errore. Se il messaggio di errore è vuoto
     * viene restituito il messaggio ricavato dalla funzione resolveMessage.
     * @param error Oggetto di tipo DTErrorDataView, rappresentante l'errore comprensivo del codice e della mappatura
     * @return Stringa errore
     */

    public static String getErrorText(DTErrorDataView error) {
        // Callers treat null as "show nothing".
        if (error == null) {
            return null;
        }
        // Verifica se esiste un messaggio
        String message = error.getMessage();
        // A non-empty message from the error object always wins over the mapped text.
        if (message == null || message.isEmpty()) {
            // Non esiste viene associato un  messaggio in base al codice e al dominio
            return resolveMessage(error.getDomain(), error.getCode());
        }else
        {
            return message;
        }
    }


    /**
     * In base al codice dell'errore scatena una azione a al click sul button positivo, sul dialog dell'errore
     * Se il codice è di aggiornamento forzato apre il play store, altrimenti si limita a chiudere il dialog.
     * @param error Oggetto dell'errore
     * @param activity Istanza Activity
     * @param ok Istanza Dialog
     * @param view Vista
     */

    private static void onPositiveClick(DTErrorDataView error, Activity activity, DialogInterface ok, View view) {
        // For DT_UPDATE the dialog is not dismissed. Together with setCancelable(false), the only
        // way out is the store.
        if (error.getCode() == DTErrorDataView.DT_UPDATE) {
            UiUtils.openPlayStore(activity);
        } else {
            ok.dismiss();
        }
    }

    /**
     * Attacca un listener al clic del bottone positivo con le regole di gestione degli errori dell'app.
     * @param error Oggetto di tipo DTErrorDataView, rappresentante l'errore comprensivo del codice e della mappatura
     * @param activity Istanza Activity
     * @param ok Istanza del DialogInterface
     */


    private static void attachPositiveClick(DTErrorDataView error, Activity activity, DialogInterface ok) {
        // The button exists only once the dialog is shown, which is why this runs from an
        // OnShowListener.
        Button button = ((AlertDialog) ok).getButton(AlertDialog.BUTTON_POSITIVE);
        // Replacing the button's listener skips AlertDialog's automatic dismiss, so the dialog
        // closes only where dismiss is called.
        button.setOnClickListener(v -> onPositiveClick(error, activity, ok, v));
    }

    /**
     * In base al codice dell'errore scatena una azione a al click sul button sul dialog dell'errore
     * Se il codice è di aggiornamento forzato apre il play store, altrimenti si limita a chiudere il dialog e
     * scatena l'azione di chiusura del dialog.
     * @param error Oggetto dell'errore
     * @param activity Istanza Activity
     * @param dialogOnClickListener Istanza OnClickListener dell'azione
     * @param dialog Istanza AlertDialog
     * @param ok Elemento dialog
     * @param view Istanza View corrente
     */


    private static void onDialogButtonClick(DTErrorDataView error, Activity activity, DialogInterface.OnClickListener dialogOnClickListener, AlertDialog dialog, DialogInterface ok, View view) {
        if (error.getCode() == DTErrorDataView.DT_UPDATE) {
            UiUtils.openPlayStore(activity);
        } else {
            if (dialogOnClickListener != null) {
                // The caller's listener runs here, once, with which = 0 rather than
                // AlertDialog.BUTTON_POSITIVE. The listener given to the builder is superseded by
                // attachDialogButtonClick.
                dialogOnClickListener.onClick(dialog, 0);
            }
            // Dismissing after the callback lets the callback run while the dialog is still
            // showing.
            ok.dismiss();
        }
    }

    /**
     * Attacca un listener al clic del bottone positivo
     * con le regole di gestione degli errori dell'app (chiusura, aggiornamento..) e
     * con l'azione dell'errore specificata nel dialog dell'errore.
     * @param error Oggetto di tipo DTErrorDataView, rappresentante l'errore comprensivo del codice e della mappatura
     * @param activity Istanza Activity
     * @param dialogOnClickListener Listener dell'azione, può essere null
     * @param dialog Istanza di AlertDialog
     * @param ok Istanza di DialogInterface
     */

    private static void attachDialogButtonClick(DTErrorDataView error, Activity activity, DialogInterface.OnClickListener dialogOnClickListener, AlertDialog dialog, DialogInterface ok) {
        Button button = ((AlertDialog) ok).getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(v -> onDialogButtonClick(error, activity, dialogOnClickListener, dialog, ok, v));
    }


    /**
     * Mostra un Dialog dell'errore.
     * Se l'errore è DT_UPDATE aggiunge al dialog l'operazione di apertura del play store.
     * In base al tipo di errore il dialog viene reso annullabile o no.
     *
     * @param activity Activity alla quale è associato l'errore
     * @param error Oggetto di tipo DTErrorDataView, rappresentante l'errore comprensivo del codice e della mappatura
     */
    public static void showError(Activity activity, DTErrorDataView error) {
        // A finishing activity cannot host a new dialog window.
        if (activity == null || activity.isFinishing()) return;
        // The OK code produces no dialog here. showErrorWithListener has no such check.
        if (error == null || error.getCode() == DTErrorDataView.getOK()) return;
        String errorText = getErrorText(error);
        if (errorText == null) return;
        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setMessage(errorText);

        // Forced update and forced logout cannot be closed with back or an outside tap.
        b.setCancelable(error.getCode() != DTErrorDataView.DT_UPDATE && error.getCode() != DTErrorDataView.DT_FORCED_LOGOUT);
        if (error.getCode() == DTErrorDataView.DT_UPDATE || error.getCode() == DTErrorDataView.DT_FORCED_LOGOUT) {
            b.setTitle(StringResources.error_forced_title);
            if (error.getCode() == DTErrorDataView.DT_UPDATE || error.getCode() == DTErrorDataView.DT_FORCED_LOGOUT) {


                // The listener is null because the click handling is installed after show in
                // attachPositiveClick.
                b.setPositiveButton(StringResources.Utils_Ok, null);

            }
        } else {
            b.setPositiveButton(StringResources.Utils_Ok, null);
        }
        AlertDialog alert = b.create();
        alert.setOnShowListener(ok -> attachPositiveClick(error, activity, ok));
        alert.show();
    }

    /**
     * Mostra un Dialog dell'errore con le azioni sul bottone definite dall'utente.
     * Se l'errore è DT_UPDATE aggiunge al dialog l'operazione di apertura del play store.
     * In base al tipo di errore il dialog viene reso annullabile o no.
     * @param activity Activity alla quale è associato l'errore
     * @param error Oggetto che contiene dettagli dell'errore
     * @param OnClickListener Listener del bottone positivo, può essere null
     */
    public static void showErrorWithListener(Activity activity, DTErrorDataView error, DialogInterface.OnClickListener OnClickListener) {
        if (activity == null || activity.isFinishing()) return;
        if (error == null) return;
        String errorText = getErrorText(error);
        if (errorText == null) return;
        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setMessage(errorText);

        // Same cancel rule as showError.
        b.setCancelable(error.getCode() != DTErrorDataView.DT_UPDATE && error.getCode() != DTErrorDataView.DT_FORCED_LOGOUT);
        if (error.getCode() == DTErrorDataView.DT_UPDATE || error.getCode() == DTErrorDataView.DT_FORCED_LOGOUT) {
            b.setTitle(StringResources.error_forced_title);
            if (error.getCode() == DTErrorDataView.DT_UPDATE || error.getCode() == DTErrorDataView.DT_FORCED_LOGOUT) {

                b.setPositiveButton(StringResources.Utils_Ok, null);

            }
        } else if (OnClickListener != null) {
            // Only ordinary errors with a listener get the button this way. The click is still
            // rerouted through onDialogButtonClick after show.
            b.setPositiveButton(StringResources.Utils_Ok, OnClickListener);
        }
        AlertDialog alert = b.create();
        // alert and ok refer to the same dialog. alert is passed on so the caller's listener
        // receives it.
        alert.setOnShowListener(ok -> attachDialogButtonClick(error, activity, OnClickListener, alert, ok));

        alert.show();
    }

}
