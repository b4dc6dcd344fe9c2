/*
 * Encrypts a byte array with AES in CBC mode under a fixed IV and returns the ciphertext as
 * Base64-encoded bytes, or null when any step throws, such as a key whose byte length AES does not
 * accept.
 */
package com.jalnotia.callerid.callrecorder.uploadrecord;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

	public static byte[] encrypt(byte[] content, String key) {
		byte[] ret = null;
		try {
			Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");

			int blockSize = aes.getBlockSize();

			int plaintextLength = content.length;

			// zero-pad the plaintext up to a whole number of blocks
			if (plaintextLength % blockSize != 0) {
				// With AES's 16-byte block, 20 bytes become 20 + (16 - 4) = 32, and the 12 added
				// bytes stay zero from the array allocation.
				plaintextLength = plaintextLength + (blockSize - (plaintextLength % blockSize));
			}

			byte[] plaintext = new byte[plaintextLength];
			System.arraycopy(content, 0, plaintext, 0, content.length);

			SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");

			aes.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec("2017110813230000".getBytes()));

			ret = Base64.encode(aes.doFinal(plaintext), Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

}
