/*
 * Turns strings into Base64 for local storage and back, and encrypts text with AES into lowercase
 * hex.
 */
package com.renvarel.piaoshu.common.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地保存值的编码与解码，及提交给网页的加密
 */
public class EncodeAndDecodeUtil {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** 编码后保存，长度改变；"" 保持为 "" */
	public String encodeChangeLength(String value) {
		// Null and empty both give "", so decoding never gives back a null.
		if (value == null || value.length() == 0) {
			return "";
		}
		// Encodes the UTF-8 bytes without line breaks; every 3 bytes become 4 characters.
		return Base64.encodeToString(value.getBytes(UTF8), Base64.NO_WRAP);
	}

	/** encodeChangeLength 的逆过程 */
	public String decodeChangeLength(String value) {
		if (value == null || value.length() == 0) {
			return "";
		}
		return new String(Base64.decode(value, Base64.NO_WRAP), UTF8);
	}

	/**
	 * 用KEY的前16个字节作AES密钥加密，结果为十六进制字符串
	 */
	public String encryptToHex(String key, String text) {
		try {
			byte[] keyBytes = new byte[16];
			byte[] src = key.getBytes(UTF8);
			// Key bytes after the sixteenth are dropped, and a shorter key leaves the remaining
			// bytes zero.
			System.arraycopy(src, 0, keyBytes, 0, Math.min(src.length, 16));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
			StringBuilder hex = new StringBuilder();
			for (byte b : cipher.doFinal(text.getBytes(UTF8))) {
				// Each cipher byte becomes two hex digits; padding makes the cipher text a
				// multiple of 16 bytes, so a 5-byte text gives 32 hex characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a null key or text, gives "".
			return "";
		}
	}
}
