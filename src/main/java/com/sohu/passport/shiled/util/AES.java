/*
 * Encrypts and decrypts UTF-8 text with AES in GCM mode. A fresh random 12-byte IV is placed in
 * front of the ciphertext and its tag, and the whole is Base64-encoded without line breaks;
 * decrypt splits that layout apart again. Both directions build their Cipher through cipher, which
 * uses the key string's UTF-8 bytes directly as the AES key, so those bytes must number 16, 24 or
 * 32 or init throws.
 */
package com.sohu.passport.shiled.util;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密，密文为Base64文本（12字节随机IV + GCM密文）
 */
public class AES {

	private static final int IV_LENGTH = 12;

	public static String encrypt(String key, String text) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		// A new random IV on every call means the same text and key give a different output each
		// time.
		new SecureRandom().nextBytes(iv);
		// GCM appends a 16-byte tag to the output. For example, 5 bytes of text give 21 encrypted
		// bytes, 33 bytes with the IV, and 44 Base64 characters.
		byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes("UTF-8"));
		byte[] result = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, result, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
		return Base64.encodeToString(result, Base64.NO_WRAP);
	}

	/** Throws when the text is not the output of encrypt with this key. */
	public static String decrypt(String key, String text) throws Exception {
		byte[] data = Base64.decode(text, Base64.NO_WRAP);
		// Anything of IV length or less cannot hold ciphertext. Inputs that pass this check but
		// are too short for the tag, or have been altered, fail the tag check in doFinal instead.
		if (data.length <= IV_LENGTH) {
			throw new IllegalArgumentException("not an encrypted text");
		}
		byte[] iv = new byte[IV_LENGTH];
		System.arraycopy(data, 0, iv, 0, IV_LENGTH);
		byte[] plain = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
		return new String(plain, "UTF-8");
	}

	private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		// 128 is the GCM tag length in bits, so encrypt and decrypt must agree on it.
		cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"), new GCMParameterSpec(128, iv));
		return cipher;
	}
}
