/*
 * Decrypts a project's list file in two stages: decryptListFile first runs decryptWithKey on an
 * embedded Base64 blob with a key derived from password, and the text that yields becomes aesKey
 * for decryptFile, which decrypts mysc/list/<path>/project with AES/CBC. The stages share only the
 * static fields, so decryptWithKey must run before decryptFile.
 */
package com.brilevel.sketchwaremanager.projectmanager;

import android.util.Base64;

import java.io.RandomAccessFile;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ProjectDecryptor {
	private static String password = "MainActivity.java";
	private static String aesKey, decryptedKey, encodedBlob, keyCopy;

	public static String decryptListFile(String path) {
		decryptWithKey("boEwK5LmsEQWglXwoPHCmuV7Is3tN51pY5DooEyXWck=\n", password);
		aesKey = decryptedKey; keyCopy = decryptedKey;
		encodedBlob = "0Vz6ILzcneDOgc0aQnXhFbsrX2e4oLDSOVuNtWBIL3yw6Iv5hZv2CVxCaNrJI8Xr7vxdVZ3uNV8X\nlwzBxAvUhXw7KDqICnfyE8LLbx4gQaz3CvEEIVaqTJAgdybzkcj8hE016Qh86JQ8EKqJtzZXpgID\no88sSvOACG7Gn0dCcETRiA4FfzK5X3aaodQIKLpuLxa3ggmT/NKX6QheqPRKmcpDA6NRsMe+nuNp\n83er4a57hO5JRMfxvBjBhemvZojEZj4PuTy6FRlnFAXotK8I1raA+kh4j/AdFKZXd/DAYCzf6JYM\nsde7syYyt0XQYJYCUBUI1H0KTVKzB3yAbiqlKDzOkUN6PrimhoK1Zwyo1aOsa9ojwTWYRUWEVjv0\nog7glw0g+glvEbUsqD0/09+6Gc2eoAsXC2lzg79vV9p2EnLKv9iUxIMODtpVp4kbZ2JL5VpWc1t8\nfqFgWWuK1Hu74ipiHcc7c0pg5HRe08jpOtU=\n";
		return decryptFile(ProjectManager.sketchwarePath.concat("mysc/list/")+path+"/project");
	}
	/**
	 * Hashes the UTF-8 bytes of s with SHA-256, so any string gives a 32-byte AES key.
	 */
	private static SecretKey generateKey(String s) throws Exception{
		MessageDigest sha = MessageDigest.getInstance("SHA-256");
		byte[] pwdBytes = s.getBytes("UTF-8");
		sha.update(pwdBytes, 0, pwdBytes.length);
		return new SecretKeySpec(sha.digest(), "AES");
	}

	private static void decryptWithKey(String encodedBlob, String password) {
		try {
			SecretKeySpec secretKeySpec = (SecretKeySpec) generateKey(password);
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
			// If this fails, decryptedKey keeps its earlier value (null before any success), and
			// decryptFile then lands in its catch and returns null.
			decryptedKey = new String(cipher.doFinal(Base64.decode(encodedBlob,Base64.DEFAULT)));
		} catch (Exception e) {

		}
	}

	private static String decryptFile(String file) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			byte[] secretKey = aesKey.getBytes();
			// The key bytes also serve as the IV, so the decrypted key must be exactly 16 bytes or
			// init throws and null is returned.
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secretKey, "AES"), new IvParameterSpec(secretKey));

			RandomAccessFile f = new RandomAccessFile(file, "r");
			byte[] bufData = new byte[(int) f.length()];
			f.readFully(bufData);
			return new String(cipher.doFinal(bufData));
		} catch (Exception e) {

		}
		return null;
	}
}
