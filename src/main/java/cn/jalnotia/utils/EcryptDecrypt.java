package cn.jalnotia.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC/PKCS5 with the key taken from the SHA-256 of the key text. The 16-byte IV leads the
 * cipher text. Used for the login ticket and for the downloaded book files.
 */
public class EcryptDecrypt {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	public static byte[] encrypt(String content, String key) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
			byte[] body = cipher.doFinal(content.getBytes("UTF-8"));
			byte[] out = new byte[IV_LENGTH + body.length];
			System.arraycopy(iv, 0, out, 0, IV_LENGTH);
			System.arraycopy(body, 0, out, IV_LENGTH, body.length);
			return out;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Decrypts the file in into out. False, with out removed, when in can't be read or the key
	 * doesn't fit.
	 */
	public static boolean decrypt(File in, File out, String key) {
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new FileInputStream(in);
			byte[] iv = new byte[IV_LENGTH];
			int read = 0;
			while (read < IV_LENGTH) {
				int n = is.read(iv, read, IV_LENGTH - read);
				if (n < 0) {
					throw new java.io.EOFException();
				}
				read += n;
			}
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
			is = new CipherInputStream(is, cipher);
			os = new FileOutputStream(out);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = is.read(buffer)) != -1) {
				os.write(buffer, 0, n);
			}
			os.close();
			os = null;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			out.delete();
			return false;
		} finally {
			close(is);
			close(os);
		}
	}

	private static SecretKeySpec secretKey(String key) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		return new SecretKeySpec(hash, 0, 16, "AES");
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}
}
