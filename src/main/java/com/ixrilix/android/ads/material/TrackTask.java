package com.ixrilix.android.ads.material;

/**
 * Send thread: runs the owner's click tracking loop until stopped.
 */
final class TrackTask extends Thread {
	/**
	 * Volatile, so a stop set from another thread is seen by the running task.
	 */
	volatile boolean cancelled;
	private final AdBaseView owner;

	TrackTask(AdBaseView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.onClickTrack(this);
	}
}
