/*
 * Splits log messages into chunks of at most 4055 characters, but only while a static debug flag
 * is on, and the flag starts off. The *AndStore variants can also send the message to the
 * diagnostics log.
 */
package support;

import android.content.Context;

public abstract class VmtLog {

    /**
     * A single static flag shared by every caller of this class, and setDebug changes it for all
     * of them.
     */
    private static boolean enabled = false;
    private static int chunkSize = 4055;

    public static void log (String a) {
        writeChunks("VMTLibrary", a);
    }

    public static void logAndStore (String a, Boolean doStore, Context context) {
        writeChunks("VMTLibrary", a);
        // Storing depends only on doStore and a non-null context, not on the debug flag.
        if ( doStore && context != null) {
            DiagnosticsReporter.storeDiagnostics(a, context);
        }
    }

    public static void writeChunks(String tag, String message) {
        String restLog = message;
        if ( enabled ) {
            // The do-while turns an empty message into one empty chunk. A 9000-character message
            // yields chunks of 4055, 4055 and 890.
            do {
                String nextChunk = restLog.substring(0, restLog.length() <= chunkSize ? restLog.length() : chunkSize);
                restLog = restLog.substring(restLog.length() <= chunkSize ? restLog.length() : chunkSize, restLog.length());
            } while (restLog.length() > 0);
        }
    }

    public static void setDebug(boolean enable) {
        enabled = enable;
    }

    public static void debug(String a) {
        debugChunks("VMTLibrary", a);
    }

    public static void debugAndStore(String a, Boolean store, Context context) {
        debug(a);
        // As with logAndStore, storing ignores the debug flag.
        if ( store && context != null ) {
            DiagnosticsReporter.storeDiagnostics(a, context);
        }
    }

    public static void debugChunks(String tag, String message) {
        String restLog = message;
        if ( enabled ) {
            do {
                String nextChunk = restLog.substring(0, restLog.length() <= chunkSize ? restLog.length() : chunkSize);
                restLog = restLog.substring(restLog.length() <= chunkSize ? restLog.length() : chunkSize, restLog.length());
            } while (restLog.length() > 0);
        }
    }
}
