package biz.ixrefen.artwidget.library.dto;

/**
 * Status
 * 
 */
public interface Status {
    /**
     * Active
     */
    public static final int ACTIVE = 1;
    /**
     * Deleted
     */
    public static final int DELETED = 3;
}
