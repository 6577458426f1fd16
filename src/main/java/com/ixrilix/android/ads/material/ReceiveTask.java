package com.ixrilix.android.ads.material;

/**
 * 执行接收广告线程: runs the owner's receive loop until stopped.
 */
final class ReceiveTask extends Thread {
	/**
	 * Volatile, so a stop set from another thread is seen by the running task.
	 */
	volatile boolean cancelled;
	private final AdBaseView owner;

	ReceiveTask(AdBaseView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.onReceiveAd(this);
	}
}
