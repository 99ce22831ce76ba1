/*
 * Produces one-time codes from a text key and a decimal counter. The counter is packed big-endian
 * into 8 bytes and HMACed under the key with SHA-1 or SHA-256. Four bytes are picked out of the
 * hash at an offset given by the hash's last nibble, the result is reduced modulo a power of ten,
 * and it is left-padded with zeros to the requested length.
 */
package com.sohu.passport.shiled.util;

/**
 * RFC 6238 动态密码：密钥为secret的文本，计数为调用方给出的十进制分钟数
 */
public class TOTPGenerator {

	/**
	 * Indexed by digit count, so returnDigits must be between 0 and 8; any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final int[] DIGITS_POWER = { 1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000 };

	public static String generateTOTP(String key, String time, String returnDigits) {
		return generateTOTP(key, time, returnDigits, "HmacSHA1");
	}

	public static String generateTOTP256(String key, String time, String returnDigits) {
		return generateTOTP(key, time, returnDigits, "HmacSHA256");
	}

	private static String generateTOTP(String key, String time, String returnDigits, String crypto) {
		int codeDigits = Integer.parseInt(returnDigits);
		long counter = Long.parseLong(time);
		byte[] msg = new byte[8];
		// The lowest byte goes last. For example, a counter of 1 gives seven zero bytes followed
		// by 01.
		for (int i = 7; i >= 0; i--) {
			msg[i] = (byte) (counter & 0xff);
			counter >>= 8;
		}
		byte[] hash = EncryptUtil.hmac(crypto, key, msg);
		// The low four bits of the last byte choose an offset from 0 to 15. Reading up to offset +
		// 3 stays inside both the 20-byte SHA-1 hash and the 32-byte SHA-256 hash.
		int offset = hash[hash.length - 1] & 0xf;
		// Clearing the top bit keeps binary a non-negative 31-bit number, so the modulo below
		// never yields a minus sign.
		int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
				| ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
		// For example, binary 1234567 with 6 digits gives 234567, and binary 5678 gives 5678,
		// which the loop pads to 005678.
		String result = Integer.toString(binary % DIGITS_POWER[codeDigits]);
		while (result.length() < codeDigits) {
			result = "0" + result;
		}
		return result;
	}
}
