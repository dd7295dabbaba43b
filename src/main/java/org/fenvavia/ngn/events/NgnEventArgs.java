/*
 * Base for event payloads that are parcelled into broadcasts under EXTRA_EMBEDDED;
 * describeContents returns 0 because the shown subclasses write no file descriptors.
 */
package org.fenvavia.ngn.events;

import android.os.Parcelable;

/**
 * 事件参数基类, 随广播的 EXTRA_EMBEDDED 传递
 */
public abstract class NgnEventArgs implements Parcelable {
	public static final String EXTRA_EMBEDDED = NgnEventArgs.class.getCanonicalName() + ".EXTRA_EMBEDDED";

	@Override
	public int describeContents() {
		return 0;
	}
}
