package com.quavabex.maps.navdrawer;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 in CBC mode with PKCS5 padding. The key is 32 bytes of text and the IV is its first 16
 * bytes. The cipher text is Base64.
 */
public class AES256Cipher {

    public static String AES_Decode(String str, String key) throws Exception {
        byte[] textBytes = Base64.decode(str, Base64.DEFAULT);
        byte[] keyBytes = key.getBytes("UTF-8");
        byte[] ivBytes = key.substring(0, 16).getBytes("UTF-8");

        SecretKeySpec newKey = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, newKey, new IvParameterSpec(ivBytes));
        return new String(cipher.doFinal(textBytes), "UTF-8");
    }
}
