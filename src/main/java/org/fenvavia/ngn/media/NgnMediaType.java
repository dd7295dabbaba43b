/*
 * Media kinds carried by invite and plugin events; parcelled by constant name, so renaming one
 * breaks reading.
 */
package org.fenvavia.ngn.media;

public enum NgnMediaType {
	None,
	Audio,
	Video,
	AudioVideo,
	SMS,
	Chat,
	FileTransfer,
}
