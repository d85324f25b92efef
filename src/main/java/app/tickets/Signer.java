/*
 * Turns a base64 PKCS#8 RSA private key, fetched through PrivateKeyReader from the TicketDatabase,
 * into a PrivateKey, and uses it to produce base64 SHA1withRSA signatures. The constructor must
 * run first: it stores the context that the static loader reads, then loads the key once into the
 * instance.
 */
package app.tickets;

import android.content.Context;
import android.util.Base64;

import exceptions.NoPrivateKeyException;
import exceptions.SDKNotInitializedException;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import app.support.TicketDatabase;

public class Signer {
    /**
     * Static, so every Signer shares the context passed to the most recent constructor call.
     */
    private static Context appContext;
    private PrivateKey privateKey;


    public static PrivateKey loadPrivateKey(String keyFileName) throws NoPrivateKeyException, SDKNotInitializedException, NoSuchAlgorithmException, InvalidKeySpecException {
        String base64encoded = PrivateKeyReader.getClientPrivateKey(TicketDatabase.getInstance(appContext));

        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(base64encoded, Base64.NO_WRAP));
        KeyFactory fact = KeyFactory.getInstance("RSA");
        PrivateKey priv = fact.generatePrivate(keySpec);

        return priv;
    }

    public Signer(Context context) {
        appContext = context;
        try {
            // A load failure is only printed, which leaves privateKey null for later sign calls.
            privateKey = loadPrivateKey("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String sign(byte[] data) throws SignatureException {
        try {
            java.security.Signature sig = java.security.Signature.getInstance("SHA1withRSA");
            sig.initSign(privateKey);
            sig.update(data);
            byte[] sign = sig.sign();
            // NO_WRAP keeps the encoded signature on a single line with no line breaks.
            String bundleCode = Base64.encodeToString(sign, Base64.NO_WRAP);
            return bundleCode;
        } catch (Exception e) {
            // Every failure inside the try, whatever its type, reaches the caller as a
            // SignatureException.
            throw new SignatureException(e);
        }


    }

}
