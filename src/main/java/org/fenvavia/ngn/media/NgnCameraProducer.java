package org.fenvavia.ngn.media;

/**
 * Camera selection for the video producer (no real camera: plain state)
 */
public class NgnCameraProducer {
	private static boolean sFrontFacing = true;

	public static void useFrontFacingCamera() {
		sFrontFacing = true;
	}

	public static void toggleCamera() {
		sFrontFacing = !sFrontFacing;
	}

	public static boolean isFrontFacingCameraEnabled() {
		return sFrontFacing;
	}
}
