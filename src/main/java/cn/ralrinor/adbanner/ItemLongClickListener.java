/*
 * Stores the long-pressed row in the activity's selectedPosition so that ContextMenuBuilder can
 * read it.
 */
package cn.ralrinor.adbanner;

import android.view.View;
import android.widget.AdapterView;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final AdSpotActivity activity;

    ItemLongClickListener(AdSpotActivity activity) {
        this.activity = activity;
    }

    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        activity.selectedPosition = position;
        // Returning false leaves the long click unconsumed, so the list still shows its context
        // menu.
        return false;
    }
}
