/*
 * A news entry's title, description and image, as Serializable strings.
 */
package com.BelveDex.data;

import java.io.Serializable;

public class NewsItem implements Serializable {
    public String title, description, image;
}
