package com.bralelio.code.two.utils;

import java.io.File;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.FileUtils;

/**
 * Every call overwrites the shared static input, keyBytes and key fields.
 */
public class Encyptor {

    protected static byte[] input;
    protected static byte[] keyBytes;
    protected static SecretKeySpec key;
    /**
     * Both encrypt and decrypt use this IV, so a file decrypts only with the same IV bytes.
     */
    protected static byte[] ivBytes = new byte[8];

    /**
     * Returns null if src is missing or any step fails. Exceptions are printed, not rethrown.
     */
    public static File encrypt(File src, String passphrase, String destPath) {
        if(src.exists()) {
            try {
                input = FileUtils.readFileToByteArray(src); // Read src into input
                // getBytes() uses the platform charset, so the same passphrase can give different
                // key bytes on different platforms.
                keyBytes = passphrase.getBytes();           // Generate keyBytes from passphrase
                key = new SecretKeySpec(keyBytes, "DES");   // Create SecretKeySpec from keyBytes
                IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);  //  Create IvParameterSpec from ivBytes
                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding"); // Create cipher
                cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);  // Initialze the cipher. Ecryption mode with key.
                // This includes PKCS5 padding, so a 100-byte file encrypts to 104 bytes.
                byte[] enc = new byte[cipher.getOutputSize(input.length)];  // Create byte array enc from cipher.getOutoutSize() on bytes
                int enc_len = cipher.update(input, 0, input.length, enc, 0); // Update cipher with bytes from input. Get encrypted length
                enc_len += cipher.doFinal(enc, enc_len);    // Finish the encyption. Add final output to enc at offset enc_len

                File file = new File(destPath);
                if(file.exists()) {
                    FileUtils.writeByteArrayToFile(file, enc);  // write enc to file
                } else {
                    file.createNewFile();
                    FileUtils.writeByteArrayToFile(file, enc);
                }

                return file;
            } catch(Exception e){
                System.out.println(e);  // Print generic exception to console
                e.printStackTrace();    // Print stack trace
                return null;
            }
        } else {
            System.out.println("File is not exist.");
            return null;
        }
    }

    /**
     * src is not checked first, so a missing file ends up in the catch block and returns null.
     */
    public static File decrypt(File src, String passPhrase, String destPath) {
        try {
            // Read src into input
            input = FileUtils.readFileToByteArray(src);
            // Generate keyBytes from passPhrase
            keyBytes = passPhrase.getBytes();
            // Create SecretKeySpec with keyBytes
            SecretKeySpec key = new SecretKeySpec(keyBytes, "DES");
            // Create IvParameterSpec from ivBytes
            IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
            // Create cipher
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // Initialize cipher. Decryption mode with key.
            cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
            // Create byte array dec from cipher.getOutputSize() on bytes
            byte[] dec = new byte[cipher.getOutputSize(input.length)];
            // Update cipher with bytes from input. Get decrypted length
            int dec_len = cipher.update(input, 0, input.length, dec, 0);
            // Finish the decryption. Add final output to dec at offset dec_len
            dec_len += cipher.doFinal(dec, dec_len);

            // dec is sized before padding is stripped, so only the first dec_len bytes are
            // written.
            File file = new File(destPath);
            if(file.exists()) {
                // write dec to file
                FileUtils.writeByteArrayToFile(file, dec, 0, dec_len);
            } else {
                file.createNewFile();
                FileUtils.writeByteArrayToFile(file, dec, 0, dec_len);
            }
            return file;
        } catch(Exception e){
            // Print stack trace
            e.printStackTrace();
            // A wrong passphrase or corrupted input usually fails in doFinal and returns null
            // here.
            return null;
        }
    }
}
