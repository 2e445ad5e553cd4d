/*
 * Empty serializable root for request types; it adds no fields or behaviour.
 */
package biz.ixrefen.artwidget.library.dto;

import java.io.Serializable;

public abstract class BaseRequest implements Serializable {

    private static final long serialVersionUID = 1L;

}
