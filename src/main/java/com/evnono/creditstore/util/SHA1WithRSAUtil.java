/*
 * Checks a Base64 SHA1withRSA signature over UTF-8 text against a Base64-encoded X.509 RSA public
 * key. Any decoding, key or verification error makes the check return false.
 */
package com.evnono.creditstore.util;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * @Description SHA1WithRSA进行签名校验
 */
public class SHA1WithRSAUtil {

    public static boolean verify(String pubKeyText, String plainText, String signText){
        // Returned unchanged when anything throws, so bad Base64, a bad key or a bad signature all
        // read as not verified.
        boolean result = false;

        try {
            PublicKey pubKey;
            byte[] signed;
            byte[] encodedKey;

            Log.i("SHA1withRSA", "start verifying");

            encodedKey = Base64.decode(pubKeyText, Base64.DEFAULT);
            // getPublicKey returns null on failure, which makes initVerify fail and leaves the
            // result false.
            pubKey = getPublicKey(encodedKey);

            signed = Base64.decode(signText, Base64.DEFAULT);

            Signature signetcheck = Signature.getInstance("SHA1WithRSA");
            signetcheck.initVerify(pubKey);
            // The signer must have signed the UTF-8 bytes of the same text for verification to
            // pass.
            signetcheck.update(plainText.getBytes(Charset.forName("UTF-8")));
            result = signetcheck.verify(signed);
            Log.i("SHA1withRSA", "got result:" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Parses X.509 SubjectPublicKeyInfo bytes into an RSA public key, returning null if parsing
     * fails.
     */
    private static PublicKey getPublicKey(byte[] bPubKeyInput) {
        PublicKey rsaPubKey = null;
        try {
            X509EncodedKeySpec rsaKeySpec = new X509EncodedKeySpec(bPubKeyInput);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            rsaPubKey = keyFactory.generatePublic(rsaKeySpec);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rsaPubKey;
    }

}
