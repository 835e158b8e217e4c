/*
 * Tests whether point (x, y) lies strictly inside the square at (left, top); points on an edge
 * count as outside.
 */
package com.ixvelor.sfim.pattern.util;

public class HitTestUtil {
    public static boolean isInSquare(float left, float top, float sq_side_length, float x, float y) {
        return 0f < (x - left) && (x - left) < sq_side_length && 0f < (y - top) && (y - top) < sq_side_length;
    }
}
