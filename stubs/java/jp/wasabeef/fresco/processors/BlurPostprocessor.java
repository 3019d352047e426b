package jp.wasabeef.fresco.processors;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.imagepipeline.request.BasePostprocessor;

/**
 * Stand-in for the Fresco blur postprocessor (the processors library is not served). It blurs the
 * decoded picture with a box blur of the given radius, run horizontally then vertically, twice,
 * which comes close to a gaussian blur.
 */
public class BlurPostprocessor extends BasePostprocessor {

    private final int mRadius;

    public BlurPostprocessor(Context context, int radius) {
        mRadius = radius;
    }

    /** Fresco hands the decoded picture as source and a bitmap of its size for the result. */
    @Override
    public void process(Bitmap dest, Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, width, height, 1, width);
            boxBlur(pixels, height, width, width, 1);
        }
        dest.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Blurs each of {@code lines} lines of {@code length} pixels; {@code step} is the distance of
     * neighbours along a line, {@code lineStep} the distance from one line's start to the next's.
     * Pixels past the edges count as the edge pixel.
     */
    private void boxBlur(int[] pixels, int length, int lines, int step, int lineStep) {
        int window = 2 * mRadius + 1;
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            int start = l * lineStep;
            for (int i = 0; i < length; i++) {
                line[i] = pixels[start + i * step];
            }
            long[] sum = new long[4];
            for (int i = -mRadius; i <= mRadius; i++) {
                add(sum, line[clamp(i, length)], 1);
            }
            for (int i = 0; i < length; i++) {
                pixels[start + i * step] = (int) (sum[0] / window) << 24 | (int) (sum[1] / window) << 16
                        | (int) (sum[2] / window) << 8 | (int) (sum[3] / window);
                add(sum, line[clamp(i + mRadius + 1, length)], 1);
                add(sum, line[clamp(i - mRadius, length)], -1);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static void add(long[] sum, int color, int sign) {
        sum[0] += sign * (color >>> 24);
        sum[1] += sign * ((color >> 16) & 0xff);
        sum[2] += sign * ((color >> 8) & 0xff);
        sum[3] += sign * (color & 0xff);
    }

    @Override
    public String getName() {
        return "BlurPostprocessor";
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        return new SimpleCacheKey("blur radius=" + mRadius);
    }
}
