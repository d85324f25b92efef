package modules.ticketManagerModule.TicketData;

import android.content.Context;
import android.os.Bundle;

import support.DebugLog;

import core.communication.DownloadUtils;

import exceptions.ParserException;

import org.json.JSONObject;

public class ActivatedTicketsUploadParser extends DownloadUtils.Parser {

    @Override
    public int parse(Context context, JSONObject obj, Bundle extras) {
        int ret = 0;
        try {
            DebugLog.debug(obj.toString());
        } catch (Exception e) {
            extras.putSerializable("exception", new ParserException(e.getMessage()));
            ret = 2;
        }
        return ret;
    }
}
