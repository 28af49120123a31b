package com.rennenex.sdk.utils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES text crypto shared by the client and its server: AES/CBC/PKCS5Padding, the key's UTF-8
 * bytes zero-padded or cut to 16 bytes serve as key and IV, and the cipher text is Base64.
 */
public class AESCrypto {

	public static String encrypt(String _key, String _plain) throws Exception {
		byte[] out = cipher(Cipher.ENCRYPT_MODE, _key).doFinal(_plain.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(out);
	}

	public static String decrypt(String _key, String _cipher) throws Exception {
		byte[] in = Base64.getMimeDecoder().decode(_cipher.trim());
		return new String(cipher(Cipher.DECRYPT_MODE, _key).doFinal(in), StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int _mode, String _key) throws Exception {
		byte[] key = Arrays.copyOf((_key == null ? "" : _key).getBytes(StandardCharsets.UTF_8), 16);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(_mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
		return cipher;
	}
}
