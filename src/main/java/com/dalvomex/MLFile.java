package com.dalvomex;

/**
 * A file kept by the server, known by name and URL.
 */
public class MLFile {

    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
