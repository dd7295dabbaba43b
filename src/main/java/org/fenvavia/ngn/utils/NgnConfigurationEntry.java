/*
 * Names the keys for configuration values. Each key is the entry's name, a dot and this class's
 * canonical name, e.g. "NETWORK_REALM.org.fenvavia.ngn.utils.NgnConfigurationEntry", so renaming
 * or moving the class changes every key.
 */
package org.fenvavia.ngn.utils;

/**
 * 配置项的键
 */
public class NgnConfigurationEntry {
	/**
	 * Must stay above the keys. It is not a compile-time constant, so any key initialized before
	 * it would embed "null".
	 */
	private final static String TAG = NgnConfigurationEntry.class.getCanonicalName();

	// General
	public static final String GENERAL_AUTOSTART = "GENERAL_AUTOSTART." + TAG;
	public static final String GENERAL_ENUM_DOMAIN = "GENERAL_ENUM_DOMAIN." + TAG;

	// Identity
	public static final String IDENTITY_DISPLAY_NAME = "IDENTITY_DISPLAY_NAME." + TAG;
	public static final String IDENTITY_IMPU = "IDENTITY_IMPU." + TAG;
	public static final String IDENTITY_IMPI = "IDENTITY_IMPI." + TAG;
	public static final String IDENTITY_PASSWORD = "IDENTITY_PASSWORD." + TAG;

	// Network
	public static final String NETWORK_REALM = "NETWORK_REALM." + TAG;
	public static final String NETWORK_PCSCF_HOST = "NETWORK_PCSCF_HOST." + TAG;
	public static final String NETWORK_PCSCF_PORT = "NETWORK_PCSCF_PORT." + TAG;
	public static final String NETWORK_USE_3G = "NETWORK_USE_3G." + TAG;

	// NAT Traversal
	public static final String NATT_USE_STUN = "NATT_USE_STUN." + TAG;
	public static final String NATT_STUN_SERVER = "NATT_STUN_SERVER." + TAG;
	public static final String NATT_STUN_PORT = "NATT_STUN_PORT." + TAG;

	// Media
	public static final String MEDIA_CODECS = "MEDIA_CODECS." + TAG;

	// XCAP
	public static final String XCAP_USERNAME = "XCAP_USERNAME." + TAG;
}
