package app.cache;

import http.Request;
import http.Response;

import java.io.IOException;

public interface RequestExecutor {
    /**
     * Transport failures come out as IOException, which callers must catch or pass on.
     */
    Response execute(Request request) throws IOException;
}
