/*
 * Declares execution of an OkHttp Request into a Response, or IOException.
 */
package app.cache;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public interface RequestExecutor {
    Response execute(Request request) throws IOException;
}
