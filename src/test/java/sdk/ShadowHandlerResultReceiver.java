package sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Delivers a result on the receiver's handler, as Android does. Robolectric's own shadow calls
 * onReceiveResult on the sending thread, so the SDK's reply handling ran on the download thread,
 * racing the test and outliving it into the next one.
 */
@Implements(ResultReceiver.class)
public class ShadowHandlerResultReceiver {

    @RealObject
    private ResultReceiver receiver;

    @Implementation
    protected void send(int resultCode, Bundle resultData) {
        Handler handler = ReflectionHelpers.getField(receiver, "mHandler");
        Runnable deliver = () -> ReflectionHelpers.callInstanceMethod(receiver, "onReceiveResult",
                ClassParameter.from(int.class, resultCode), ClassParameter.from(Bundle.class, resultData));
        if (handler == null)
            deliver.run();
        else
            handler.post(deliver);
    }
}
