/*
 * Wraps a numeric status code with value equality, so responses that hold it compare by code, as
 * the ping tests rely on.
 */
package biz.ixrefen.artwidget.library.dto;

import java.io.Serializable;

/**
 * Return status of a response, a code from {@link StatusCode}
 * 
 */
public class ReturnStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private int code;

    public ReturnStatus(int code) {
        this.code = code;
    }

    @Override
    public int hashCode() {
        // Example: code 5 hashes to 36. Equal codes always give equal hashes.
        return 31 + code;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact class, so a subclass instance never equals a ReturnStatus, even with
        // the same code.
        if (getClass() != obj.getClass())
            return false;
        return code == ((ReturnStatus) obj).code;
    }

    @Override
    public String toString() {
        return "ReturnStatus [code=" + code + "]";
    }

}
