/*
 * Wraps one DES cipher in CBC mode with PKCS5 padding, built once from a key string and an IV and
 * shared by both directions. Each encrypt or decrypt call re-initialises that cipher in its own
 * mode with the same key and IV, so bytes from encrypt, passed back with their counted length,
 * restore the input. Because the cipher object is shared state, calls on one instance must not run
 * at the same time from several threads.
 */
package com.bralelio.code.two.utils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DESCrypt {

    /**
     * Holds the output buffer together with the number of bytes actually written, and decrypt
     * needs both values.
     */
    public class EncryptResult {
        byte[] encrypted;
        int encryptLength;

        public EncryptResult(byte[] encrypted, int encryptLength) {
            this.encrypted = encrypted;
            this.encryptLength = encryptLength;
        }
    }

    private SecretKeySpec secretKey;
    private IvParameterSpec ivParameter;

    private Cipher cipher;

    public DESCrypt(String key, byte[] ivParameter) throws NoSuchAlgorithmException, NoSuchPaddingException {
        // getBytes() uses the platform default charset, so the key bytes depend on that setting.
        this.secretKey = new SecretKeySpec(key.getBytes(), "DES");
        this.ivParameter = new IvParameterSpec(ivParameter);
        this.cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
    }

    public EncryptResult encrypt(byte[] rawData) throws InvalidAlgorithmParameterException, InvalidKeyException, ShortBufferException, BadPaddingException, IllegalBlockSizeException {
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameter);
        // PKCS5 padding always adds 1 to 8 bytes, so 13 input bytes give 16 output bytes and 16
        // input bytes give 24.
        byte[] result = new byte[cipher.getOutputSize(rawData.length)];
        int encryptLength = cipher.update(rawData, 0, rawData.length, result, 0);
        // doFinal writes the padded last block at the offset where update stopped.
        encryptLength += cipher.doFinal(result, encryptLength);
        return new EncryptResult(result, encryptLength);
    }

    public byte[] decrypt(byte[] encrypted, int encryptLength) throws BadPaddingException, IllegalBlockSizeException, ShortBufferException, InvalidAlgorithmParameterException, InvalidKeyException {
        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameter);
        // The size estimate can exceed the plain length because padding is stripped only in
        // doFinal: for 13 plain bytes the buffer is 16 long but the count is 13, so the copy trims
        // it.
        byte[] decrypted = new byte[cipher.getOutputSize(encryptLength)];
        int dencryptLength = cipher.update(encrypted, 0, encryptLength, decrypted, 0);
        dencryptLength += cipher.doFinal(decrypted, dencryptLength);
        return Arrays.copyOf(decrypted, dencryptLength);
    }
}
