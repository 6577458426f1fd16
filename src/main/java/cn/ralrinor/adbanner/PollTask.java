/*
 * Background loop that posts a download list refresh to the activity's handler about once a second
 * while downloadInfo is non-null and non-empty. When the list is empty or gone, it posts one final
 * adapter refresh.
 */
package cn.ralrinor.adbanner;

class PollTask implements Runnable {
    final AdSpotActivity activity;

    PollTask(AdSpotActivity activity) {
        this.activity = activity;
    }

    public void run() {
        // Refresh the download list every second while downloads remain
        while ((activity.downloadInfo != null) && (activity.downloadInfo.size() != 0)) {
            try {
                Thread.sleep(1000);
                activity.handler.post(new DownloadListRefresher(this));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        activity.handler.post(new AdapterRefresher(this));
    }
}
