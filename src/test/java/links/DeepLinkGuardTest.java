/*
 * Checks DeepLinkGuard.check against the link an activity is started with. No link, the app's own
 * schemes and its own host pass and leave the activity open. Other schemes or hosts make check
 * return false and finish the activity, and StoreActivity itself finishes when a foreign link
 * starts it.
 */
package links;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lantadex.dropticket.store.StoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkGuardTest {

    private static Activity startedBy(String link) {
        // A null link gives an intent with no data, which check accepts.
        Intent intent = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
        return Robolectric.buildActivity(Activity.class, intent).create().get();
    }

    @Test
    public void letsTheAppsOwnLinksThrough() {
        for (String link : new String[]{null, "dpt://wallet", "dropticket-stage://auth?x=1", "https://links.localhost/t/1"}) {
            Activity activity = startedBy(link);
            assertTrue(link, DeepLinkGuard.check(activity));
            assertFalse(link, activity.isFinishing());
        }
    }

    @Test
    public void theMainScreenClosesWhenAForeignLinkStartsIt() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("evil://wallet"));
        assertTrue(Robolectric.buildActivity(StoreActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void closesTheScreenForForeignLinks() {
        for (String link : new String[]{"evil://wallet", "https://evil.example/t/1", "file:///sdcard/x"}) {
            Activity activity = startedBy(link);
            assertFalse(link, DeepLinkGuard.check(activity));
            assertTrue(link, activity.isFinishing());
        }
    }
}
