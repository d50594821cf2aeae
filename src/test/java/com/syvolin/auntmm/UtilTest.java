/*
 * Checks the mobile-number pattern at its edges (second digit, length, a letter, empty text) and
 * the MD5 hex output for known inputs.
 */
package com.syvolin.auntmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void mobileNumbersAreElevenDigitsStartingOneThreeToNine() {
		assertTrue(Util.isMobileNO("13812345678"));
		assertTrue(Util.isMobileNO("19912345678"));
		// The second digit, 2, lies outside 3 to 9.
		assertFalse(Util.isMobileNO("12812345678"));
		assertFalse(Util.isMobileNO("1381234567"));
		// Both ten and twelve digits fail, because the whole text must match.
		assertFalse(Util.isMobileNO("138123456789"));
		assertFalse(Util.isMobileNO("1381234567a"));
		assertFalse(Util.isMobileNO(""));
	}

	@Test
	public void passwordsTravelAsLowercaseHexMd5() {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", Util.stringToMD5("123456"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Util.stringToMD5(""));
	}
}
