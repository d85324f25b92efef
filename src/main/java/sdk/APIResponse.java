package sdk;

import android.os.Bundle;

/**
 * The result of an SDK call, carried in Message.obj: the request id, the status, a message,
 * optional data and the exception, if any.
 */
public class APIResponse {

    public enum Status {
        ok,
        error,
        exception
    }

    private final int requestID;
    private final Status status;
    private final String message;
    private final Bundle bundle;
    private final Exception exception;
    private int errorCode;

    public APIResponse(int requestID, Status status, String message, Bundle bundle, Exception exception) {
        this.requestID = requestID;
        this.status = status;
        this.message = message;
        this.bundle = bundle;
        this.exception = exception;
    }

    public int getRequestID() {
        return requestID;
    }

    public Status getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public Exception getException() {
        return exception;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
