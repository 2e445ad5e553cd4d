/*
 * Serializable holder for a list of ArtworkDTO objects; equality, hash code and string form all
 * come from that list.
 */
package biz.ixrefen.artwidget.library.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ArtworkListDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<ArtworkDTO> artworks;

    /**
     * Creates an empty list on first access so callers can add to it without a null check. Before
     * that call the field is null, and equals treats a null list and an empty one as different.
     */
    public List<ArtworkDTO> getArtworks() {
        if (artworks == null) {
            artworks = new ArrayList<ArtworkDTO>();
        }
        return artworks;
    }

    public void setArtworks(List<ArtworkDTO> artworks) {
        this.artworks = artworks;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null list hashes to 31 * 1 + 0 = 31.
        result = prime * result + ((artworks == null) ? 0 : artworks.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ArtworkListDTO other = (ArtworkListDTO) obj;
        if (artworks == null) {
            if (other.artworks != null)
                return false;
        } else if (!artworks.equals(other.artworks))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "ArtworkListDTO [artworks=" + artworks + "]";
    }

}
