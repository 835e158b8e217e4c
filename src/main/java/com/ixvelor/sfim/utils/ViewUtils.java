/*
 * Treats two floats as equal when they differ by less than 1e-6, so 1.0f and 1.0000005f, about
 * 5e-7 apart, count as equal.
 */
package com.ixvelor.sfim.utils;

/**
 * Float comparison for view sizes and scales, within a small tolerance.
 */
public class ViewUtils {

    private static final float EPSILON = 1e-6f;

    public static boolean floatEquals(float a, float b) {
        return Math.abs(a - b) < EPSILON;
    }
}
