/*
 * Null-safe emptiness check and integer parsing with a fallback.
 */
package org.fenvavia.ngn.utils;

public class NgnStringUtils {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	// 解析失败时返回缺省值
	public static int parseInt(String s, int defaultValue) {
		try {
			// Null, surrounding spaces or a value beyond int range also give the default.
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
