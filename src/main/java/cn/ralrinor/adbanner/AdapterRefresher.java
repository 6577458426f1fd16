/*
 * Runnable that tells the owning PollTask's activity adapter its data changed; adapter
 * notifications belong on the UI thread.
 */
package cn.ralrinor.adbanner;

class AdapterRefresher implements Runnable {
	final PollTask owner;

	AdapterRefresher(PollTask owner) {
		this.owner = owner;
	}

	public void run() {
		owner.activity.adapter.notifyDataSetChanged();
	}
}
