/*
 * Holds one error entry with its numeric code, message and a parameter name, each filled by
 * setters after construction; BaseResponse.getError builds one with only a message set.
 */
package core.communication;

import java.io.Serializable;

/**
 * One entry of a response's "Errors" array.
 */
public class ResponseError implements Serializable {

    private int code;
    private String message;
    private String parameterName;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getParameterName() {
        return parameterName;
    }

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }
}
