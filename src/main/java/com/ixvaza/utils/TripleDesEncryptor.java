/*
 * Encrypts text with Triple DES using the "DESede/ECB/PKCS5Padding" cipher and returns the result
 * as Base64.
 */
package com.ixvaza.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class TripleDesEncryptor {

    public static String encryptToBase64(String input, String secretKey) {
        String encrypt = "";
        try {
            byte[] results = encryptTripleDes(input, secretKey);
            encrypt = Base64.encodeToString(results, Base64.DEFAULT);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return encrypt;
    }

    public static byte[] encryptTripleDes(String input, String secretKey)
        throws Exception {
        try {
            byte[] keyBytes = new byte[24];
            byte[] tmp = secretKey.getBytes("UTF-8");
            // Takes exactly the first 24 UTF-8 bytes of the key; longer keys are cut, shorter ones
            // make arraycopy throw.
            System.arraycopy(tmp, 0, keyBytes, 0, 24);

            SecretKeySpec key = new SecretKeySpec(keyBytes, "DESede");
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);

            // The plaintext uses the platform default charset, unlike the key, which is read as
            // UTF-8.
            byte[] message = input.getBytes();
            return cipher.doFinal(message);
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

    }

}
