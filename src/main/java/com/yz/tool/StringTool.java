package com.yz.tool;

/**
 * Input checks and text search.
 */
public class StringTool {

	/**
	 * 11-digit mainland mobile number starting with 1.
	 */
	public static boolean isMobileNO(String str) {
		// matches() tests the whole string: "1" followed by exactly ten digits.
		return str.matches("1\\d{10}");
	}

	/**
	 * False for an all-digit password.
	 */
	public static boolean isPass(String str) {
		// The empty string also matches \\d*, so it fails as well.
		return !str.matches("\\d*");
	}

	/**
	 * 15 digits, or 17 digits and a digit or X.
	 */
	public static boolean isIdCard(String str) {
		return str.matches("\\d{15}|\\d{17}[\\dXx]");
	}

	/**
	 * True when text contains query; an empty or null query matches everything.
	 */
	public static boolean isContain(String text, String query) {
		return query == null || query.length() == 0 || (text != null && text.contains(query));
	}
}
