package com.minodex.manaketab.store;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * Encrypts the book and order ids kept in Purchased_Book (AES, Base64 text) and decrypts them
 * back.
 */
public class Crypto {

	/**
	 * The key must never change, or the ids already stored in Purchased_Book can no longer be
	 * decrypted.
	 */
	private static final SecretKeySpec KEY = new SecretKeySpec(
			"monaketab.store!".getBytes(), "AES");

	public static String encrypt(String text) throws Exception {
		// The same input always gives the same output, so an encrypted id can be compared directly
		// with a stored one.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, KEY);
		// NO_WRAP gives Base64 on a single line; decrypt must use the same flag.
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public static String decrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, KEY);
		return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
	}
}
