/*
 * Encrypts a byte payload for sending with a two-layer scheme. A fresh 128-bit AES key encrypts
 * the payload in CBC mode with PKCS5 padding. That AES key is then encrypted with an RSA public
 * key supplied as Base64 text, and both results are packed into an EncodedBody. Each step logs its
 * errors and yields null rather than throwing.
 */
package com.calnevia.internal.network;

import android.util.Base64;

import com.calnevia.internal.PureLogger;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {

    public static final String TAG = "com.calnevia.internal.a.e";

    /**
     * Returns null when key generation, cipher setup or encryption throws one of the caught
     * exceptions, so callers must check the result. A new AES key is generated on every call, so
     * no key is reused between payloads.
     */
    static EncodedBody encryptPayload(String publicKey, byte[] event) {
        KeyGenerator keyGen;
        EncodedBody body = null;

        try {
            keyGen = KeyGenerator.getInstance("AES");
            // 128 bits gives a 16-byte key, which is the block that encryptWithRsa wraps.
            keyGen.init(128);
            SecretKey secretKey = keyGen.generateKey();

            byte[] keyBytes = secretKey.getEncoded();
            SecretKeySpec secret = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // CBC requires an IV exactly one AES block long, which is 16 bytes.
            IvParameterSpec iv = new IvParameterSpec(new byte[16]);
            cipher.init(Cipher.ENCRYPT_MODE, secret, iv);
            // PKCS5 padding always pads up to the next multiple of 16 bytes: a 20-byte event
            // becomes 32 bytes, and a 32-byte event becomes 48.
            byte[] encrypted = cipher.doFinal(event);
            byte[] wrappedKey = encryptWithRsa(publicKey, secretKey.getEncoded());

            body = new EncodedBody(wrappedKey, encrypted);
        } catch (NoSuchAlgorithmException
                | InvalidKeyException
                | NoSuchPaddingException
                | IllegalBlockSizeException
                | BadPaddingException
                | InvalidAlgorithmParameterException e) {
            PureLogger.error(TAG, "Error in encrypt", e);
        }

        return body;
    }

    /**
     * Expects the key as Base64 text, without line breaks, of an X.509 SubjectPublicKeyInfo
     * encoding, and returns null after logging if any of the caught exceptions occurs.
     */
    private static byte[] encryptWithRsa(String key, byte[] secretKey) {
        byte[] keyBytes = Base64.decode(key, Base64.NO_WRAP);
        byte[] encryptedKey = null;

        try {
            X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(spec);

            // PKCS#1 padding caps the input at the modulus size minus 11 bytes, which the 16-byte
            // AES key fits easily; the output is modulus-sized, for example 256 bytes for a
            // 2048-bit key.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            encryptedKey = cipher.doFinal(secretKey);
        } catch (NoSuchAlgorithmException e) {
            PureLogger.error(TAG, "Error in encryptRsa", e);
        } catch (InvalidKeyException e) {
            PureLogger.error(TAG, "Error in encryptRsa", e);
        } catch (NoSuchPaddingException e) {
            PureLogger.error(TAG, "Error in encryptRsa", e);
        } catch (BadPaddingException e) {
            PureLogger.error(TAG, "Error in encryptRsa", e);
        } catch (InvalidKeySpecException e) {
            PureLogger.error(TAG, "Error in encryptRsa", e);
        } catch (IllegalBlockSizeException e) {
            PureLogger.error(TAG, "Error in encryptRsa", e);
        }
        return encryptedKey;
    }
}
