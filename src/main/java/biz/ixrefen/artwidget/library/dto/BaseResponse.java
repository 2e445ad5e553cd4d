/*
 * Abstract serializable base for responses that carry a ReturnStatus; equality, hash code and
 * string form depend only on that status.
 */
package biz.ixrefen.artwidget.library.dto;

import java.io.Serializable;

public abstract class BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private ReturnStatus returnStatus;

    public ReturnStatus getReturnStatus() {
        return returnStatus;
    }

    public void setReturnStatus(ReturnStatus returnStatus) {
        this.returnStatus = returnStatus;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null status hashes to 31 * 1 + 0 = 31.
        result = prime * result + ((returnStatus == null) ? 0 : returnStatus.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing runtime classes means two different subclasses holding the same status are
        // still unequal.
        if (getClass() != obj.getClass())
            return false;
        BaseResponse other = (BaseResponse) obj;
        if (returnStatus == null) {
            if (other.returnStatus != null)
                return false;
        } else if (!returnStatus.equals(other.returnStatus))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "BaseResponse [returnStatus=" + returnStatus + "]";
    }

}
