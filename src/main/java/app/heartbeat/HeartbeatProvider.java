package app.heartbeat;

/**
 * Registered by each SDK that reports heartbeats; HeartbeatInfoImpl receives the set of them.
 */
public interface HeartbeatProvider {
}
