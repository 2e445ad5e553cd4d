package biz.ixrefen.artwidget.library.dto;

/**
 * Image size type
 * 
 */
public enum SizeType {
    /**
     * XLarge, 1024px
     */
    XLARGE(1024),
    /**
     * Large, 720px
     */
    LARGE(720),
    /**
     * Normal, 480px
     */
    NORMAL(480),
    /**
     * Small, 320px
     */
    SMALL(320);

    /**
     * Width in pixels. The constants are declared from largest to smallest, so values() runs in
     * descending width order.
     */
    private int width;

    private SizeType(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }
}
