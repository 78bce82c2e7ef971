/*
 * Checks whether the whole string is exactly eight ASCII digits, using a full-string regex match.
 */
package com.galdano.androidlib.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternUtils {
	
	public static boolean isNumericOf8(String str) {
		Pattern pattern = Pattern.compile("[0-9]{8}");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}

}
