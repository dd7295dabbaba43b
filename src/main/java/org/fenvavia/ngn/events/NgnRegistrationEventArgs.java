/*
 * Immutable payload of a registration event (event type, SIP code, reason phrase), sent with
 * ACTION_REGISTRATION_EVENT. Read order in the Parcel constructor matches write order in
 * writeToParcel, and the type travels by constant name.
 */
package org.fenvavia.ngn.events;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 注册事件: 广播 ACTION_REGISTRATION_EVENT
 */
public class NgnRegistrationEventArgs extends NgnEventArgs {
	public static final String ACTION_REGISTRATION_EVENT = NgnRegistrationEventArgs.class.getCanonicalName() + ".ACTION_REGISTRATION_EVENT";

	private final NgnRegistrationEventTypes mType;
	private final short mSipCode;
	private final String mPhrase;

	public NgnRegistrationEventArgs(NgnRegistrationEventTypes type, short sipCode, String phrase) {
		mType = type;
		mSipCode = sipCode;
		mPhrase = phrase;
	}

	private NgnRegistrationEventArgs(Parcel in) {
		mType = NgnRegistrationEventTypes.valueOf(in.readString());
		// The short is written as an int and cast back, so any short value, e.g. 200 or 401,
		// round-trips unchanged.
		mSipCode = (short) in.readInt();
		mPhrase = in.readString();
	}

	public NgnRegistrationEventTypes getEventType() {
		return mType;
	}

	public short getSipCode() {
		return mSipCode;
	}

	public String getPhrase() {
		return mPhrase;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mType.name());
		dest.writeInt(mSipCode);
		dest.writeString(mPhrase);
	}

	/**
	 * Rebuilds instances from a Parcel for broadcast receivers.
	 */
	public static final Parcelable.Creator<NgnRegistrationEventArgs> CREATOR = new Parcelable.Creator<NgnRegistrationEventArgs>() {
		public NgnRegistrationEventArgs createFromParcel(Parcel in) {
			return new NgnRegistrationEventArgs(in);
		}

		public NgnRegistrationEventArgs[] newArray(int size) {
			return new NgnRegistrationEventArgs[size];
		}
	};
}
