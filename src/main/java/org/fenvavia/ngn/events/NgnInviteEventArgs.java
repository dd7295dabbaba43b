/*
 * Immutable payload of a call event (session id, event type, media type, reason phrase), sent with
 * ACTION_INVITE_EVENT. writeToParcel and the Parcel constructor must keep the same field order.
 * Enums are written by name and read back with valueOf, so renaming a constant breaks parcels
 * written under the old name, and a null type or media type fails when written.
 */
package org.fenvavia.ngn.events;

import android.os.Parcel;
import android.os.Parcelable;

import org.fenvavia.ngn.media.NgnMediaType;

/**
 * 呼叫 (INVITE) 事件: 广播 ACTION_INVITE_EVENT
 */
public class NgnInviteEventArgs extends NgnEventArgs {
	public static final String ACTION_INVITE_EVENT = NgnInviteEventArgs.class.getCanonicalName() + ".ACTION_INVITE_EVENT";

	private final long mSessionId;
	private final NgnInviteEventTypes mType;
	private final NgnMediaType mMediaType;
	private final String mPhrase;

	public NgnInviteEventArgs(long sessionId, NgnInviteEventTypes type, NgnMediaType mediaType, String phrase) {
		mSessionId = sessionId;
		mType = type;
		mMediaType = mediaType;
		mPhrase = phrase;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them.
	 */
	private NgnInviteEventArgs(Parcel in) {
		mSessionId = in.readLong();
		mType = NgnInviteEventTypes.valueOf(in.readString());
		mMediaType = NgnMediaType.valueOf(in.readString());
		// The phrase may be null; writeString and readString carry null through.
		mPhrase = in.readString();
	}

	public long getSessionId() {
		return mSessionId;
	}

	public NgnInviteEventTypes getEventType() {
		return mType;
	}

	public NgnMediaType getMediaType() {
		return mMediaType;
	}

	public String getPhrase() {
		return mPhrase;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mSessionId);
		dest.writeString(mType.name());
		dest.writeString(mMediaType.name());
		dest.writeString(mPhrase);
	}

	/**
	 * Parcel uses CREATOR to rebuild the object through the private constructor.
	 */
	public static final Parcelable.Creator<NgnInviteEventArgs> CREATOR = new Parcelable.Creator<NgnInviteEventArgs>() {
		public NgnInviteEventArgs createFromParcel(Parcel in) {
			return new NgnInviteEventArgs(in);
		}

		public NgnInviteEventArgs[] newArray(int size) {
			return new NgnInviteEventArgs[size];
		}
	};
}
