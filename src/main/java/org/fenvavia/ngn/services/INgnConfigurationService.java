/*
 * Typed string, int and boolean entries. Each put has an overload with and without the commit
 * flag, and each get takes a value to fall back on.
 */
package org.fenvavia.ngn.services;

/**
 * 持久化的键值配置; commit 为 true 时立即写入
 */
public interface INgnConfigurationService {
	boolean putString(String entry, String value, boolean commit);
	boolean putString(String entry, String value);
	boolean putInt(String entry, int value, boolean commit);
	boolean putInt(String entry, int value);
	boolean putBoolean(String entry, boolean value, boolean commit);
	boolean putBoolean(String entry, boolean value);

	String getString(String entry, String defaultValue);
	int getInt(String entry, int defaultValue);
	boolean getBoolean(String entry, boolean defaultValue);
}
