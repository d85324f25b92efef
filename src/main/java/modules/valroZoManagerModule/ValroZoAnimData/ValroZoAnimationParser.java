/*
 * Replaces the stored FPAnimations rows with the ValroZoAnimations array from the response, inside
 * one transaction. That transaction is marked successful only after every row is inserted. Each
 * row keeps the zero-based color and shape indexes that ValroZoAnimation expects, plus the parsed
 * Date as a long. The fillErrors and parseResponse overrides only delegate to
 * DownloadUtils.Parser.
 */
package modules.valroZoManagerModule.ValroZoAnimData;

import app.support.TicketDatabase;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import support.JsonDateUtils;
import support.VmtLog;

import core.communication.BaseResponse;
import core.communication.DownloadUtils;

import exceptions.ParserException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValroZoAnimationParser extends DownloadUtils.Parser {

    private ContentValues contentValues;
    private TicketDatabase db;

    @Override
    public int parseBody(Context context, JSONObject jsonObject, Bundle bundle) {

        try {
            VmtLog.debug(jsonObject.toString());

            db = TicketDatabase.getInstance(context);
            contentValues = new ContentValues();
            db.beginTransaction();
            // Created only when hasRows is false. FPAnimations_Date is UNIQUE, so two entries with
            // the same Date cannot both be stored.
            if (!db.hasRows("FPAnimations"))
                db.execSql("CREATE TABLE FPAnimations (FPAnimations_Id INTEGER PRIMARY KEY, FPAnimations_ColorCode INTEGER, FPAnimations_ShapeCode INTEGER, FPAnimations_Date INTEGER UNIQUE );");

            //deleteing previous exsisting
            db.deleteAll("FPAnimations");

            int colorCode;
            int shapeCode;
            long timeStamp;

            JSONArray jsonArray = jsonObject.getJSONArray("ValroZoAnimations");
            for (int i = 0; i < jsonArray.length(); i++) {
                contentValues.clear();
                JSONObject jObj = jsonArray.getJSONObject(i);

                // Server codes start at 1, while ValroZoAnimation indexes start at 0. For
                // example, ColorCode 3 becomes index 2, which is magenta.
                colorCode = jObj.getInt("ColorCode") - 1;
                // Date is required and converted by JsonDateUtils.parseJsonDate. A missing key
                // throws and fails the whole batch.
                timeStamp = JsonDateUtils.parseJsonDate(jObj.getString("Date"));
                // Same shift as ColorCode, so ShapeCode 1 becomes index 0, the zig-zag pattern.
                shapeCode = jObj.getInt("ShapeCode") - 1;

                contentValues.put("FPAnimations_ColorCode", colorCode);
                contentValues.put("FPAnimations_ShapeCode", shapeCode);
                contentValues.put("FPAnimations_Date", timeStamp);

                db.insertRow("FPAnimations", contentValues);
            }

            db.markTransactionSuccessful();
            db.endTransaction();

            return 0;
        } catch (Exception e) {
            // Ends the transaction without markTransactionSuccessful, then reports the failure as
            // a ParserException with code 2.
            db.endTransaction();
            VmtLog.log(e.toString());

            bundle.putSerializable("exception", new ParserException(e.getMessage()));
            return 2;
        }
    }

    /**
     * Both overrides only call the superclass, so its error filling and response parsing apply
     * unchanged.
     */
    @Override
    public int fillErrors(Bundle bundle, BaseResponse response) {
        return super.fillErrors(bundle, response);
    }

    @Override
    protected BaseResponse parseResponse(JSONObject jsonRoot) throws JSONException {
        return super.parseResponse(jsonRoot);
    }

}
