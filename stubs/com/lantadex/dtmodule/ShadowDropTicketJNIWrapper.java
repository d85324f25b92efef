package com.lantadex.dtmodule;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Stand-in for the native library dt-lib and the ticketing server behind it: a Robolectric shadow
 * of DropTicketJNIWrapper (registered in robolectric.properties). The constructor loads no
 * library; the three natives hand their work to DTLibEngine, which keeps its data in a file under
 * the database path that the session passes in.
 */
@Implements(value = DropTicketJNIWrapper.class, isInAndroidSdk = false)
public class ShadowDropTicketJNIWrapper {

    private static final DTLibEngine engine = new DTLibEngine();

    @RealObject
    private DropTicketJNIWrapper realWrapper;

    @Implementation
    protected void __constructor__(DropTicketJNIWrapper.DropTicketType type) {
        // the real constructor's type rule, without System.loadLibrary
        try {
            Field field = DropTicketJNIWrapper.class.getDeclaredField("type");
            field.setAccessible(true);
            field.set(realWrapper, type != null ? type : DropTicketJNIWrapper.DropTicketType.USER);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected static void initializeUser(String apiKey, String apiSecret, String baseUrl, String dbPath) {
        engine.open(dbPath);
    }

    @Implementation
    protected static void initializeInspector(String baseUrl, String dbPath) {
        engine.open(dbPath);
    }

    @Implementation
    protected static DTMessageResult processMessage(String command, Map<String, String> params) {
        return engine.process(command, params);
    }

    /** The user signing in on the sign-in page at that address: the app link the page then opens. */
    public static String signIn(String signInUrl) throws org.json.JSONException {
        return engine.signIn(signInUrl);
    }

    /** The payment provider confirming a transaction: the only way one becomes paid. */
    public static void markPaid(String transaction) {
        engine.markPaid(transaction);
    }
}
