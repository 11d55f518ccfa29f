// Stand-in for the media engine's native effects (not here). compileWebp writes the first of the
// frames it is given as a WebP image through Android's Bitmap (Android has no animated WebP
// encoder); with no frames it writes nothing.
package com.quavatro.meelivevideo;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoEffect {

    /** frames holds count frames of width x height pixels, 4 bytes each, in B, G, R, A order. */
    public static void compileWebp(byte[] frames, int width, int height, int count, String outputPath) {
        if (frames == null || width <= 0 || height <= 0 || count <= 0 || frames.length < width * height * 4) {
            return;
        }
        byte[] rgba = new byte[width * height * 4];
        for (int i = 0; i < rgba.length; i += 4) {
            rgba[i] = frames[i + 2];
            rgba[i + 1] = frames[i + 1];
            rgba[i + 2] = frames[i];
            rgba[i + 3] = frames[i + 3];
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(rgba));
        try (FileOutputStream out = new FileOutputStream(outputPath)) {
            bitmap.compress(Bitmap.CompressFormat.WEBP_LOSSLESS, 100, out);
        } catch (IOException ignored) {
            // no file: the caller reports the failure
        }
    }
}
