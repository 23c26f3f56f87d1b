package com.valrivik.rsa;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA helper for the values the server must be able to trust (the SMS token).
 */
public class RSATools {

	/**
	 * Encrypts data (UTF-8) with RSA/ECB/PKCS1Padding.
	 *
	 * @param publicKey
	 *            Base64 of the X.509 encoded public key
	 * @return Base64 of the cipher text, on one line
	 */
	public static String encryptByPublic(String data, String publicKey) {
		try {
			// DEFAULT also accepts key text that is split over several lines.
			byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(keyBytes));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// PKCS#1 padding takes 11 bytes, so a 2048-bit key takes at most 245 bytes of data;
			// more throws.
			byte[] out = cipher.doFinal(data.getBytes("UTF-8"));
			// NO_WRAP keeps the Base64 text without line breaks.
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			// Only a broken key or a missing algorithm gets here; the callers cannot go on without
			// the token.
			throw new IllegalStateException("RSA encryption failed", e);
		}
	}
}
