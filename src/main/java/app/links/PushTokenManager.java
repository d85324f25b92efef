/*
 * Fetches the Firebase Cloud Messaging registration token and stores it in the shared module
 * object. requestToken skips the fetch when a token is already stored, and the completion callback
 * keeps only a successful, non-empty result.
 */
package app.links;

import android.app.Activity;

import com.lantadex.dtmodule.DropTicket;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class PushTokenManager {
    private static PushTokenManager instance;

    public static synchronized PushTokenManager getInstance() {
        if (instance == null) {
            instance = new PushTokenManager();
        }
        return instance;
    }

    private static void handleTokenResult(Task<String> task) {
        // The && check skips getResult() when the task failed. A failed or empty result leaves the
        // stored token null, so a later requestToken call fetches again.
        if (task.isSuccessful() && !task.getResult().isEmpty()) {
            String deviceToken = task.getResult();
            DropTicket.getInstance().setDeviceToken(deviceToken);
        }
    }

    public void requestToken(Activity mainActivity) {
        if (DropTicket.getInstance().getDeviceToken() == null) {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> handleTokenResult(task));
        }
    }
}
