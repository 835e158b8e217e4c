/*
 * Immutable value describing one start-up ad; all four fields are set once in the constructor and
 * only read afterwards.
 */
package com.ixvelor.sfim.main.activity;

/**
 * One start-up ad: the image, the page a tap opens, the countdown in seconds and whether the
 * user may skip it.
 */
public class AdInfo {

    private final String imageUrl;
    private final String url;
    /**
     * Seconds, stored as given with no range check.
     */
    private final int countdown;
    private final boolean skippable;

    public AdInfo(String imageUrl, String url, int countdown, boolean skippable) {
        this.imageUrl = imageUrl;
        this.url = url;
        this.countdown = countdown;
        this.skippable = skippable;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public int getCountdown() {
        return countdown;
    }

    public boolean isSkippable() {
        return skippable;
    }
}
