/*
 * Holds one constant key, computed once from a fixed label by SecurityHelper.sha1Hex.
 */
package modules.topologyManagerModule.topologyData;

import app.security.SecurityHelper;

public class TopologyConstants {
    public static final String LATEST_VERSION_KEY = SecurityHelper.sha1Hex("latest_topology_version");
}
