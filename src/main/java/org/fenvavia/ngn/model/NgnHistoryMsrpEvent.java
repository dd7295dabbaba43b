/*
 * An abstract history-event base with two nested subclasses that fix the media type to
 * FileTransfer or Chat. Callers supply only the remote party, which is passed unchanged to
 * NgnHistoryEvent.
 */
package org.fenvavia.ngn.model;

import org.fenvavia.ngn.media.NgnMediaType;

public abstract class NgnHistoryMsrpEvent extends NgnHistoryEvent {
	protected NgnHistoryMsrpEvent(NgnMediaType mediaType, String remoteParty) {
		super(mediaType, remoteParty);
	}

	public static class NgnHistoryFileTransferEvent extends NgnHistoryMsrpEvent{
		public NgnHistoryFileTransferEvent(String remoteParty) {
			super(NgnMediaType.FileTransfer, remoteParty);
		}
	}

	public static class NgnHistoryChatEvent extends NgnHistoryMsrpEvent{
		public NgnHistoryChatEvent(String remoteParty) {
			super(NgnMediaType.Chat, remoteParty);
		}
	}
}
