/*
 * Exception for an account that cannot be used until a given time in epoch milliseconds. It keeps
 * that time and puts it in the message, formatted by DateUtils.format2 as year/month/day
 * hour:minute:second.
 */
package exceptions;

import support.DateUtils;

import java.util.Date;

public class AccountDeferredException extends SerializableException
{
    private long deferUntilMillis;

    public AccountDeferredException(long deferUntilMillis)
    {
        super("User account is temporarily deferred due to transferring to new device. Account cannot be used until "+ DateUtils.format2(new Date(deferUntilMillis), "yyyy/MM/dd HH:mm:ss") );
        this.deferUntilMillis = deferUntilMillis;
    }

    public long getDeferUntilMillis()
    {
        return deferUntilMillis;
    }
}
