/*
 * Encrypts and decrypts strings with DES in ECB mode with PKCS5 padding, carrying the cipher bytes
 * as Base64 without line breaks. initKey must run first: it builds the one static key that every
 * encrypt and decrypt call uses. The singleton holds no state of its own.
 */
package com.example.aa.util;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encryption of the data kept in SharedPreferences (sid, user JSON), as Base64 text. The key is
 * derived from the app's package name.
 */
public class DesUtil {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static DesUtil instance;
	private static SecretKey key;

	public static void initKey(Context context) {
		try {
			// DESKeySpec takes the first 8 bytes of the name. A name shorter than 8 bytes throws,
			// which is logged and leaves the key null.
			DESKeySpec spec = new DESKeySpec(context.getPackageName().getBytes(UTF8));
			key = SecretKeyFactory.getInstance("DES").generateSecret(spec);
		} catch (Exception e) {
			LogUtil.e("DesUtil initKey failed: " + e);
		}
	}

	public static synchronized DesUtil getInstance() {
		if (instance == null) {
			instance = new DesUtil();
		}
		return instance;
	}

	public String encrypt(String data) throws Exception {
		// A new Cipher is made on each call, so calls from several threads do not share cipher
		// state.
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return Base64.encodeToString(cipher.doFinal(data.getBytes(UTF8)), Base64.NO_WRAP);
	}

	public String decrypt(String data) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), UTF8);
	}
}
