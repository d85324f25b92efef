package sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;

import app.support.SdkPreferences;
import app.support.TicketDatabase;
import core.communication.DownloadService;
import mts.LocalMtsServer;

import java.lang.reflect.Field;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for SDK tests: the local server, the download services the SDK starts (Robolectric
 * records them without running them) and the main looper, which delivers the replies.
 */
public class SdkHost {

    public static final String RESELLER = "YOUR_RESELLER_ID", KEY = "YOUR_CONNECTION_KEY";

    public final Application app = RuntimeEnvironment.getApplication();
    public final LocalMtsServer server;
    public final List<Message> messages = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(Message.obtain(msg));
        }
    };
    private ServiceController<DownloadService> service;
    private int consumed;

    public SdkHost() throws Exception {
        forget();
        server = LocalMtsServer.start(app);
    }

    public void close() throws Exception {
        stopService();
        server.stop();
        forget();
    }

    /** Ends the download thread, after the request it runs, so that nothing of it meets later statics. */
    private void stopService() throws InterruptedException {
        if (service == null)
            return;
        Looper worker = ReflectionHelpers.getField(service.get(), "mServiceLooper");
        service.destroy();
        worker.getThread().join(20000);
        service = null;
    }

    /** Runs the started services and the main looper until the next final reply (what 0) to reqId. */
    public APIResponse await(int reqId) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            pump();
            for (int i = consumed; i < messages.size(); i++) {
                APIResponse response = (APIResponse) messages.get(i).obj;
                if (messages.get(i).what == 0 && response.getRequestID() == reqId) {
                    consumed = i + 1;
                    return response;
                }
            }
            Thread.sleep(5);
        }
        throw new AssertionError("no reply to request " + reqId + "; got " + messages.size() + " messages");
    }

    /** Keeps the host running while another thread waits on the SDK. */
    public void runWhile(Thread thread) throws InterruptedException {
        thread.start();
        long end = System.currentTimeMillis() + 60000;
        while (thread.isAlive() && System.currentTimeMillis() < end) {
            pump();
            Thread.sleep(5);
        }
    }

    /** Runs the host for a while, for replies that come after the one awaited. */
    public void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            pump();
            Thread.sleep(10);
        }
    }

    public void pump() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null)
                service = Robolectric.buildService(DownloadService.class, intent).create();
            service.withIntent(intent).startCommand(0, 0);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The QR payload's fields by id; the signature (255) must verify with the server's public key. */
    public Map<Integer, byte[]> verifiedFields(String qr) throws Exception {
        byte[] data = Base64.decode(qr, Base64.NO_WRAP);
        Map<Integer, byte[]> fields = new HashMap<>();
        int i = 0;
        while (i < data.length) {
            int id = data[i] & 0xff, size = data[i + 1] & 0xff;
            if (id == 255) {
                Signature signature = Signature.getInstance("SHA1withRSA");
                signature.initVerify(server.getClientPublicKey());
                signature.update(data, 0, i);
                org.junit.Assert.assertTrue(signature.verify(Arrays.copyOfRange(data, i + 2, i + 2 + size)));
            }
            fields.put(id, Arrays.copyOfRange(data, i + 2, i + 2 + size));
            i += 2 + size;
        }
        org.junit.Assert.assertTrue(fields.containsKey(255));
        return fields;
    }

    /** Opens a page of the local web shop, as the browser the app hands the address to. */
    public String open(String url) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        try (java.io.InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    /** The same app on another device: a fresh install with another device id. */
    public void moveToDevice(String androidId) throws Exception {
        stopService();
        forget();
        app.getSharedPreferences(prefsName("primaryPrefsName"), 0).edit().clear().commit();
        app.getSharedPreferences(prefsName("secondaryPrefsName"), 0).edit().clear().commit();
        for (String db : app.databaseList())
            app.deleteDatabase(db);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }

    private static String prefsName(String field) throws Exception {
        return (String) field(SdkPreferences.class, field).get(null);
    }

    /** The SDK keeps its context, preferences and database in statics: forget them between apps. */
    private static void forget() throws Exception {
        APIProvider.close();
        field(SdkPreferences.class, "instance").set(null, null);
        TicketDatabase db = (TicketDatabase) field(TicketDatabase.class, "instance").get(null);
        if (db != null)
            db.close();
        field(TicketDatabase.class, "instance").set(null, null);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
