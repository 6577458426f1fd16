package cn.ralrinor.adbanner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

class AppListAdapter extends BaseExpandableListAdapter
{

    public AppListAdapter(AdSpotActivity paramAdSpotActivity, Context paramContext, List paramList1, List paramList)
    {
        activity=paramAdSpotActivity;
        groups = paramList1;
        children = paramList;
    }

    @Override
    public Object getChild(int paramInt1, int paramInt2)
    {
        return ((List) children.get(paramInt1)).get(paramInt2);
    }

    @Override
    public long getChildId(int paramInt1, int paramInt2)
    {
        return paramInt2;
    }

    @Override
    public View getChildView(int paramInt1, int paramInt2, boolean paramBoolean, View paramView, ViewGroup paramViewGroup)
    {
        AppItemView localAppItemView = new AppItemView(activity,activity.context);
        ((TextView)localAppItemView.findViewById(302)).setText((CharSequence)((Map)((List)children.get(paramInt1)).get(paramInt2)).get("APKNAME"));
        ((TextView)localAppItemView.findViewById(303)).setText((CharSequence)((Map)((List)children.get(paramInt1)).get(paramInt2)).get("APKURL"));
        ((TextView)localAppItemView.findViewById(304)).setText((CharSequence)((Map)((List)children.get(paramInt1)).get(paramInt2)).get("APKPRO"));
        ((TextView)localAppItemView.findViewById(305)).setText("/"+(String)((Map)((List)children.get(paramInt1)).get(paramInt2)).get("APKSIZE"));
        ProgressBar progressBar = ((ProgressBar)localAppItemView.findViewById(306));
        progressBar.setMax(Integer.parseInt((String)((Map)((List)children.get(paramInt1)).get(paramInt2)).get("APKSIZE")));
        progressBar.setProgress( Integer.parseInt((String)((Map)((List)children.get(paramInt1)).get(paramInt2)).get("APKPRO")));
        
        return localAppItemView;
    }

    @Override
    public int getChildrenCount(int paramInt)
    {
        return ((List)this.children.get(paramInt)).size();
    }

    @Override
    public Object getGroup(int paramInt)
    {
        return groups.get(paramInt);
    }

    @Override
    public int getGroupCount()
    {
        return groups.size();
    }

    @Override
    public long getGroupId(int paramInt)
    {
        return paramInt;
    }

    @Override
    public View getGroupView(int paramInt, boolean paramBoolean, View paramView, ViewGroup paramViewGroup)
    {
        GroupHeaderView groupHeaderView = new GroupHeaderView(activity, activity.context);
        ((TextView)groupHeaderView.findViewById(202)).setText((CharSequence)((Map)groups.get(paramInt)).get("titel"));
        return groupHeaderView;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public boolean isChildSelectable(int paramInt1, int paramInt2)
    {
        return true;
    }
    final AdSpotActivity activity;
    List children;
    List groups;

}
