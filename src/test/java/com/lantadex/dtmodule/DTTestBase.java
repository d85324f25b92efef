package com.lantadex.dtmodule;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts a DropTicket session on the dt-lib stand-in for each test, runs background work on the
 * main looper and records what listeners hear.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DTTestBase {

    protected DropTicket dt;
    private final Map<String, List<Object[]>> heard = new HashMap<>();

    @Before
    public void startSession() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        dt = DropTicket.getInstance();
        dt.startSession(RuntimeEnvironment.getApplication(), "key", "secret");
        idle();
    }

    @After
    public void dropSingletons() throws ReflectiveOperationException {
        for (Class<?> type : new Class<?>[] {DropTicket.class, DropTicketInspector.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A listener of the given interface that records every call. */
    protected <T> T listener(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getName();
            }
            heard.computeIfAbsent(method.getName(), k -> new ArrayList<>()).add(args);
            return null;
        }));
    }

    /** The arguments of the last call of that callback (after running pending work). */
    protected Object[] last(String callback) {
        idle();
        List<Object[]> calls = heard.get(callback);
        if (calls == null) {
            throw new AssertionError("no " + callback);
        }
        return calls.get(calls.size() - 1);
    }

    protected List<Object[]> all(String callback) {
        idle();
        return heard.getOrDefault(callback, new ArrayList<>());
    }

    /** Logs in through the login link, as the profile screen does. */
    protected DTUserDataView login() {
        dt.registerAuthorizationListener(listener(DropTicket.AuthorizationListener.class));
        dt.createAuthorization();
        List<?> links = (List<?>) last("onCreateAuthorization")[1];
        dt.createUserSession(Uri.parse(((DTStringDataView) links.get(0)).getValue()).getQueryParameter("code"));
        return (DTUserDataView) last("onCreateSessionForUser")[1];
    }

    /** Imports a ticket code into the wallet, as the wallet's import does. */
    protected DTTicketDataView importCode(String code) {
        dt.registerPassbookListener(passbook);
        dt.importTicket(code, "source");
        return (DTTicketDataView) last("onImportTicketBundle")[1];
    }

    protected final DropTicket.PassbookListener passbook = listener(DropTicket.PassbookListener.class);

    /** The code of the last error onUpdateTicketBundle heard: an action's error comes before the refresh that follows it. */
    protected int lastError() {
        List<Object[]> calls = all("onUpdateTicketBundle");
        int i = calls.size() - 1;
        while (i > 0 && code(calls.get(i)[0]) == DTErrorDataView.OK) i--;
        return code(calls.get(i)[0]);
    }

    protected static int code(Object error) {
        return ((DTErrorDataView) error).getCode();
    }
}
