/*
 * Hashes text with an appended salt into lowercase MD5 hex.
 */
package com.talnorix.android.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 随手淘-MD5加密
 */
public class Md5Util {
	/**
	 * Lowercase hex of the MD5 over the UTF-8 bytes of text + salt.
	 */
	public static String md5Salted(String text, String salt) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// The salt follows the text with no separator, so ("ab", "c") and ("a", "bc") give the
			// same digest.
			byte[] digest = md.digest((text + salt).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xf drops sign extension, and each byte gives two digits, high
				// nibble first, so the result always has 32 characters with leading zeros kept.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Both checked exceptions are wrapped, since MD5 and UTF-8 are required on every Java
			// platform.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
