/*
 * Click handler for the download_again entry. It starts a RetryDownloadTask for its row on a new
 * thread so the download runs off the UI thread.
 */
package cn.ralrinor.adbanner;

import android.view.MenuItem;

import java.util.Map;

class RetryMenuItemListener implements MenuItem.OnMenuItemClickListener {
    final ContextMenuBuilder contextMenu;
    private final Map<String, String> entry;

    RetryMenuItemListener(ContextMenuBuilder contextMenu, Map<String, String> map) {
        this.contextMenu = contextMenu;
        this.entry = map;
    }

    public boolean onMenuItemClick(MenuItem item) {
        new Thread(new RetryDownloadTask(this, entry)).start();
        // Returning false leaves the click unconsumed for any further handling.
        return false;
    }
}
