package biz.ixrefen.artwidget.library.dto;

/**
 * Status code
 * 
 */
public interface StatusCode {
    /**
     * Success
     */
    public static final int SUCCESS = 0;
    /**
     * Unknown error
     */
    public static final int UNKNOWN_ERROR = 1;
    /**
     * Invalid version error
     */
    public static final int INVALID_VERSION = 2;
    /**
     * Unable to connect error
     */
    public static final int NO_NETWORK = -1;
    /**
     * Validation error
     */
    public static final int VALIDATION_ERROR = 4;
    /**
     * Database error
     */
    public static final int DB_ERROR = 5;
}
