/*
 * Holds one audio attachment of a feed entry as the url and the server's extend value, both kept
 * as unparsed text and fixed at construction.
 */
package com.ixvelor.sfim.dickonline.model;

import java.io.Serializable;

/**
 * An audio attachment of a feed entry: its full url and the "extend" the server sends with it,
 * which for audio is the duration in milliseconds.
 */
public class DickAudioBean implements Serializable {

    private String url;

    /**
     * Kept as the server's text; a caller needing a number must parse it itself.
     */
    private String duration;

    public DickAudioBean(String url, String duration) {
        this.url = url;
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }

    public String getDuration() {
        return duration;
    }
}
