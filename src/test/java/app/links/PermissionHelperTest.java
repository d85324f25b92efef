/*
 * Drives PermissionHelper against a set-up Robolectric activity, with a fake launcher that records
 * what it would ask the system for instead of showing a dialog. A permission that is already
 * granted is reported at once and never launched. One never asked for is launched and reported as
 * requesting, and one asked for but still not granted is then reported denied with no new request.
 * In a group, one granted location permission is enough.
 */
package app.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.core.app.ActivityOptionsCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    /**
     * Keeps the last input passed to launch; the other members do nothing or return null because
     * these tests do not call them.
     */
    static class Launcher<I> extends ActivityResultLauncher<I> {
        I launched;

        @Override public void launch(I input, ActivityOptionsCompat options) { launched = input; }
        @Override public void unregister() { }
        @Override public ActivityResultContract<I, ?> getContract() { return null; }
    }

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Collects each status the callback reports, in order, so results.get(1) is the report of the
     * second call.
     */
    private final List<PermissionHelper.PermissionResult.Status> results = new ArrayList<>();

    @Test
    public void grantedPermissionIsReportedWithoutAsking() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Launcher<String> launcher = new Launcher<>();
        PermissionHelper.requestPermission(activity, launcher, Manifest.permission.CAMERA, results::add);
        assertEquals(PermissionHelper.PermissionResult.Status.PERMISSION_GRANT, results.get(0));
        assertNull(launcher.launched);
    }

    @Test
    public void firstRequestAsksThenARefusalForGoodIsDenied() {
        Launcher<String> launcher = new Launcher<>();
        PermissionHelper.requestPermission(activity, launcher, Manifest.permission.CAMERA, results::add);
        assertEquals(Manifest.permission.CAMERA, launcher.launched);
        assertEquals(PermissionHelper.PermissionResult.Status.PERMISSION_REQUESTING, results.get(0));

        // Asked once, refused, and the system no longer shows a rationale: only the settings can grant.
        launcher.launched = null;
        PermissionHelper.requestPermission(activity, launcher, Manifest.permission.CAMERA, results::add);
        assertEquals(PermissionHelper.PermissionResult.Status.PERMISSION_DENIED, results.get(1));
        assertNull(launcher.launched);
    }

    @Test
    public void eitherLocationPermissionCountsAsAGrant() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        List<PermissionHelper.Listener.Status> statuses = new ArrayList<>();
        Launcher<String[]> launcher = new Launcher<>();
        // Only coarse location is granted, yet the whole group is reported as PERMISSION_GRANT,
        // through the Listener status type rather than PermissionResult.
        PermissionHelper.requestPermissions(activity, launcher,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, statuses::add);
        assertEquals(PermissionHelper.Listener.Status.PERMISSION_GRANT, statuses.get(0));
        assertNull(launcher.launched);
    }
}
