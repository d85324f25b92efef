/*
 * Loads the newest animation entry dated before the current server time and builds a
 * ValroZoAnimation from its colour code, shape code and date.
 */
package app.valrozo;

import app.support.TicketDatabase;

import android.database.Cursor;

import support.VmtLog;
import app.servertime.ServerTimeUtils;

import exceptions.NoValroZoAnimationsException;

import modules.valroZoManagerModule.ValroZoAnimData.ValroZoAnimation;

public abstract class ValroZoAnimationLoader
{
    /**
     * Reads the last row of FPAnimations whose date lies before the current server time. An empty
     * result and any error are both reported as NoValroZoAnimationsException.
     */
    public static ValroZoAnimation loadLatestAnimation(TicketDatabase database) throws NoValroZoAnimationsException {
        try {
            VmtLog.debug("animation: date " + Long.toString(ServerTimeUtils.getServerTimeMillis(0)));
            Cursor cursor = database.queryFiltered("FPAnimations", new String[] { "FPAnimations_Date" }, new String[] { Long.toString(ServerTimeUtils.getServerTimeMillis(0)) }, new String[] { " < ?" });
            // moveToLast returns false on an empty cursor, which is how a missing row is detected.
            if (cursor == null || !cursor.moveToLast()) {
                cursor.close();
                throw new NoValroZoAnimationsException();
            }
            // getColumnIndex returns -1 for a missing column. Reading that index fails, and the
            // catch below reports it as NoValroZoAnimationsException.
            final int colorCode = cursor.getInt(cursor.getColumnIndex("FPAnimations_ColorCode"));
            final int shapeCode = cursor.getInt(cursor.getColumnIndex("FPAnimations_ShapeCode"));
            final long date = cursor.getLong(cursor.getColumnIndex("FPAnimations_Date"));
            final ValroZoAnimation valroZoAnimation = new ValroZoAnimation(colorCode, shapeCode, date);
            // The values are copied out before the cursor is closed, so the returned object does
            // not depend on it.
            cursor.close();
            return valroZoAnimation;
        }
        catch (Exception ex) {
            throw new NoValroZoAnimationsException();
        }
    }
}
