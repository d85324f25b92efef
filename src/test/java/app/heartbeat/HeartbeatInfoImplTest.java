/*
 * Checks that HeartbeatInfoImpl reports a heartbeat for a tag the first time it is asked and NONE
 * the second time, while another tag is still due.
 */
package app.heartbeat;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatInfoImplTest {
    @Test
    public void eachHeartbeatIsDueOncePerDay() {
        // Runnable::run runs each task on the calling thread, so every getStatus call sees what
        // the previous one stored.
        HeartbeatInfoImpl info = new HeartbeatInfoImpl(() -> HeartbeatStorage.getInstance(RuntimeEnvironment.getApplication()),
                Collections.emptySet(), Runnable::run);
        assertEquals(HeartbeatInfo.HeartbeatStatus.COMBINED, info.getStatus("fire-iid"));
        assertEquals(HeartbeatInfo.HeartbeatStatus.NONE, info.getStatus("fire-iid"));
        assertEquals(HeartbeatInfo.HeartbeatStatus.SDK, info.getStatus("fire-fcm"));
    }
}
