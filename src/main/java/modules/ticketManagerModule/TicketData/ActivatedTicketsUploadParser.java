/*
 * Accepts a response body without extracting any value and only logs it. It returns 0 unless
 * logging throws; in that case it puts a ParserException under "exception" in extras and returns
 * 2.
 */
package modules.ticketManagerModule.TicketData;

import android.content.Context;
import android.os.Bundle;

import support.VmtLog;

import core.communication.DownloadUtils;

import exceptions.ParserException;

import org.json.JSONObject;

public class ActivatedTicketsUploadParser extends DownloadUtils.Parser {

    @Override
    public int parseBody(Context context, JSONObject obj, Bundle extras) {
        int ret = 0;
        try {
            VmtLog.debug(obj.toString());
        } catch (Exception e) {
            extras.putSerializable("exception", new ParserException(e.getMessage()));
            ret = 2;
        }
        return ret;
    }
}
