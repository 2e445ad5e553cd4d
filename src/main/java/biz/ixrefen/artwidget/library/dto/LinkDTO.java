/*
 * A display name paired with a link. Either one is null when the JSON omits it.
 */
package biz.ixrefen.artwidget.library.dto;

import java.io.Serializable;

/**
 * A named link, such as an artist with the page about him
 * 
 */
public class LinkDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String href;

    public String getName() {
        return name;
    }

    public String getHref() {
        return href;
    }

}
