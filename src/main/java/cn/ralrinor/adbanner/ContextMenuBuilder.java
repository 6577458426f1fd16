/*
 * Builds the download list's context menu from the row last long-pressed, whose position
 * ItemLongClickListener stores in selectedPosition. A row whose APKNAME begins with the localized
 * stop_download text gets a titled menu. That menu has one download_again entry that retries the
 * row.
 */
package cn.ralrinor.adbanner;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import java.util.Map;

class ContextMenuBuilder implements View.OnCreateContextMenuListener {
    final AdSpotActivity activity;

    ContextMenuBuilder(AdSpotActivity activity) {
        this.activity = activity;
    }

    public void onCreateContextMenu(ContextMenu menu, View source, ContextMenu.ContextMenuInfo menuInfo) {
        // Adapter items are read as string maps; this row map is passed on whole, and
        // RetryDownloadTask later reads its APKNAME, APKURL and APKRSD keys.
        @SuppressWarnings("unchecked")
        Map<String, String> map = (Map<String, String>) activity.listView.getAdapter().getItem(activity.selectedPosition);
        // Only stopped downloads offer a retry entry
        if ((activity.selectedPosition > 0) && (map.get("APKNAME").startsWith(LocalizedStrings.translate("stop_download")))) {
            menu.setHeaderTitle(LocalizedStrings.translate("tip"));
            MenuItem item = menu.add(LocalizedStrings.translate("download_again"));
            item.setOnMenuItemClickListener(new RetryMenuItemListener(this, map));
        }
    }
}
