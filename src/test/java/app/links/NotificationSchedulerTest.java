/*
 * Schedules and cancels ticket notifications through the NotificationScheduler singleton and
 * inspects Robolectric's shadow NotificationManager and AlarmManager. A notification whose
 * creation time in seconds has already passed is posted at once, tagged with the ticket identifier
 * and keyed by the hash code of the notification identifier. A later one only sets an alarm at
 * that time in milliseconds, and a cancel removes whichever of the two exists.
 */
package app.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.lantadex.dtmodule.DTNotificationDataView;
import com.lantadex.dtmodule.DTTicketDataView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationSchedulerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * creationSeconds is in Unix seconds, the unit the scheduler compares with the current time.
     */
    private static DTNotificationDataView notification(long creationSeconds) {
        DTNotificationDataView n = new DTNotificationDataView();
        n.setIdentifier("expiry");
        n.setType(DTNotificationDataView.DT_NOTIFICATION_REMINDER);
        n.setInfo("Your ticket expires in 10 minutes");
        n.setCreationTime(creationSeconds);
        return n;
    }

    private static DTTicketDataView ticket() {
        DTTicketDataView t = new DTTicketDataView();
        t.setIdentifier("T1");
        t.setName("Bus 90 minutes");
        return t;
    }

    @Test
    public void aDueNotificationIsPostedAndACancelRemovesIt() {
        // One second in the past makes the notification due now, so it is posted rather than set
        // as an alarm.
        NotificationScheduler.getInstance().scheduleNotification(null, notification(System.currentTimeMillis() / 1000 - 1), ticket());
        Notification posted = shadowOf(manager).getNotification("T1", "expiry".hashCode());
        assertNotNull(posted);
        assertEquals("Your ticket expires in 10 minutes", shadowOf(posted).getContentText().toString());

        // The cancel passes creation time 0, so finding the posted notification depends only on
        // the identifiers.
        NotificationScheduler.getInstance().cancelNotification(notification(0), ticket());
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void aLaterNotificationWaitsForItsAlarm() {
        long at = System.currentTimeMillis() / 1000 + 3600;
        NotificationScheduler.getInstance().scheduleNotification(null, notification(at), ticket());
        assertEquals(0, shadowOf(manager).size());
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm time is the creation time times 1000: a creation time of 5000 s fires at
        // 5,000,000 ms.
        assertEquals(at * 1000, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);

        NotificationScheduler.getInstance().cancelNotification(notification(at), ticket());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }
}
