/*
 * A map whose trackCode is the form result's value under the listener's first input name. For
 * example, input name "pin" and result {pin=1234} give trackCode=1234.
 */
package app.inputhistory;

import com.lantadex.dtmodule.DTInputDataView;

import java.util.HashMap;

class TrackCodeMapParams extends HashMap {

    final InputFormListener listener;
    final HashMap map;

    TrackCodeMapParams(InputFormListener listener, HashMap map) {
        this.listener = listener;
        this.map = map;
        put("trackCode", (String) map.get(((DTInputDataView) listener.list.get(0)).getName()));
    }
}
