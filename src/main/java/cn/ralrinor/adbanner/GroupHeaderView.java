/*
 * Header row for one group of the download list: a white title of size 20, centred in a row at
 * least 50 high. AppListAdapter fills the title through its id 202, so that id must stay in step
 * with the adapter.
 */
package cn.ralrinor.adbanner;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

class GroupHeaderView extends RelativeLayout
{

    public GroupHeaderView(AdSpotActivity activity, Context context)
    {
        super(context);
        this.activity=activity;
        setId(201);
        setMinimumHeight(50);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleView = new TextView(context);
        titleView.setId(202);
        titleView.setTextSize(20.0F);
        titleView.setTextColor(Color.WHITE);
        addView(titleView, titleParams);
    }

    final AdSpotActivity activity;
    public TextView titleView;
}
