/*
 * Holds an image URL for each size step plus the source size in pixels. The tests feed it to
 * Helper.getUrl, which picks a step for the display.
 */
package biz.ixrefen.artwidget.library.dto;

import java.io.Serializable;

/**
 * The image of an artwork: a URL for each size step, the source size in pixels and the description
 * url
 * 
 */
public class ImageDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String xlarge;
    private String large;
    private String normal;
    private String small;
    /**
     * These stay zero when the JSON omits them, because Gson leaves int fields at their default.
     */
    private int width;
    private int height;
    private String descurl;

    public String getXlarge() {
        return xlarge;
    }

    public String getLarge() {
        return large;
    }

    public String getNormal() {
        return normal;
    }

    public String getSmall() {
        return small;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getDescurl() {
        return descurl;
    }

}
