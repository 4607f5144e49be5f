/*
 * Provides symmetric and public-key helpers on the standard Java crypto APIs. Two AES/CBC pairs
 * exist: one uses a fixed IV and encodes only the ciphertext, the other puts a random IV ahead of
 * the ciphertext, so text must be decrypted by the partner of the method that encrypted it. RSA
 * encryption loads an X.509 public key from an app asset, while purchase checking decodes a Base64
 * key and verifies an SHA1withRSA signature. Most failures are logged and become null, the empty
 * string, the unchanged input or false, depending on the method.
 */
package com.allefen.srv.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtil {

    final private static String LOG_TAG = SecurityUtil.class.getName();

    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * Parses the asset's bytes as a DER-encoded X.509 RSA public key; a missing asset or bad key
     * is logged and gives null.
     */
    private static PublicKey getPublicKeyFromAsset(Context context, String keyFile) {
        try {
            InputStream input = context.getAssets().open(keyFile);
            byte[] bytes = new byte[input.available()];
            input.read(bytes);
            input.close();

            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(bytes);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(keySpec);

        } catch (Exception e) {
            Log.e( LOG_TAG, "getPublicKeyFromAsset", e );
        }

        return null;
    }

    public static String encryptWithAes( String rawText, String encryptionKey ) {

        try {

            // The key is the UTF-8 bytes of encryptionKey, so it must be 16, 24 or 32 bytes, e.g.
            // 16 ASCII characters give AES-128; any other length makes init throw, which is caught
            // and returns null.
            SecretKey key = new SecretKeySpec( encryptionKey.getBytes("UTF-8"), "AES");

            byte[] text = rawText.getBytes("UTF8");

            // All-zero IV.
            byte[] iv = new byte[16];

            Arrays.fill( iv, (byte)0x0);

            IvParameterSpec ivSpec = new IvParameterSpec( iv );

            // Get the cipher using aes/cbc and the key
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            cipher.init( Cipher.ENCRYPT_MODE, key, ivSpec );

            // Encrypt.
            byte[] results = cipher.doFinal( text );

            // PKCS5 padding rounds up to a multiple of 16 bytes, so 20 bytes of text give 32 bytes
            // and 44 Base64 characters; flag 0 is Base64.DEFAULT, which adds line breaks, one of
            // them at the end.
            return Base64.encodeToString( results, 0 );

        } catch ( Exception e ) {
            Log.e( LOG_TAG, e.getMessage() );
        }

        return null;

    }

    /**
     * Any failure, such as input that isn't Base64, a wrong key or bad padding, returns the
     * crypted argument unchanged rather than null.
     */
    public static String decryptWithAes( String crypted, String encryptionKey ) {

        try {
            // Decode the Base64 ciphertext.
            byte[] cryptedBytes = Base64.decode( crypted, 0 );

            SecretKeySpec key = new SecretKeySpec( encryptionKey.getBytes("UTF-8"), "AES");

            // All-zero IV.
            byte[] iv = new byte[16];

            Arrays.fill( iv, (byte)0x0);

            IvParameterSpec ivSpec = new IvParameterSpec( iv );

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init( Cipher.DECRYPT_MODE, key, ivSpec);

            // Decrypt.
            byte[] result = cipher.doFinal( cryptedBytes );

            // new String uses the platform default charset, UTF-8 on Android, matching how
            // encryptWithAes encoded the text.
            return new String(result);

        } catch ( Exception e ) {
            Log.e( LOG_TAG, e.getMessage() );
        }

        return crypted;

    }

    /**
     * PKCS#1 v1.5 padding caps the input at the key size in bytes minus 11, e.g. 245 bytes for a
     * 2048-bit key; longer text makes doFinal throw, which is caught and gives null, as does a key
     * that fails to load.
     */
    public static String encryptWithRsa(Context context, String text, String keyFile) {
        PublicKey publicKey = getPublicKeyFromAsset(context, keyFile);
        if(publicKey != null) {
            try {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                byte[] encryptedBytes = cipher.doFinal(text.getBytes());
                String encoded = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
                return encoded;
            } catch (Exception e) {
                Log.e( LOG_TAG, "encryptWithRsa", e );
            }
        }
        return null;
    }

    /**
     * An empty argument returns false before any parsing, but a malformed base64PublicKey makes
     * generatePublicKey throw, and that exception reaches the caller.
     */
    public static boolean verifyPurchase( String base64PublicKey, String signedData, String signature ) {

        if ( TextUtils.isEmpty( signedData ) || TextUtils.isEmpty( base64PublicKey ) ||
                TextUtils.isEmpty( signature ) ) {
            return false;
        }

        PublicKey key = null;

        key = generatePublicKey( base64PublicKey );

        return verify( key, signedData, signature );
    }

    /**
     * An invalid key spec is rethrown as IllegalArgumentException, and undecodable Base64 throws
     * IllegalArgumentException from Base64.decode directly.
     */
    public static PublicKey generatePublicKey( String encodedPublicKey ) {
        try {
            byte[] decodedKey = Base64.decode( encodedPublicKey, Base64.DEFAULT );
            KeyFactory keyFactory = KeyFactory.getInstance( KEY_FACTORY_ALGORITHM );

            return keyFactory.generatePublic( new X509EncodedKeySpec(decodedKey));

        } catch ( NoSuchAlgorithmException e ) {
            // Not expected with the RSA key factory on Android.
            throw new RuntimeException( e );

        } catch ( InvalidKeySpecException e ) {

            throw new IllegalArgumentException( e );
        }

    }

    /**
     * Verifies that the signature matches the signed data under the given key.
     * Returns true if it does.
     *
     */
    public static boolean verify( PublicKey key, String signedData, String signature ) {

        Signature sig;
        byte[] signatureBytes;
        try {
            signatureBytes = Base64.decode( signature, Base64.DEFAULT );

        } catch ( IllegalArgumentException e ) {
            Log.e( LOG_TAG, "Base64 decoding failed." );
            return false;
        }

        try {
            sig = Signature.getInstance( SIGNATURE_ALGORITHM );
            sig.initVerify( key );
            // signedData is hashed as bytes in the platform default charset, which must match the
            // bytes that were signed.
            sig.update( signedData.getBytes() );

            return sig.verify( signatureBytes );

        } catch (NoSuchAlgorithmException e) {
            Log.e( LOG_TAG, "NoSuchAlgorithmException.");

        } catch (InvalidKeyException e) {
            Log.e( LOG_TAG, "Invalid key specification.");

        } catch (SignatureException e) {
            Log.e( LOG_TAG, "Signature exception.");
        }

        return false;

    }

    /**
     * Formats each of the 16 digest bytes as two hex digits, negative bytes included, then
     * lowercases, giving 32 characters; null or empty input and any error give the empty string.
     */
    public static String md5( String str ) {
        String hash = "";
        if ( TextUtils.isEmpty( str ) ) return hash;

        MessageDigest md;
        try {
            md = MessageDigest.getInstance("md5");
            md.update( str.getBytes() );
            byte[] digest = md.digest();
            StringBuilder result = new StringBuilder();
            for (byte b : digest) {
                result.append( String.format("%02X", b) );
            }
            hash =  result.toString().toLowerCase();

        } catch ( Exception e ) {
            Log.d( LOG_TAG, "md5 hash error:" + e.getMessage() );
        }

        return hash;
    }

    public static String encryptDataWithAesRandomIv( String str, String encryptionKey ) {

        String encrypted = "";

        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKey key = new SecretKeySpec( encryptionKey.getBytes("UTF-8"), "AES");
            byte[] text = str.getBytes("UTF8");
            // The IV is one AES block, 16 bytes, and freshly random on each call, so encrypting
            // the same text twice gives different output.
            byte[] iv = new byte[cipher.getBlockSize()];

            SecureRandom randomSecureRandom = new SecureRandom();
            randomSecureRandom.nextBytes( iv );

            IvParameterSpec ivParams = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, key, ivParams);
            byte[] encryptedText = cipher.doFinal( text );

            // Output is the IV followed by the ciphertext.
            byte[] encryptedDataWithIV = Arrays.copyOf( iv, iv.length + encryptedText.length );

            // 5 bytes of text pad to 16, so the IV plus ciphertext is 32 bytes and 44 Base64
            // characters; any failure returns the empty string.
            System.arraycopy( encryptedText, 0, encryptedDataWithIV, iv.length, encryptedText.length );

            encrypted = Base64.encodeToString( encryptedDataWithIV,
                    0 );

        } catch ( Exception e ) {
            Log.e( LOG_TAG, "encryptDataWithAesRandomIv", e );
        }

        Log.d( LOG_TAG, "encryptDataWithAesRandomIv:" + encrypted );

        return encrypted;
    }

    public static String decryptDataWithAesRandomIv( String encryptedData, String encryptionKey ) {

        String decrypted = "";

        try {

            // The first 16 decoded bytes are the IV and the rest the ciphertext; input shorter
            // than 16 bytes makes the second copyOfRange throw, giving the empty string like any
            // failure.
            byte [] encryptedDataWithIV = Base64.decode(encryptedData, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            IvParameterSpec ivSpec = new IvParameterSpec(
                    Arrays.copyOfRange(encryptedDataWithIV, 0, cipher.getBlockSize()));

            byte[] encryptedText = Arrays.copyOfRange(encryptedDataWithIV,
                    cipher.getBlockSize(), encryptedDataWithIV.length);

            SecretKeySpec secretKeySpec = new SecretKeySpec( encryptionKey.getBytes("UTF-8"), "AES");

            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivSpec);

            decrypted = new String(cipher.doFinal(encryptedText), "UTF-8");

        } catch ( Exception e ) {
            Log.e( LOG_TAG, "decryptDataWithAesRandomIv", e );
        }

        Log.d( LOG_TAG, "decryptDataWithAesRandomIv: length=" + decrypted.length() );

        return decrypted;

    }
}
