/*
 * Encrypts and decrypts byte arrays with DES in CBC mode with PKCS5 padding, using a key and IV
 * fixed at construction. Both methods share one Cipher and re-initialise it for their own
 * direction, so they can be called in any order.
 */
package com.brilevel.sketchwaremanager.projectmanager;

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

/** 
 * 加密工具类.
 */ 
public class DESCrypt { 
	private byte[] ivValues;
    private SecretKeySpec secretKey; 
    private IvParameterSpec ivParameter; 
    private Cipher cipher; 
    
    /**
     * Holds the ciphertext, the count of valid bytes in it and the IV used.
     */
    public class EncryptResult {

		byte[] encrypted;
		byte[] iv;
		int encryptLength;

		public EncryptResult(byte[] data, int encrypteLen, byte[] iv) {
			encrypted = data;
			this.iv = iv;
			encryptLength = encrypteLen;
		}
	}

	public DESCrypt(String key, byte[] IV)
			throws NoSuchAlgorithmException, NoSuchPaddingException {
		this.ivValues = IV;
        // The key string is turned into bytes with the platform default charset.
        secretKey = new SecretKeySpec(key.getBytes(), "DES"); 
        ivParameter = new IvParameterSpec(IV); 
        cipher = Cipher.getInstance("DES/CBC/PKCS5Padding"); 
	}
	
	public EncryptResult encrypt(byte[] data)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			ShortBufferException, BadPaddingException,
			IllegalBlockSizeException {
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameter);
		// Padding rounds up to a multiple of 8: 10 input bytes give 16, and 16 give 24.
		byte[] encrypted = new byte[cipher.getOutputSize(data.length)];
		int c_len = cipher.update(data, 0, data.length, encrypted, 0);
		c_len += cipher.doFinal(encrypted, c_len);
		return new EncryptResult(encrypted, c_len, ivValues);
	}
	
	public byte[] decrypt(byte[] encryptText, int encrypteLen)
			throws BadPaddingException, IllegalBlockSizeException,
			ShortBufferException, InvalidAlgorithmParameterException,
			InvalidKeyException {
		cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameter);
		// The buffer can be longer than the plaintext, so the copy trims it to c_len: 16
		// ciphertext bytes from a 10-byte input return 10.
		byte[] decrypted = new byte[cipher.getOutputSize(encrypteLen)];
		int c_len = cipher.update(encryptText, 0, encrypteLen, decrypted, 0);
		c_len += cipher.doFinal(decrypted, c_len);
		return Arrays.copyOf(decrypted, c_len);
	}

}
