/*
 * Device stand-in: the device's JPEG encoder behind YuvImage.compressToJpeg, which Robolectric, the
 * app's host here, does not have. Registered for every run in robolectric.properties; it turns the
 * NV21 preview frame into colours (JFIF) and lets Bitmap encode them.
 */
package com.evnono.creditstore.camera;

import android.graphics.Bitmap;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.OutputStream;

@Implements(YuvImage.class)
public class ShadowYuvImage {
    @Implementation
    protected static boolean nativeCompressToJpeg(byte[] yuv, int format, int width, int height, int[] offsets,
                                                  int[] strides, int quality, OutputStream stream, byte[] storage) {
        int[] colours = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int lum = yuv[offsets[0] + y * strides[0] + x] & 0xFF;
                int vu = offsets[1] + y / 2 * strides[1] + (x & ~1);
                int v = (yuv[vu] & 0xFF) - 128, u = (yuv[vu + 1] & 0xFF) - 128;
                colours[y * width + x] = 0xFF000000 | clamp(lum + 1.402 * v) << 16
                        | clamp(lum - 0.344136 * u - 0.714136 * v) << 8 | clamp(lum + 1.772 * u);
            }
        }
        return Bitmap.createBitmap(colours, width, height, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(double v) {
        return (int) Math.max(0, Math.min(255, Math.round(v)));
    }
}
