/*
 * Thin bridge to the native dt-lib library: static native methods do the work, and an instance
 * only remembers which kind of session to initialise. setUp resolves the local database path from
 * the stored context and calls the initializer that matches the type. After that, sendMessage
 * forwards commands to the native processMessage.
 */
package com.lantadex.dtmodule;

import java.io.File;
import java.io.IOException;
import java.util.Map;

class DropTicketJNIWrapper {

    private DropTicketType type;

    /**
     * A null type falls back to USER. The library is loaded during construction so the native
     * methods are bound before any call.
     */
    DropTicketJNIWrapper(final DropTicketType type) {
        this.type = type;
        if (this.type == null) {
            this.type = DropTicketType.USER;
        }
        System.loadLibrary("dt-lib");
    }

    private static native void initializeInspector(final String p0, final String p1);

    private static native void initializeUser(final String p0, final String p1, final String p2, final String p3);

    private static native DTMessageResult processMessage(final String p0, final Map<String, String> p1);

    DTMessageResult sendMessage(final String s, final Map<String, String> map) {
        return DropTicketJNIWrapper.processMessage(s, map);
    }

    public boolean setUp() {
        return this.setUp(null, null);
    }

    /**
     * s and s2 are credentials used only by the user initializers; the inspector types ignore
     * them.
     */
    public boolean setUp(final String s, final String s2) {
        String canonicalPath = null;
        try {
            final File databasePath = DTContextResolver.getContext().getDatabasePath("dropticket2.db");

            // The parent directory is created when it is missing or is not a directory, and mkdir
            // makes only that last level.
            if (databasePath.getParentFile() != null && (!databasePath.getParentFile().exists() || !databasePath.getParentFile().isDirectory())) {
                databasePath.getParentFile().mkdir();
            }
            canonicalPath = databasePath.getCanonicalPath();
        }
        catch (IOException | NullPointerException ex) {
            ex.printStackTrace();
        }
        // USER and any other value fall through to default, which is the user initializer with its
        // own endpoint.
        switch (this.type) {
            case USER_STAGE: {
                initializeUser(s, s2, "https://app-stage.service.example/api/ua", canonicalPath);
                break;
            }
            case INSPECTOR_STAGE: {
                initializeInspector("https://api-stage.service.example", canonicalPath);
                break;
            }
            case INSPECTOR: {
                initializeInspector("https://api.service.example", canonicalPath);
                break;
            }
            default: {
                initializeUser(s, s2, "https://rest.service.example/2", canonicalPath);
                break;
            }
        }
        return true;
    }

    enum DropTicketType {
        USER_STAGE,
        USER,
        INSPECTOR_STAGE,
        INSPECTOR;
    }
}
