/*
 * Holds one artwork as parsed from the service's JSON. Gson fills the private fields directly, so
 * the class has no setters or constructor. Being Serializable, it can travel to the artwork screen
 * as an intent extra.
 */
package biz.ixrefen.artwidget.library.dto;

import java.io.Serializable;

/**
 * Artwork, as the art web service lists it
 * 
 */
public class ArtworkDTO implements Serializable {

    /**
     * A fixed version lets serialized instances be read back as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private ImageDTO image;
    private LinkDTO artist;
    private LinkDTO title;
    private LinkDTO creation;
    private LinkDTO original;
    private LinkDTO material;
    private LinkDTO technique;
    private LinkDTO museum;
    private LinkDTO location;
    /**
     * The dimensions arrive as text, unlike the integer pixel size in ImageDTO.
     */
    private String height;
    private String width;

    public ImageDTO getImage() {
        return image;
    }

    public LinkDTO getArtist() {
        return artist;
    }

    public LinkDTO getTitle() {
        return title;
    }

    public LinkDTO getCreation() {
        return creation;
    }

    public LinkDTO getOriginal() {
        return original;
    }

    public LinkDTO getMaterial() {
        return material;
    }

    public LinkDTO getTechnique() {
        return technique;
    }

    public LinkDTO getMuseum() {
        return museum;
    }

    public LinkDTO getLocation() {
        return location;
    }

    public String getHeight() {
        return height;
    }

    public String getWidth() {
        return width;
    }

}
