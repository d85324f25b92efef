/*
 * Starts a block that returns at once without suspending, and checks that its value, built from
 * the receiver "x", reaches the completion's resumeWith.
 */
package app.coroutines;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;

public class CoroutineUtilsTest {
    @Test
    public void startsTheBlockWithItsReceiverAndResumesTheCompletion() {
        Object[] result = new Object[1];
        Continuation<Object> completion = new Continuation<Object>() {
            @Override public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
            @Override public void resumeWith(Object value) { result[0] = value; }
        };
        Function2<Object, Continuation<? super Object>, Object> block = (receiver, continuation) -> "done " + receiver;

        // The last argument is passed as null, and the completion is resumed before this call
        // returns, so the result can be read straight after it.
        CoroutineUtils.startCoroutineWith(block, "x", completion, null);

        assertEquals("done x", result[0]);
    }
}
