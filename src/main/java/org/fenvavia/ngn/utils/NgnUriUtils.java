/*
 * Turns dial strings into SIP URIs, filling in the configured realm, and pulls digit-only phone
 * numbers out of tel: and sip: URIs.
 */
package org.fenvavia.ngn.utils;

import org.fenvavia.ngn.NgnEngine;

/**
 * SIP/tel 地址处理
 */
public class NgnUriUtils {

	// 号码或地址 -> sip:号码@域 (sip:/sips:/tel: 原样返回); 空时 null
	public static String makeValidSipUri(String uri) {
		if (NgnStringUtils.isNullOrEmpty(uri)) {
			return null;
		}
		if (uri.startsWith("sip:") || uri.startsWith("sips:")) {
			return uri.replace("#", "%23");
		}
		if (uri.startsWith("tel:")) {
			return uri;
		}
		// "user@host" becomes "sip:user@host", and # is not escaped here.
		if (uri.contains("@")) {
			return "sip:" + uri;
		}
		// Example: "12#3" with realm "sip:r" gives "sip:12%233@r", and an empty realm gives null.
		String realm = NgnEngine.getInstance().getConfigurationService().getString(NgnConfigurationEntry.NETWORK_REALM, "");
		if (realm.startsWith("sip:")) {
			realm = realm.substring(4);
		}
		if (NgnStringUtils.isNullOrEmpty(realm)) {
			return null;
		}
		return "sip:" + uri.replace("#", "%23") + "@" + realm;
	}

	// tel:/sip: 地址中的电话号码, 不是号码时 null
	public static String getValidPhoneNumber(String uri) {
		if (uri == null) {
			return null;
		}
		// With no colon, indexOf gives -1 and the whole string is checked. Examples:
		// "sip:+86100@h" gives "+86100", "tel:123;x" gives "123", and "sip:bob@h" gives null.
		int start = uri.indexOf(':');
		String number = uri.substring(start + 1);
		int end = number.indexOf('@');
		if (end < 0) {
			end = number.indexOf(';');
		}
		if (end >= 0) {
			number = number.substring(0, end);
		}
		return number.matches("\\+?[0-9]+") ? number : null;
	}
}
