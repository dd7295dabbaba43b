package com.telnera.icatch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.fenvavia.Utils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** A camera frame turned a quarter (Utils.yuv420spToByte; no screen calls it) keeps its shape: 4×2 becomes 2×4. */
@RunWith(RobolectricTestRunner.class)
public class FrameRotateTest {
	@Test
	public void quarterTurnSwapsTheSides() {
		// A YUV420SP frame takes width × height × 3/2 bytes: 4 × 2 luma plus 4 chroma makes 12.
		// The result is an encoded image, decoded back to read its size.
		byte[] png = Utils.yuv420spToByte(new byte[4 * 2 * 3 / 2], 4, 2, 90);
		Bitmap turned = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(2, turned.getWidth());
		assertEquals(4, turned.getHeight());
	}
}
