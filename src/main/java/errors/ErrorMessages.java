package errors;

import com.lantadex.dtmodule.DTErrorDataView;

import app.core.ErrorDialogs;

/**
 * Text for an error code of the ticketing server (domain "Api"), as the error dialogs show it.
 */
public class ErrorMessages {

    private static ErrorMessages instance;

    public static synchronized ErrorMessages getInstance() {
        if (instance == null) {
            instance = new ErrorMessages();
        }
        return instance;
    }

    public String getMessage(int code) {
        return ErrorDialogs.getErrorText(new DTErrorDataView(DTErrorDataView.DOMAIN_API, code, ""));
    }
}
