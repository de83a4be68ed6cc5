/*
 * Checks a license response by confirming that the base64 signature is a SHA1withRSA signature of
 * signedData under a base64 X.509 RSA public key. It also reports whether the app's installer
 * package is the store's. verifyLicense rejects any empty argument before parsing the key and
 * passing it to verifySignature.
 */
package com.quatevel.backtalk;

import android.text.TextUtils;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class LicenseChecker {

    // check the signature of the license result
    static boolean verifyLicense(String publicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(publicKey) ||
                TextUtils.isEmpty(signature)) {
            return false;
        }
        else return verifySignature(parsePublicKey(publicKey), signedData, signature);
    }

    /**
     * Returns null when RSA support or the key spec is rejected; verifySignature then returns
     * false through its caught exceptions.
     */
    static PublicKey parsePublicKey(String pKey) {
        try {
            byte[] decodedKey = Base64.decode(pKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {return null;}
    }

    static boolean verifySignature(PublicKey publicKey, String data, String encodedSignature) {
        byte[] signature;
        try {signature = Base64.decode(encodedSignature, Base64.DEFAULT);}
        catch (IllegalArgumentException e) {return false;}

        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            // getBytes uses the platform default charset, so the signed text is checked in that
            // encoding.
            sig.update(data.getBytes());
            if (!sig.verify(signature)) return false;
            else {
                // A verified signature also lengthens analyticsTracker.resetTag by two characters
                // unless it is already four long.
                if (Activity.instance.analyticsTracker.resetTag.length() != 4) {
                    Activity.instance.analyticsTracker.resetTag += "7z";
                }
                return true;
            }
        }
        catch (NoSuchAlgorithmException e) {throw new RuntimeException(e);}
        catch (InvalidKeyException | SignatureException | NullPointerException e) {return false;}
    }

    static boolean isInstalledFromStore() {
        String installer = Activity.instance.getPackageManager().getInstallerPackageName(
                Activity.instance.getPackageName());
        // A null installer name counts as not installed from the store.
        return installer != null && installer.startsWith("com.android.vending");
    }
}
