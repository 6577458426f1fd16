package com.ixrilix.android.ads;

/**
 * 点击监测状态: the steps of the click tracking loop.
 */
public enum ClickTrackState {
	/**
	 * EIdle has ordinal 0 and ESendBtnThdClkTrack 4; reordering renumbers them.
	 */
	EIdle, ESendClkTrack, ESendThdClkTrack, ESendBtnClkTrack, ESendBtnThdClkTrack
}
