/*
 * Splits a key=value&key=value response string into a map once, at construction, and answers
 * lookups by key afterwards.
 */
package com.telnera.icatch.service;

import java.util.HashMap;

public class SessionParser {
	private static String TAG = SessionParser.class.getCanonicalName();
	private String response;
	private HashMap<String, String> map;
	private final int capacity = 5;

	public SessionParser(String response) {
		this.response = response;
		map = new HashMap<String, String>(capacity);
		parseSession();
	}

	public String getStringAt(String key) {
		return map.get(key);
	}

	/**
	 * Consumes the buffer one pair at a time. For example, "x=1&y= 7 " yields x→"1" and then
	 * y→"7", because only the last value is trimmed. Parsing stops when no "=" remains or when an
	 * "=" sits at position 0. A repeated key keeps its later value.
	 */
	private void parseSession() {
		StringBuffer result = new StringBuffer(response);
		int index = 0;
		String key;
		String value;
		while ((index = result.indexOf("=")) > 0) {
			key = result.substring(0, index);
			result.delete(0, index + 1);
			index = result.indexOf("&");
			if (index >= 0) {	// 值可以为空: "a=&b=2"
				value = result.substring(0, index);
				result.delete(0, index + 1);
			} else {
				value = result.toString().trim();
				// the rest is the last value, stop parsing
				result.setLength(0);
			}
			addHashMap(key, value);
		}
	}

	private void addHashMap(String key, String value) {
		map.put(key, value);
	}

}
