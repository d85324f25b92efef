package app.links;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lantadex.dropticket.shared.DTApplication;

import app.core.UiUtils;
import app.res.StringResources;

/**
 * Runtime permissions. A request reports at once: GRANT when the permission is already held,
 * DENIED when it was asked before and the system will not show its dialog again (the user must
 * go to the app settings), otherwise the launcher is started and REQUESTING is reported; the
 * launcher's own callback then brings the user's answer.
 */
public class PermissionHelper {

    public interface PermissionResult {
        enum Status { PERMISSION_GRANT, PERMISSION_DENIED, PERMISSION_REQUESTING }

        void onResult(Status status);
    }

    /** For requests whose launcher callback handles every answer: no REQUESTING report. */
    public interface Listener {
        enum Status { PERMISSION_GRANT, PERMISSION_DENIED }

        void onResult(Status status);
    }

    private static final String PREFERENCES = "DT_PERMISSIONS";
    private static final String KEY_ASKED = "asked_";
    private static final String KEY_BACKGROUND_PROMPTED = "background_location_prompted";

    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static boolean checkPermission(Context context, String permission) {
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermission(Context context, String permission) {
        return checkPermission(context, permission);
    }

    /** True only when every permission is held. */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (!checkPermission(context, permission)) return false;
        }
        return true;
    }

    /** Coarse or fine location is enough. */
    public static boolean hasLocationPermission(Context context) {
        return checkPermission(context, LOCATION[0]) || checkPermission(context, LOCATION[1]);
    }

    /** True once the background location prompt has been shown. */
    public static boolean hasBackgroundLocation(Context context) {
        return context != null && preferences(context).getBoolean(KEY_BACKGROUND_PROMPTED, false);
    }

    public static void markBackgroundLocationPrompted() {
        preferences(DTApplication.getAppContext()).edit().putBoolean(KEY_BACKGROUND_PROMPTED, true).apply();
    }

    /** Asked before and the system would no longer show its dialog: only the settings can grant. */
    static boolean isPermanentlyDenied(Activity activity, String permission) {
        return preferences(activity).getBoolean(KEY_ASKED + permission, false)
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    private static void markAsked(Context context, String... permissions) {
        SharedPreferences.Editor editor = preferences(context).edit();
        for (String permission : permissions) {
            editor.putBoolean(KEY_ASKED + permission, true);
        }
        editor.apply();
    }

    public static void requestPermission(Activity activity, ActivityResultLauncher<String> launcher, String permission, PermissionResult callback) {
        if (checkPermission(activity, permission)) {
            callback.onResult(PermissionResult.Status.PERMISSION_GRANT);
        } else if (isPermanentlyDenied(activity, permission)) {
            callback.onResult(PermissionResult.Status.PERMISSION_DENIED);
        } else {
            markAsked(activity, permission);
            launcher.launch(permission);
            callback.onResult(PermissionResult.Status.PERMISSION_REQUESTING);
        }
    }

    /** Any one of the permissions held counts as a grant; all refused for good as a denial. */
    public static void requestPermissions(Activity activity, ActivityResultLauncher<String[]> launcher, String[] permissions, Listener callback) {
        boolean anyGranted = false;
        boolean allDenied = true;
        for (String permission : permissions) {
            anyGranted |= checkPermission(activity, permission);
            allDenied &= isPermanentlyDenied(activity, permission);
        }
        if (anyGranted) {
            callback.onResult(Listener.Status.PERMISSION_GRANT);
        } else if (allDenied) {
            callback.onResult(Listener.Status.PERMISSION_DENIED);
        } else {
            markAsked(activity, permissions);
            launcher.launch(permissions);
        }
    }

    public static void requestLocationPermissions(ActivityResultLauncher<String[]> launcher, PermissionResult callback) {
        Context context = DTApplication.getAppContext();
        if (hasLocationPermission(context)) {
            callback.onResult(PermissionResult.Status.PERMISSION_GRANT);
        } else {
            markAsked(context, LOCATION);
            launcher.launch(LOCATION);
            callback.onResult(PermissionResult.Status.PERMISSION_REQUESTING);
        }
    }

    /** Background location exists from Q; before it, foreground location covers it. */
    public static void requestBackgroundLocation(ActivityResultLauncher<String> launcher, PermissionResult callback) {
        Context context = DTApplication.getAppContext();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || checkPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            callback.onResult(PermissionResult.Status.PERMISSION_GRANT);
        } else {
            markAsked(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            launcher.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            callback.onResult(PermissionResult.Status.PERMISSION_REQUESTING);
        }
    }

    /** The permission asked after location: notifications, which need asking from Tiramisu. */
    public static void requestFollowUpPermission(Activity activity, ActivityResultLauncher<String> launcher, PermissionResult callback) {
        if (activity == null) return;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            callback.onResult(PermissionResult.Status.PERMISSION_GRANT);
            return;
        }
        requestPermission(activity, launcher, Manifest.permission.POST_NOTIFICATIONS, callback);
    }

    /**
     * The notification permission was refused: while the system still explains it, the reason is
     * shown and the request made again; otherwise the denial stands.
     */
    public static void handleFollowUpPermissionDenied(Activity activity, ActivityResultLauncher<String> launcher, PermissionResult callback) {
        if (activity == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS)) {
            UiUtils.showConfirmDialog(activity, StringResources.Permission_Title, StringResources.Permission_Notification_Explanation,
                    StringResources.Utils_Ok, StringResources.Utils_Cancel,
                    (dialog, which) -> launcher.launch(Manifest.permission.POST_NOTIFICATIONS),
                    (dialog, which) -> callback.onResult(PermissionResult.Status.PERMISSION_DENIED));
        } else {
            callback.onResult(PermissionResult.Status.PERMISSION_DENIED);
        }
    }
}
