package core.communication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A parsed response: the "Success" flag, the "Errors" entries and the parsed payload.
 */
public class BaseResponse implements Serializable {

    private boolean success;
    private final List<ResponseError> errors = new ArrayList<>();
    private ResponseBody data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void addError(ResponseError error) {
        errors.add(error);
    }

    /**
     * The first error; a failed response without "Errors" gets a generic one.
     */
    public ResponseError getError() {
        if (errors.isEmpty()) {
            ResponseError error = new ResponseError();
            error.setMessage("Unsuccessful response");
            return error;
        }
        return errors.get(0);
    }

    public ResponseBody getData() {
        return data;
    }

    public void setResponseBody(ResponseBody data) {
        this.data = data;
    }
}
