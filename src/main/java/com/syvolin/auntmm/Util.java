/*
 * Static helpers: debug logging under one tag, a mobile-number check against a pattern compiled
 * once, and MD5 hashing into hex text.
 */
package com.syvolin.auntmm;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

public class Util {
	private static final String TAG = "Util";
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static void log(String msg) {
		Log.d(TAG, msg);
	}

	/**
	 * An 11-digit mainland mobile number: 1, then 3 to 9, then nine digits.
	 */
	public static boolean isMobileNO(String mobile) {
		// A null number gives false rather than an exception; matches() needs the whole text to
		// fit, so a longer string with a valid start fails.
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	/**
	 * Lowercase hex MD5 of the UTF-8 bytes; passwords travel so.
	 */
	public static String stringToMD5(String str) {
		try {
			return MyMD5.byteToHexString(MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			// Every Java platform must provide MD5 and UTF-8, so this is not expected; it is
			// rethrown unchecked so callers need no checked exceptions.
			throw new IllegalStateException(e);
		}
	}
}
