package com.BelveDex.Util;

/**
 * Holds the image server's base URL, as given.
 */
public class ImageUrlBuilder {
    public final String baseUrl;

    public ImageUrlBuilder(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
