/*
 * Stores and reads settings as key-value pairs in a private SharedPreferences file of the
 * application context. Each put opens an editor, writes one entry and hands it to save. The
 * two-argument overloads save asynchronously.
 */
package org.fenvavia.ngn.services.impl;

import android.content.Context;
import android.content.SharedPreferences;

import org.fenvavia.ngn.NgnApplication;
import org.fenvavia.ngn.services.INgnConfigurationService;

/**
 * 配置服务: 保存在 SharedPreferences
 */
public class NgnConfigurationService implements INgnConfigurationService {
	private static final String PREFERENCES_NAME = "ngn_configuration";

	// 每次取当前应用的 SharedPreferences
	private SharedPreferences prefs() {
		// Looked up on every call rather than cached, so each read and write goes through the
		// current application context.
		return NgnApplication.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * With commit, the write is synchronous and the result says whether it succeeded. Otherwise
	 * apply queues the write and true is returned before the data reaches disk.
	 */
	private static boolean save(SharedPreferences.Editor editor, boolean commit) {
		if (commit) {
			return editor.commit();
		}
		editor.apply();
		return true;
	}

	@Override
	public boolean putString(String entry, String value, boolean commit) {
		// null 即删除该项
		return save(prefs().edit().putString(entry, value), commit);
	}

	@Override
	public boolean putString(String entry, String value) {
		// The overloads without a commit flag use apply.
		return putString(entry, value, false);
	}

	@Override
	public boolean putInt(String entry, int value, boolean commit) {
		return save(prefs().edit().putInt(entry, value), commit);
	}

	@Override
	public boolean putInt(String entry, int value) {
		return putInt(entry, value, false);
	}

	@Override
	public boolean putBoolean(String entry, boolean value, boolean commit) {
		return save(prefs().edit().putBoolean(entry, value), commit);
	}

	@Override
	public boolean putBoolean(String entry, boolean value) {
		return putBoolean(entry, value, false);
	}

	@Override
	public String getString(String entry, String defaultValue) {
		return prefs().getString(entry, defaultValue);
	}

	@Override
	public int getInt(String entry, int defaultValue) {
		return prefs().getInt(entry, defaultValue);
	}

	@Override
	public boolean getBoolean(String entry, boolean defaultValue) {
		return prefs().getBoolean(entry, defaultValue);
	}
}
