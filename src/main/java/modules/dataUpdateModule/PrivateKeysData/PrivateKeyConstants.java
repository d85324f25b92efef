/*
 * Holds one constant key string, computed once at class load by SecurityHelper.sha1Hex.
 */
package modules.dataUpdateModule.PrivateKeysData;

import app.security.SecurityHelper;

public class PrivateKeyConstants {

    public static final String latestPrivateKey = SecurityHelper.sha1Hex("latest_private_key");

}
