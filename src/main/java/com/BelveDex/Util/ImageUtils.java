package com.BelveDex.Util;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.net.URL;

/**
 * The image loader's configuration and display options that every screen shares.
 */
public class ImageUtils {

    public static ImageLoaderConfiguration createLoaderConfig(Context context) {
        return new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .defaultDisplayImageOptions(displayOptions()).build();
    }

    public static DisplayImageOptions displayOptions() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).build();
    }

    /** True for a well-formed http or https URL with a host; "" and null are not. */
    public static boolean isValidUrl(String url) {
        try {
            URL parsed = new URL(url);
            String protocol = parsed.getProtocol();
            return (protocol.equals("http") || protocol.equals("https")) && !parsed.getHost().isEmpty();
        } catch (Exception e) {
            return false;
        }
    }
}
