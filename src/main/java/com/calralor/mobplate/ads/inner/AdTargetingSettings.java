package com.calralor.mobplate.ads.inner;

/**
 * Stats about earlier requests of one slot, sent once with the next request.
 */
public class AdTargetingSettings {

    /**
     * Static, so it counts across every slot, unlike the per-instance values below.
     */
    private static int requestCount = 0;

    private long prl;
    private String ppcl;
    private String pcl;
    private long pcc;
    private boolean aoiTimeout;
    private boolean aoiNofill;
    private String pit;

    /** The number of requests sent so far. */
    public static int getPreqs() {
        // This counts every markSent since the class loaded, in all slots.
        return requestCount;
    }

    public long getPrl() {
        return prl;
    }

    public void setPrl(long prl) {
        this.prl = prl;
    }

    public String getPpcl() {
        return ppcl;
    }

    public void setPpcl(String ppcl) {
        this.ppcl = ppcl;
    }

    public String getPcl() {
        return pcl;
    }

    public void setPcl(String pcl) {
        this.pcl = pcl;
    }

    public long getPcc() {
        return pcc;
    }

    public void setPcc(long pcc) {
        this.pcc = pcc;
    }

    public boolean isAoiTimeout() {
        return aoiTimeout;
    }

    public void setAoiTimeout(boolean aoiTimeout) {
        this.aoiTimeout = aoiTimeout;
    }

    public boolean isAoiNofill() {
        return aoiNofill;
    }

    public void setAoiNofill(boolean aoiNofill) {
        this.aoiNofill = aoiNofill;
    }

    public String getPit() {
        return pit;
    }

    public void setPit(String pit) {
        this.pit = pit;
    }

    /** Resets the values that were copied into a request. */
    public void clearPending() {
        // Call once the values are in a request, so each one is sent only once. Numbers go back to
        // 0, strings to null and flags to false.
        prl = 0;
        ppcl = null;
        pcl = null;
        pcc = 0;
        aoiTimeout = false;
        aoiNofill = false;
        pit = null;
    }

    /** Counts the request that is being sent. */
    public void markSent() {
        requestCount++;
    }
}
