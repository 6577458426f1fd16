package cn.ralrinor.adbanner;

import android.content.Context;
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
        LayoutParams titleParams = new LayoutParams(-2, -2);
        titleParams.addRule(14);
        titleParams.addRule(15);
        titleView = new TextView(context);
        titleView.setId(202);
        titleView.setTextSize(20.0F);
        titleView.setTextColor( -1);
        addView(titleView, titleParams);
    }

    final AdSpotActivity activity;
    public TextView titleView;
}
