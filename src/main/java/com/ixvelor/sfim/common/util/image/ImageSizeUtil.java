/*
 * Computes sample factors that shrink an image to a pixel budget or to a requested size, and
 * raises a factor until the decoded image fits the OpenGL maximum texture size. getMaxTextureSize
 * queries GLES10 once and caches a positive answer in a static field. adjustToTextureLimit reads
 * that cached value and rounds its result up with nextPowerOfTwo.
 */
package com.ixvelor.sfim.common.util.image;

import android.opengl.GLES10;

/**
 * 图片尺寸控制工具类
 */
public class ImageSizeUtil {
    /**
     * Cached GL_MAX_TEXTURE_SIZE, where 0 means it has not been queried yet or the query gave no
     * usable value.
     */
    private static int maxTextureSize;

    /**
     * 求出系统的最大的图片尺寸（系统图片尺寸由opengl控制）
     */
    public static final int getMaxTextureSize() {
        // Only a positive value counts as cached, so if the query leaves buff[0] at 0, the next
        // call queries again.
        if (maxTextureSize > 0) {
            return maxTextureSize;
        }

        //固定buffer的大小
        int[] buff = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, buff, 0);
        maxTextureSize = buff[0];
        return maxTextureSize;
    }

    // 把size向上扩为2的次方
    private static final int nextPowerOfTwo(int size) {
        // Powers of two and 0 come back unchanged, because x & (x - 1) clears the lowest set bit.
        // Otherwise the loop counts the bit length: 5 shifts to 2, 1, 0, which gives idx 3 and a
        // result of 8.
        if ((size & (size - 1)) == 0) {
            return size;
        }

        int idx = 0;
        while (size > 0) {
            size >>= 1;
            idx += 1;
        }
        return (1 << idx);
    }

    /**
     * 保证一次读入的像素量必须小于wantPixels（以计算采样因子）
     *
     * @param width         图片宽度
     * @param height        图片高度
     * @param wantPixels    指定了读入图片需要像素总量的限制（不是微内存限制）
     * @return 采样因子
     */
    public static int calculateSampleSize(int width, int height, int wantPixels) {
        int initialSize = 1;
        if(width > 0 && height > 0) {
            // The factor is the truncated square root of how many times the image exceeds the
            // budget: 4000x3000 with wantPixels 1,000,000 gives r = 12, sqrt 3.46, factor 3. That
            // factor yields 1333x1000.
            double r = (float)(width * height) / wantPixels;
            initialSize = (int)Math.sqrt(r);

            // 最小为1
            if(initialSize < 1) {
                initialSize = 1;
            }
        }

        return initialSize;
    }


    public static int calculateSampleSizeFixed(int width, int height, int reqWidth, int reqHeight) {
        if (width <= 0 || height <= 0) {
            return 1;
        }
        if (reqWidth <= 0 && reqHeight <= 0) {
            return 1;
        }

        if (reqWidth <= 0) {
            // A missing side is derived from the other side using the source aspect ratio,
            // rounded. For example, 4000x3000 with reqWidth 1000 gives reqHeight 750.
            reqWidth = (int) (width * reqHeight / (float) height + 0.5f);
        } else if (reqHeight <= 0) {
            reqHeight = (int) (height * reqWidth / (float) width + 0.5f);
        }

        int sampleSize = 1;
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will
            // guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            sampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

            if(sampleSize == 0)
            {
                sampleSize = 1;
            }

            final int pixels = width * height;
            final int reqPixels = reqWidth * reqHeight;

            // This offers some additional logic in case the image has a
            // strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might
            // still
            // end up being too large to fit into memory. So we need to
            // adjust
            // the sample size upward to reduce the total pixels.
            float totalReqPixelsCap = reqPixels * 2.0f;

            // For an 8000x1000 source with a 500x500 request, the ratios are 2 and 16, so the
            // factor starts at 2. 8,000,000 / 4 is above the 500,000 cap, factor 3 leaves about
            // 888,889, and factor 4 gives exactly 500,000, which ends the loop.
            while ((pixels / (sampleSize * 1f * sampleSize)) > totalReqPixelsCap) {
                sampleSize++;
            }
        }

        return sampleSize;
    }

    /**
     * 按图片路径读取尺寸后计算采样因子
     *
     * @param filePath      图片路径
     * @param wantPixels    指定了读入图片需要像素总量的限制（不是微内存限制）
     * @return 采样因子
     */
    public static int calculateSampleSizeFromPath(String filePath, int wantPixels) {
        int[] bounds = BitmapLoader.getBounds(filePath);
        // bounds[0] is passed as the width and bounds[1] as the height.
        return calculateSampleSize(bounds[0], bounds[1], wantPixels);
    }

    /**
     * 调整图片尺寸到openGl的限制范围内
     *
     * @param decodeWidth 采样因子
     * @param srcWidth      源图片宽度
     * @param srcHeight     源图片高度
     * @return 调整后的值
     */
    public final static int adjustToTextureLimit(int decodeWidth, int srcWidth, int srcHeight) {
        int maxTextureSize = getMaxTextureSize();
        // The value is returned unchanged when no positive limit is known or neither side exceeds
        // it. With a 4096 limit, 16000x9000 at factor 3 gives about 5333, so the loop stops at 4;
        // 9000x6000 at factor 3 skips the loop and is still rounded to 4.
        if(maxTextureSize > 0 && (srcWidth > decodeWidth || srcHeight > decodeWidth)) {
            while ((srcWidth / (float) decodeWidth) > maxTextureSize || (srcHeight / (float) decodeWidth) > maxTextureSize) {
                decodeWidth += 1;
            }
            decodeWidth = nextPowerOfTwo(decodeWidth);
        }

        return decodeWidth;
    }

}
