package app.heartbeat;

public interface HeartbeatInfo {
    /**
     * The presence, or absence, of a heartbeat for reporting.
     */
    enum HeartbeatStatus {
        /** Absence of the heartbeat. */
        NONE(0),
        /** Presence of the heartbeat for a specific SDK ID. */
        SDK(1),
        /** Presence of the heartbeat for the global tag only. */
        GLOBAL(2),
        /** Presence of the heartbeat for the global tag and a specific SDK ID. */
        COMBINED(3);

        /**
         * The values act as bits: COMBINED (3) is SDK (1) plus GLOBAL (2), and NONE is 0.
         */
        private final int value;

        HeartbeatStatus(int i) {
            this.value = i;
        }

        public int getValue() {
            return value;
        }
    }

    HeartbeatStatus getStatus(String str);

}
