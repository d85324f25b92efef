/*
 * Starts coroutines by resuming them with Unit through their context's interceptor, cancellably.
 * Both starters run intercept then resumeCancellableWith inside a try block. Any throwable raised
 * while starting is passed to the completion as a failed Result and then rethrown unchecked, so
 * the caller still sees it.
 */
package app.coroutines;

import kotlin.coroutines.Continuation;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;

public abstract class CoroutineUtils {
    /** Hands the failure to the completion, then rethrows it unchecked. */
    private static final void resumeWithError(Continuation completion, Throwable e) {
        Result.Companion companion = Result.Companion;
        // Wraps e in a failed Result so the completion sees the error before the rethrow unwinds
        // the caller.
        completion.resumeWith(ResultKt.createFailure(e));
        throw sneakyThrow(e);
    }

    public static final void startIntercepted(Continuation $this$startIntercepted, Continuation completion) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted($this$startIntercepted);
            Result.Companion companion = Result.Companion;
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, null);
        } catch (Throwable e) {
            resumeWithError(completion, e);
        }

    }

    public static final void startCoroutineWith(Function2 startCoroutineWith, Object receiver, Continuation completion, Function1 onCancellation) {
        try {
            // Creates the coroutine from block, receiver and completion without interception, then
            // wraps it with the interceptor before the first resume.
            Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(startCoroutineWith, receiver, completion));
            Result.Companion companion = Result.Companion;
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, onCancellation);
        } catch (Throwable e) {
            resumeWithError(completion, e);
        }

    }

    /** Default-argument form: bit 4 of the mask leaves onCancellation unset. */
    public static void startCoroutineWith$default(Function2 block, Object receiver, Continuation completion, Function1 onCancellation, int mask, Object unused) {
        // Example: mask 4 or 6 has bit 4 set, so a passed onCancellation becomes null; mask 0
        // keeps it.
        if ((mask & 4) != 0) {
            onCancellation = null;
        }

        startCoroutineWith(block, receiver, completion, onCancellation);
    }

    /** Rethrows any throwable without declaring it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
