package com.tellaza.quicktouch.utils;

import java.util.regex.Pattern;

/**
 * Regular-expression checks.
 */
public class RegexUtils {

	/**
	 * Same pattern as TryVerifyActivity's private copy: 11 digits starting with 13, 15 or 18, or
	 * '0', one of '1' ',' '2', then a space.
	 */
	public static boolean checkMobileAndPhone(String moblieAndPhoneString) {
		String regExp = "((^(13|15|18)[0-9]{9}$)|(^0[1,2]{1} ))";
		return Pattern.compile(regExp).matcher(moblieAndPhoneString).matches();
	}
}
