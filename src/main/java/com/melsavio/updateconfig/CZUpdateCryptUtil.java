/*
 * Encrypts a byte array with AES in whatever mode and padding the transformation string names,
 * taking both the key and the initial vector from the bytes of the same string.
 */
package com.melsavio.updateconfig;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with the secret key, which is also the CBC initial vector.
 */
public class CZUpdateCryptUtil {

    public static byte[] encrypt(byte[] data, String key, String transformation) throws NoSuchPaddingException,
            NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException,
            BadPaddingException, IllegalBlockSizeException {
        // getBytes uses the platform default charset. The result must be 16, 24 or 32 bytes for
        // AES to accept it as a key, and at least 16 bytes for the vector slice below; otherwise
        // init or the spec constructor throws.
        byte[] keyBytes = key.getBytes();
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes, 0, 16));
        // Padding follows the transformation: with PKCS5Padding a 20-byte input grows to 32 bytes,
        // two AES blocks.
        return cipher.doFinal(data);
    }
}
