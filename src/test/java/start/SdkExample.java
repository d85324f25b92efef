package start;

import android.content.Context;

import com.lantadex.dtmodule.DTContextResolver;
import com.lantadex.dtmodule.atac.DTAtacProviderHandler;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import modules.ticketManagerModule.TicketData.PurchasedTicket;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdk.APIProvider;
import sdk.SdkHost;

/**
 * The ticketing SDK's start: dt-lib's part, which nothing in the app does. It starts the local
 * server, creates DTAtacProviderHandler and calls it on a worker thread, as dt-lib does, printing
 * each call's result and what it returned.
 *
 *     mvn -B -q test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false -Dexample.email=... -Dexample.password=...
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    private SdkHost host;
    private final DTAtacProviderHandler atac = new DTAtacProviderHandler();

    @Test
    public void run() throws Exception {
        host = new SdkHost();
        Method setContext = DTContextResolver.class.getDeclaredMethod("setContext", Context.class);
        setContext.setAccessible(true);
        setContext.invoke(null, host.app);
        try {
            atac.setCredentials(System.getProperty("example.email", "sofia@example.org"), System.getProperty("example.password", "secret"));
            call("checkSDK", () -> { atac.checkSDK(); return null; });
            call("registerUser", () -> { atac.registerUser(); return null; });
            if (!atac.resultSuccess) call("loginUser", () -> { atac.loginUser(); return null; });
            if (!atac.resultSuccess) return;
            // the user's part: a ticket bought on the web shop's page the SDK gives, as in a browser
            String token = new JSONObject(host.open(APIProvider.getPurchaseURL(APIProvider.Language.ITA))).getString("TicketToken");
            System.out.println("bought on the web shop: ticket token " + token);
            call("synchronizeTickets", () -> { atac.synchronizeTickets(); return null; });
            call("getTicket", () -> atac.getTicket(token));
            call("activateTicket", () -> { atac.activateTicket(token); return null; });
            call("updateQRCode", () -> atac.updateQRCode(token, "BUS"));
            call("logout", () -> { atac.logout(); return null; });
        } finally {
            host.close();
        }
    }

    /** Runs the call on a worker thread while the host runs the main looper, then prints its result. */
    private void call(String name, Callable<Object> call) throws Exception {
        Object[] returned = new Object[1];
        host.runWhile(new Thread(() -> {
            try {
                returned[0] = call.call();
            } catch (Exception e) {
                returned[0] = e;
            }
        }));
        host.settle();
        Object value = returned[0];
        if (value instanceof PurchasedTicket) {
            PurchasedTicket ticket = (PurchasedTicket) value;
            value = "ticket " + ticket.getTicketId() + " " + ticket.getTicketTypeName() + " " + ticket.getTicketState();
        }
        System.out.println(name + ": resultSuccess=" + atac.resultSuccess + " resultCode=" + atac.resultCode
                + " resultMessage=\"" + atac.resultMessage + "\"" + (value != null ? "\n  returned: " + value : ""));
    }
}
