/*
 * Ping response that adds only __c, the runtime class's simple name, and wraps the parent's string
 * form in toString.
 */
package biz.ixrefen.artwidget.library.dto;

import java.io.Serializable;

public class PingResponse extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    protected final String __c = getClass().getSimpleName();

    @Override
    public String toString() {
        return "PingResponse [toString()=" + super.toString() + "]";
    }

}
