/*
 * Marks a history call as audio-video when the video flag is set, otherwise as audio.
 */
package org.fenvavia.ngn.model;

import org.fenvavia.ngn.media.NgnMediaType;

/**
 * 音视频通话记录
 */
public class NgnHistoryAVCallEvent extends NgnHistoryEvent {

	public NgnHistoryAVCallEvent(boolean video, String remoteParty) {
		super(video ? NgnMediaType.AudioVideo : NgnMediaType.Audio, remoteParty);
	}
}
