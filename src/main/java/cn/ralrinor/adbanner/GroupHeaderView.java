package cn.ralrinor.adbanner;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

class GroupHeaderView extends RelativeLayout
{

    public GroupHeaderView(AdSpotActivity paramAdSpotActivity, Context paramContext)
    {
        super(paramContext);
        activity=paramAdSpotActivity;
        setId(201);
        setMinimumHeight(50);
        LayoutParams localLayoutParams = new LayoutParams(-2, -2);
        localLayoutParams.addRule(14);
        localLayoutParams.addRule(15);
        titleView = new TextView(paramContext);
        titleView.setId(202);
        titleView.setTextSize(20.0F);
        titleView.setTextColor( -1);
        addView(titleView, localLayoutParams);
    }

    final AdSpotActivity activity;
    public TextView titleView;
}
