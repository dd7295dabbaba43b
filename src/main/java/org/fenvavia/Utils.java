/*
 * Converts camera frames held in a semi-planar YUV420 layout (a full luma plane followed by
 * interleaved V,U bytes) into images. rotateYUV420SP turns the luma plane a quarter turn, and
 * yuv420spToBitmap decodes the whole frame to an ARGB bitmap. yuv420spToByte chains that decode
 * with a Matrix rotation, a rescale and PNG encoding. Each decode also stores its bitmap in the
 * shared static testBitmap, replacing the previous frame's.
 */
package org.fenvavia;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

public class Utils {
	/**
	 * Holds the last bitmap produced by yuv420spToBitmap; every call overwrites it.
	 */
	public static Bitmap testBitmap;
	// Rotates only the luma (Y) plane in place; the chroma data is left untouched.
	public static final byte[] rotateYUV420SP(byte[] yuv420sp, int w, int h)    
	{    
	    byte[] yuv= new byte[w*h];
	    int num=w*h;
	    for(int j=0;j<w;j++) { 
	        for(int i=0;i<h;i++) {
	            // Output row j has length h and is source column w-1-j read top to bottom, which
	            // is a 90° counterclockwise turn; with w=4 and h=2, yuv[0] comes from source index
	            // 3.
	            yuv[j*h+i]=yuv420sp[w*i+(w-j-1)];
	        }
	    }
	    for(int i=0;i<num;i++){
	        yuv420sp[i]=yuv[i];
	    }   
	    return yuv420sp;
	}
	public static final Bitmap yuv420spToBitmap(byte[] yuv420sp, int width, int height) {
	    final int frameSize = width * height;
	    int[] rgb = new int[frameSize];
	    
	    for (int j = 0, yp = 0; j < height; j++) {       
	        // Chroma starts after the w*h luma bytes, and each pair of pixel rows shares one row
	        // of V,U bytes, hence j>>1.
	        int uvp = frameSize + (j >> 1) * width;
	        int u = 0;
	        int v = 0;
	        for (int i = 0; i < width; i++, yp++) {
	            int y = (0xff & yuv420sp[yp]) - 16;
	            if (y < 0) y = 0;
	            // One V,U pair is read on every even pixel and reused by the odd pixel after it.
	            if ((i & 1) == 0) {
	                v = (0xff & yuv420sp[uvp++]) - 128;
	                u = (0xff & yuv420sp[uvp++]) - 128;
	            }

	            int y1192 = 1192 * y;
	            int r = (y1192 + 1634 * v);
	            int g = (y1192 - 833 * v - 400 * u);
	            int b = (y1192 + 2066 * u);

	            // The channel values carry 10 fractional bits, so clamping to 2^18-1 keeps 8
	            // integer bits; the shifts below move those bits into place, for example r bits
	            // 10-17 to bits 16-23.
	            r = (r < 0) ? 0 : ((r > 262143) ? 262143 : r);
	            g = (g < 0) ? 0 : ((g > 262143) ? 262143 : g);
	            b = (b < 0) ? 0 : ((b > 262143) ? 262143 : b);
	            
	            rgb[yp] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
	        }
	    }
	    testBitmap = Bitmap.createBitmap(rgb, width, height, Bitmap.Config.ARGB_4444);
	    return testBitmap;
	}
	
	public static final byte[] yuv420spToByte(byte[] yuv420sp, int width, int height,int rotate){
		Bitmap temp = yuv420spToBitmap(yuv420sp, width, height);
	    Matrix matrix = new Matrix();
		matrix.postRotate(rotate);
		
		boolean swap = rotate % 180 != 0;// 转90/270度时宽高互换
		// The rotated bitmap is rescaled to the swapped size, so 640x480 at 90° becomes 480x640,
		// while 0° or 180° keeps the size unchanged.
		temp =Bitmap.createScaledBitmap(Bitmap.createBitmap(temp, 0, 0,
				width, height, matrix, true), swap ? height : width, swap ? width : height, true );
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 0 has no effect on the output.
		temp.compress(Bitmap.CompressFormat.PNG, 0, bos);
		return bos.toByteArray();
	}	
}
