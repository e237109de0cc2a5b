/*
 * Holds a two-decimal rounding helper and shared static values. During class initialization,
 * ENCRYPTED_DATA is filled by decrypt, which reads the byte array as UTF-8 Base64 text, decodes it
 * and decrypts it with a DES key built from a fixed string, so the work runs once per class load.
 * The version and device fields are plain public statics that any code can assign.
 */
package com.galnofen.chiragtravelsco.crypto;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class CipherUtil {

   public static double roundTwoDecimals(double d) {
        // US symbols force '.' as the decimal separator; under a locale using ',' the result would
        // be "3,14", which Double.valueOf rejects with NumberFormatException. Example: 3.14159
        // formats to "3.14" and parses back to 3.14, while 2.5 stays 2.5 because #.## drops
        // trailing zeros.
        DecimalFormat twoDForm = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.valueOf(twoDForm.format(d));
    }

    public static final String ENCRYPTED_DATA = decrypt(new byte[]{101, 65, 100, 49, 73, 103, 86, 55, 57, 54, 80, 109, 105, 79, 87, 111, 71, 69, 78, 80, 110, 113, 108, 86, 48, 114, 114, 82, 54, 77, 48, 84, 69, 119, 77, 116, 97, 56, 109, 73, 89, 83, 49, 66, 107, 43, 82, 115, 100, 72, 48, 87, 56, 107, 104, 113, 53, 118, 74, 54, 121, 50, 52, 121, 70, 84, 110, 80, 106, 55, 83, 49, 84, 57, 65, 61, 10});


    // Decodes the Base64 text in the given bytes and decrypts it with DES; returns the input text on failure.
    private static String decrypt(byte[] data) {
        String encoded = "";
        try {
            try {
                encoded = new String(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // DESKeySpec takes the first 8 bytes of the UTF-8 key string as the key; a string
            // shorter than 8 bytes would make it throw InvalidKeyException.
            SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("DES_KEY_PLACEHOLDER".getBytes("UTF8")));
            byte[] cipherBytes = Base64.decode(encoded, Base64.DEFAULT);
            // Plain "DES" leaves mode and padding to the provider's defaults, which must match
            // whatever produced the ciphertext.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(cipherBytes));
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return encoded;
    }


    /**
     * Process-wide static state, separate from ENCRYPTED_DATA: the app's version and the device,
     * set at start and sent with every request.
     */
    public static int appVersionCode;
    public static String deviceOsVersion;
    public static String deviceId;

    public static String appVersionName;


}
