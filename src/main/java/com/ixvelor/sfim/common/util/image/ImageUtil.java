/*
 * Computes the size at which to show an image file, from its header size and the screen size from
 * ScreenUtil. A thumbnail fits a square box a third of the shorter screen side; otherwise the box
 * is the whole screen. Images are only shrunk, never enlarged.
 */
package com.ixvelor.sfim.common.util.image;

import com.ixvelor.sfim.common.util.sys.ScreenUtil;

/**
 * Display size for showing an image file.
 */
public class ImageUtil {

    /**
     * Target {width, height} for the image at path: bounded by the screen, or by a third of the
     * shorter screen side for a thumbnail; the aspect ratio is kept.
     */
    public static int[] computeImageSize(String path, boolean thumbnail) {
        int[] bounds = BitmapLoader.getBounds(path);
        int maxW = thumbnail ? ScreenUtil.getMinScreenSize() / 3 : ScreenUtil.getScreenWidth();
        int maxH = thumbnail ? maxW : ScreenUtil.getScreenHeight();
        // An unreadable file gets the whole box.
        if (bounds[0] <= 0 || bounds[1] <= 0) {
            return new int[]{maxW, maxH};
        }
        // For example, a 3000x1500 thumbnail with a 1080 shorter side uses a 360 box; the scale is
        // min(1, 0.12, 0.24) = 0.12, giving 360x180.
        float scale = Math.min(1f, Math.min((float) maxW / bounds[0], (float) maxH / bounds[1]));
        return new int[]{Math.max(1, (int) (bounds[0] * scale)), Math.max(1, (int) (bounds[1] * scale))};
    }
}
