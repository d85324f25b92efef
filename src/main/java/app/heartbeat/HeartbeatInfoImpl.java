/*
 * Works out whether an SDK-specific heartbeat, a global heartbeat, both or neither is due, by
 * asking a HeartbeatStorage at the current time. The class is registered as a Firebase component
 * that needs a Context and the set of HeartbeatProvider instances. The storage is wrapped in Lazy,
 * so HeartbeatStorage.getInstance runs only on the first getStatus call.
 */
package app.heartbeat;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;
import com.google.firebase.components.Lazy;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.google.firebase.inject.Provider;

public class HeartbeatInfoImpl implements HeartbeatInfo {
    private Provider<HeartbeatStorage> heartbeatStore;
    private final Set sdkIds;
    private final Executor executor;
    private static final ThreadFactory THREAD_FACTORY = r -> newHeartbeatThread(r);

    private static Thread newHeartbeatThread(Runnable runnable) {
        return new Thread(runnable, "heartbeat-information-executor");
    }

    /**
     * Package-private constructor that lets the store, SDK ids and executor be passed in directly.
     */
    HeartbeatInfoImpl(Provider<HeartbeatStorage> heartbeatStore, final Set sdkIds, Executor executor) {
        this.heartbeatStore = heartbeatStore;
        this.sdkIds = sdkIds;
        this.executor = executor;
    }

    private HeartbeatInfoImpl(final Context context, final Set sdkIds) {
        // The executor has no core threads and at most one thread, which ends after 30 idle
        // seconds. Tasks beyond the first wait in an unbounded queue.
        this(new Lazy<>(() -> createStore(context)), sdkIds, new ThreadPoolExecutor(
                        /* corePoolSize= */ 0,
                        /* maximumPoolSize= */ 1,
                        /* keepAliveTime= */ 30,
                        TimeUnit.SECONDS,
                        new LinkedBlockingQueue<>(),
                        THREAD_FACTORY));
    }

    @Override
    public HeartbeatInfo.HeartbeatStatus getStatus(String str) {
        // Both checks use one timestamp, so they are judged at the same moment.
        long currentTimeMillis = System.currentTimeMillis();
        // The SDK check decides the branch, and the global check runs in either case. If both are
        // due, the result is COMBINED (3). If only the global heartbeat is due, the result is
        // GLOBAL (2).
        if (this.heartbeatStore.get().shouldSendSdkHeartBeat(str, currentTimeMillis)) {
            if (this.heartbeatStore.get().shouldSendGlobalHeartBeat(currentTimeMillis)) {
                return HeartbeatInfo.HeartbeatStatus.COMBINED;
            }
            return HeartbeatInfo.HeartbeatStatus.SDK;
        } else if (this.heartbeatStore.get().shouldSendGlobalHeartBeat(currentTimeMillis)) {
            return HeartbeatInfo.HeartbeatStatus.GLOBAL;
        } else {
            return HeartbeatInfo.HeartbeatStatus.NONE;
        }
    }

    public static Component component() {
        // Builds the component from the Context and every registered HeartbeatProvider, through
        // create.
        return Component.builder(HeartbeatInfo.class).add(Dependency.required(Context.class)).add(Dependency.setOf(HeartbeatProvider.class)).factory((container) -> create(container)).build();
    }

    private static HeartbeatInfo create(ComponentContainer componentContainer) {
        return new HeartbeatInfoImpl(componentContainer.get(Context.class), componentContainer.setOf(HeartbeatProvider.class));
    }

    private static HeartbeatStorage createStore(Context context) {
        return HeartbeatStorage.getInstance(context);
    }
}
