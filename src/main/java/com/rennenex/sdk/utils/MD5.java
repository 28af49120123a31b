/*
 * Hashes with a new MessageDigest on each call, so instances share no state.
 */
package com.rennenex.sdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a string's UTF-8 bytes as 32 upper-case hex digits.
 */
public class MD5 {

	public String getMD5ofStr(String _in) {
		try {
			// A null _in throws NullPointerException here.
			byte[] digest = MessageDigest.getInstance("MD5").digest(_in.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				// Masking with 0xff makes each byte 0-255, so byte -1 prints as FF.
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
