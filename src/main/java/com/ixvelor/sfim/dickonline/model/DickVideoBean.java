/*
 * Holds one video attachment of a feed entry as the url and the server's extend value, both
 * unparsed text fixed at construction.
 */
package com.ixvelor.sfim.dickonline.model;

import java.io.Serializable;

/**
 * A video attachment of a feed entry: its full url and the server's "extend" (the duration in
 * milliseconds).
 */
public class DickVideoBean implements Serializable {

    private String url;

    /**
     * Raw extend text from the server; it is never parsed here.
     */
    private String extend;

    public DickVideoBean(String url, String extend) {
        this.url = url;
        this.extend = extend;
    }

    public String getUrl() {
        return url;
    }

    public String getExtend() {
        return extend;
    }
}
