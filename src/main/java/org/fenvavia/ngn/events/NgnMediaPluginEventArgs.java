/*
 * Immutable payload of a media plugin event (plugin id, media type, outcome), sent with
 * ACTION_MEDIA_PLUGIN_EVENT. The Parcel constructor must read in the same order writeToParcel
 * writes: id, media type, event type. Both enums travel by constant name, so a null value fails on
 * write and a renamed constant fails on read.
 */
package org.fenvavia.ngn.events;

import android.os.Parcel;
import android.os.Parcelable;

import org.fenvavia.ngn.media.NgnMediaType;

/**
 * 媒体插件 (音视频采集/播放) 事件: 广播 ACTION_MEDIA_PLUGIN_EVENT
 */
public class NgnMediaPluginEventArgs extends NgnEventArgs {
	public static final String ACTION_MEDIA_PLUGIN_EVENT = NgnMediaPluginEventArgs.class.getCanonicalName() + ".ACTION_MEDIA_PLUGIN_EVENT";

	private final long mPluginId;
	private final NgnMediaType mMediaType;
	private final NgnMediaPluginEventTypes mType;

	public NgnMediaPluginEventArgs(long pluginId, NgnMediaType mediaType, NgnMediaPluginEventTypes type) {
		mPluginId = pluginId;
		mMediaType = mediaType;
		mType = type;
	}

	/**
	 * Order here mirrors writeToParcel; swapping the two strings would hand each name to the wrong
	 * valueOf.
	 */
	private NgnMediaPluginEventArgs(Parcel in) {
		mPluginId = in.readLong();
		mMediaType = NgnMediaType.valueOf(in.readString());
		mType = NgnMediaPluginEventTypes.valueOf(in.readString());
	}

	public long getPluginId() {
		return mPluginId;
	}

	public NgnMediaType getMediaType() {
		return mMediaType;
	}

	public NgnMediaPluginEventTypes getEventType() {
		return mType;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mPluginId);
		dest.writeString(mMediaType.name());
		dest.writeString(mType.name());
	}

	/**
	 * Rebuilds instances from a Parcel for broadcast receivers.
	 */
	public static final Parcelable.Creator<NgnMediaPluginEventArgs> CREATOR = new Parcelable.Creator<NgnMediaPluginEventArgs>() {
		public NgnMediaPluginEventArgs createFromParcel(Parcel in) {
			return new NgnMediaPluginEventArgs(in);
		}

		public NgnMediaPluginEventArgs[] newArray(int size) {
			return new NgnMediaPluginEventArgs[size];
		}
	};
}
