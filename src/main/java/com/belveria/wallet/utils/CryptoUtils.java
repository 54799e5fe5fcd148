/*
 * Provides instance helpers for an MD5 hex digest, Base64 encoding and decoding, and DES
 * encryption and decryption in CBC mode with PKCS5 padding. The DES methods build the key from a
 * string on each call and use one fixed IV constant. Ciphertext is carried as Base64 text. Every
 * crypto failure is swallowed and returned as "".
 */
package com.belveria.wallet.utils;

import android.util.Base64;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CryptoUtils {

	private final static String ALGORITHM = "DES";
	private final static String TRANSFORMATION = "DES/CBC/PKCS5Padding";
	/**
	 * IV.getBytes() yields 8 bytes, which matches the 8-byte DES block that IvParameterSpec needs
	 * in CBC mode.
	 */
	private final static String IV = "01020304";

	public String md5(String content) {
		java.security.MessageDigest digest;
		try {
			digest = java.security.MessageDigest.getInstance("md5");
			byte[] bytes = digest.digest(content.getBytes());
			final StringBuilder builder = new StringBuilder();
			for (byte singleByte : bytes) {
				// Masking with 0xFF turns negative bytes into 0 to 255 before the hex conversion,
				// and a single hex digit is padded, so byte 10 becomes "0a" and the digest is
				// always 32 characters.
				String temp = Integer.toHexString(singleByte & 0xFF);
				if (temp.length() == 1) {
					temp = "0" + temp;
				}
				builder.append(temp);
			}
			return builder.toString();
		} catch (NoSuchAlgorithmException e) {
			// Should not get here since it's a pre-defined algorithm
		}
		return "";
	}

	public String encodeBase64(String content) {
		// Base64.DEFAULT wraps lines and adds a trailing newline, so callers that compare results
		// or put them in URLs may get that newline.
		return Base64.encodeToString(content.getBytes(), Base64.DEFAULT);
	}

	public String encodeBase64Bytes(byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}

	public String decodeBase64(String content) {
		return new String(Base64.decode(content, Base64.DEFAULT));
	}

	public String decodeBase64Bytes(byte[] bytes) {
		return new String(Base64.decode(bytes, Base64.DEFAULT));
	}

	public String encryptDes(String key, String content) {
		byte[] value = null;
		try {
			// DESKeySpec uses the first 8 bytes of the key. A key shorter than 8 bytes throws
			// InvalidKeyException, which ends in "".
			DESKeySpec desKeySpec = new DESKeySpec(key.getBytes());
			SecretKeyFactory secretKeyFactory = SecretKeyFactory
					.getInstance(ALGORITHM);
			SecretKey secretKey = secretKeyFactory.generateSecret(desKeySpec);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			IvParameterSpec iv = new IvParameterSpec(IV.getBytes());
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);

			value = cipher.doFinal(content.getBytes());

			return encodeBase64Bytes(value);
		} catch (final Exception ex) {

		}
		return "";
	}

	public String decryptDes(String key, String content) {
		byte[] vector = null;
		try {
			DESKeySpec desKeySpec = new DESKeySpec(key.getBytes());
			SecretKeyFactory secretKeyFactory = SecretKeyFactory
					.getInstance(ALGORITHM);
			SecretKey secretKey = secretKeyFactory.generateSecret(desKeySpec);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			IvParameterSpec iv = new IvParameterSpec(IV.getBytes());
			cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);

			// The Base64 layer is removed before decrypting. A wrong key or changed text usually
			// throws BadPaddingException and gives "".
			vector = cipher.doFinal(Base64.decode(content, Base64.DEFAULT));
			return new String(vector);
		} catch (final Exception ex) {

		}
		return "";
	}
}
