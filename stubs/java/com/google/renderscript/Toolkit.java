/*
 * Stand-in for the RenderScript Intrinsics Replacement Toolkit (com.google.renderscript.Toolkit), which
 * is not published to a served registry. Only blur(Bitmap, int) is provided: three passes of a box blur
 * on the ARGB pixels, which approximate the toolkit's Gaussian blur of the same radius.
 */
package com.google.renderscript;

import android.graphics.Bitmap;

public final class Toolkit {
    private Toolkit() {
    }

    /** A blurred copy of inputBitmap; radius is clamped to 1..25 as in the toolkit. */
    public static Bitmap blur(Bitmap inputBitmap, int radius) {
        int r = Math.max(1, Math.min(25, radius));
        int width = inputBitmap.getWidth();
        int height = inputBitmap.getHeight();
        int[] pixels = new int[width * height];
        inputBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        // Each box pass spreads by about r/3, so three passes reach roughly the requested radius.
        int box = Math.max(1, r / 3);
        for (int pass = 0; pass < 3; pass++) {
            boxPass(pixels, buffer, width, height, box, true);
            boxPass(buffer, pixels, width, height, box, false);
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        output.setPixels(pixels, 0, width, 0, 0, width, height);
        return output;
    }

    // Averages each pixel with its neighbours within box along one axis, clamping at the edges.
    private static void boxPass(int[] in, int[] out, int width, int height, int box, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int window = box * 2 + 1;
        for (int line = 0; line < lines; line++) {
            long a = 0, red = 0, green = 0, blue = 0;
            for (int i = -box; i <= box; i++) {
                int p = in[index(line, clamp(i, length), width, horizontal)];
                a += p >>> 24; red += (p >> 16) & 0xFF; green += (p >> 8) & 0xFF; blue += p & 0xFF;
            }
            for (int pos = 0; pos < length; pos++) {
                out[index(line, pos, width, horizontal)] = (int) ((a / window) << 24 | (red / window) << 16
                        | (green / window) << 8 | (blue / window));
                int leaving = in[index(line, clamp(pos - box, length), width, horizontal)];
                int entering = in[index(line, clamp(pos + box + 1, length), width, horizontal)];
                a += (entering >>> 24) - (leaving >>> 24);
                red += ((entering >> 16) & 0xFF) - ((leaving >> 16) & 0xFF);
                green += ((entering >> 8) & 0xFF) - ((leaving >> 8) & 0xFF);
                blue += (entering & 0xFF) - (leaving & 0xFF);
            }
        }
    }

    private static int clamp(int pos, int length) {
        return pos < 0 ? 0 : (pos >= length ? length - 1 : pos);
    }

    private static int index(int line, int pos, int width, boolean horizontal) {
        return horizontal ? line * width + pos : pos * width + line;
    }
}
