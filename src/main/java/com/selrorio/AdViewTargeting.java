package com.selrorio;

/**
 * How each AdViewLayout fetches its configuration and runs the networks. Set through static calls;
 * a layout reads them when it starts fetching, once it is attached to its window.
 */
public class AdViewTargeting {

	/** DEFAULT: the configuration of a key is fetched once per process and reused; EVERYTIME: by each new layout. */
	public enum UpdateMode {
		DEFAULT, EVERYTIME
	}

	/** TEST: each network runs in its own test mode where it has one. */
	public enum RunMode {
		NORMAL, TEST
	}

	/**
	 * Read when a layout is first attached; a change reaches only layouts attached afterwards.
	 */
	static UpdateMode updateMode = UpdateMode.DEFAULT;
	/**
	 * Read each time a layout moves to a network, so a change reaches the next network tried.
	 */
	static RunMode runMode = RunMode.NORMAL;

	public static void setUpdateMode(UpdateMode mode) {
		updateMode = mode;
	}

	public static void setRunMode(RunMode mode) {
		runMode = mode;
	}
}
