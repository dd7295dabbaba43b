/*
 * Stand-in for the Umeng feedback SDK enum com.umeng.fb.NotificationType (how a developer reply is shown).
 */
package com.umeng.fb;

public enum NotificationType {
	AlertDialog
}
