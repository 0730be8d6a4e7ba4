/*
 * XORs the UTF-8 bytes of a string with a fixed key string, repeating the key as needed, and
 * decodes the result back into a string. An encoding failure is logged and gives an empty string.
 */
package com.solvito.android.obfuscate;

import com.solvito.util.Log;

import java.io.UnsupportedEncodingException;

public class BasicObfuscate {

	private static final String TAG       = Log.generateTag("kkutils", BasicObfuscate.class);
	private final String        dataEncoding;

	public BasicObfuscate() {
		dataEncoding = "UTF-8";
	}

	public String go(String string) {

		return this.goWithHash(string, "[]");
	}

	private String goWithHash(String string, String hash) {

		String result;

		try {
			byte[] stringBytes = this.getBytes(string);
			byte[] hashBytes   = this.getBytes(hash);

			int hashBytesIndex = 0;

			// The key index wraps to zero after its last byte, so a three-byte key is applied as
			// bytes 0,1,2,0,1,2 across the input. Empty input never enters the loop and comes back
			// as an empty string.
			for (int x = 0; x < stringBytes.length; x++) {
				stringBytes[x] ^= hashBytes[hashBytesIndex];
				hashBytesIndex++;
				if (hashBytesIndex == hashBytes.length) {
					hashBytesIndex = 0;
				}
			}

			result = new String(stringBytes, dataEncoding);

		} catch (UnsupportedEncodingException e) {
			Log.d(TAG, "failed to obfuscate", e);
			result = "";
		}

		return result;
	}

	private byte[] getBytes(String obfuscateKey) throws UnsupportedEncodingException {

		return obfuscateKey.getBytes(dataEncoding);
	}
}
