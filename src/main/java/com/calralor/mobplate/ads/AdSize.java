package com.calralor.mobplate.ads;

/**
 * The size of a banner slot; its text form is the request's format value.
 */
public class AdSize {

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        // For example, 320 by 50 gives 320x50_mb.
        return width + "x" + height + "_mb";
    }
}
