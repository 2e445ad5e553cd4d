/*
 * Ping request that adds only __c, the runtime class's simple name, and wraps the parent's string
 * form in toString.
 */
package biz.ixrefen.artwidget.library.dto;

import java.io.Serializable;

public class PingRequest extends BaseRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    protected final String __c = getClass().getSimpleName();

    @Override
    public String toString() {
        return "PingRequest [toString()=" + super.toString() + "]";
    }

}
