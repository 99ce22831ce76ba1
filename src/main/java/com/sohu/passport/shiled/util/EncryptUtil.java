/*
 * Computes MD5 digests and HMACs of UTF-8 text and renders them as lowercase hex. Checked
 * exceptions from algorithm lookup, key setup and encoding are rethrown as IllegalStateException,
 * so callers need no try block. hmac and toHex are package-visible so other utilities, such as the
 * TOTP generator, can use the raw HMAC bytes.
 */
package com.sohu.passport.shiled.util;

import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 摘要算法，结果为小写十六进制
 */
public class EncryptUtil {

	public static String encryptByMD5(String text) {
		try {
			return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String encryptByHmacSHA1(String text, String key) {
		try {
			// The text is the data and the second argument is the key, the reverse of the
			// parameter order that hmac takes.
			return toHex(hmac("HmacSHA1", key, text.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The HMAC of data under the key's UTF-8 bytes, with the given algorithm. */
	static byte[] hmac(String algorithm, String key, byte[] data) {
		try {
			Mac mac = Mac.getInstance(algorithm);
			// The key is the string's UTF-8 bytes, with no hashing or padding.
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), algorithm));
			return mac.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String toHex(byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		for (byte b : bytes) {
			// Masking turns each byte into 0 to 255, which is written as exactly two digits. For
			// example, -1 becomes ff and 10 becomes 0a.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
