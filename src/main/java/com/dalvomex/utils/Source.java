package com.dalvomex.utils;

/**
 * Where a transfer's bytes come from or go to; a URL here.
 */
public class Source {

    public static SourceHandle fromURL(String url) {
        return new SourceHandle(url);
    }
}
