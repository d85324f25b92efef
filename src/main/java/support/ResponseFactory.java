/*
 * Builds android.os.Message objects whose obj is an APIResponse carrying a request id, a status, a
 * message text, optional Bundle data and an optional exception. Every factory goes through
 * toMessage, which sets only what and obj. Most factories leave what at 0, ok sets it to 1, and
 * okWithWhat takes it from the caller. The message text comes from the caller, from an exception's
 * getMessage, or from a string resource looked up through the context.
 */
package support;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import exceptions.SDKNotInitializedException;
import exceptions.SerializableException;

import sdk.APIResponse;

public abstract class ResponseFactory {

    public static Message notInitialized(int reqId) {
        // A fresh exception supplies both the response message and the attached exception.
        SDKNotInitializedException e = new SDKNotInitializedException();
        return toMessage(new APIResponse(reqId, APIResponse.Status.exception, e.getMessage(), null, e), 0);
    }

    /**
     * This is the only factory that sets an error code, and it carries neither data nor an
     * exception.
     */
    public static Message error(int reqId, int errCode, String message) {
        APIResponse response = new APIResponse(reqId, APIResponse.Status.error, message, null, null);
        response.setErrorCode(errCode);
        return toMessage(response, 0);
    }

    public static Message okWithResource(int reqId, Context context, int resource) {
        APIResponse response = new APIResponse(reqId, APIResponse.Status.ok, context.getResources().getString(resource), null, null);
        return toMessage(response, 0);
    }

    public static Message okWithMessage(int what, String m) {
        APIResponse response = new APIResponse(what, APIResponse.Status.ok, m, null, null);
        return toMessage(response, 0);
    }

    /**
     * Builds the same response as okWithResource, but sets Message.what to 1 so a handler can tell
     * the two apart.
     */
    public static Message ok(int reqid, Context context, int resource) {
        APIResponse response = new APIResponse(reqid, APIResponse.Status.ok, context.getResources().getString(resource), null, null);
        return toMessage(response, 1);
    }

    public static Message okWithWhat(int reqId, Context context, int resource, int what) {
        APIResponse response = new APIResponse(reqId, APIResponse.Status.ok, context.getResources().getString(resource), null, null);
        return toMessage(response, what);
    }

    /**
     * The message is e.getMessage(), which is null for an exception built without a message.
     */
    public static Message failure(int reqId, Exception e) {
        return toMessage(new APIResponse(reqId, APIResponse.Status.exception, e.getMessage(), null, e), 0);
    }

    public static Message withStatus(int reqId, APIResponse.Status status, String message, Bundle data) {
        APIResponse response = new APIResponse(reqId, status, message, data, null);
        return toMessage(response, 0);
    }

    public static Message withBundle(int reqId, Context context, APIResponse.Status status, int resource, Bundle bundle) {
        APIResponse response = new APIResponse(reqId, status, context.getResources().getString(resource), bundle, null);
        return toMessage(response, 0);
    }

    /**
     * Creates a new Message rather than taking one from the pool, and leaves arg1, arg2 and the
     * target handler unset.
     */
    private static Message toMessage(APIResponse response, int what) {
        Message message = new Message();
        message.what = what;
        message.obj = response;
        return message;
    }

    public static Message okWithException(int reqid, Context context, Exception e, int resource) {
        // The status stays ok even though an exception is attached to the response.
        APIResponse response = new APIResponse(reqid, APIResponse.Status.ok, context.getResources().getString(resource), null, e);
        return toMessage(response, 0);
    }

    public static Message serializableException(int reqid, SerializableException e) {
        return toMessage(new APIResponse(reqid, APIResponse.Status.exception, e.getMessage(), null, e), 0);
    }

    public static Message exception(int reqid, Exception e) {
        return toMessage(new APIResponse(reqid, APIResponse.Status.exception, e.getMessage(), null, e), 0);
    }
}
