/*
 * A plain HttpGet whose constructor only passes the url to super; it adds no headers or other
 * behavior.
 */
package com.ixvelor.sfim.common.aysnhttpclient.source;

import org.apache.http.client.methods.HttpGet;

/**
 * GET request for a url, run directly on an HttpClient (the image loaders fetch images with it).
 */
public class HttpSourceRequest extends HttpGet {

    public HttpSourceRequest(String url) {
        super(url);
    }
}
