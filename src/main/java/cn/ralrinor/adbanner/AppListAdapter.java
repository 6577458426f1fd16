/*
 * Two-level list adapter for AdSpotActivity: groups is a list of maps whose "titel" value heads
 * each group, and children holds one list per group of maps describing a download. Each call
 * builds a fresh GroupHeaderView or AppItemView and fills it through the fixed ids those views
 * assign. Group and child positions double as ids.
 */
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

    public AppListAdapter(AdSpotActivity activity, Context context, List groups, List children)
    {
        this.activity=activity;
        this.groups = groups;
        this.children = children;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        // children must have one list per group, at the same index as its group.
        return ((List) children.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        // Reads APKNAME, APKURL, APKPRO and APKSIZE from the child map; the first three must be
        // CharSequence values, and APKPRO and APKSIZE must be decimal integer strings or parseInt
        // throws.
        AppItemView itemView = new AppItemView(activity,activity.context);
        ((TextView)itemView.findViewById(302)).setText((CharSequence)((Map)((List)children.get(groupPosition)).get(childPosition)).get("APKNAME"));
        ((TextView)itemView.findViewById(303)).setText((CharSequence)((Map)((List)children.get(groupPosition)).get(childPosition)).get("APKURL"));
        ((TextView)itemView.findViewById(304)).setText((CharSequence)((Map)((List)children.get(groupPosition)).get(childPosition)).get("APKPRO"));
        ((TextView)itemView.findViewById(305)).setText("/"+((Map)((List)children.get(groupPosition)).get(childPosition)).get("APKSIZE"));
        ProgressBar progressBar = ((ProgressBar)itemView.findViewById(306));
        // Size is the bar's maximum and progress its position, so APKPRO 512 with APKSIZE 2048
        // fills a quarter of the bar.
        progressBar.setMax(Integer.parseInt((String)((Map)((List)children.get(groupPosition)).get(childPosition)).get("APKSIZE")));
        progressBar.setProgress( Integer.parseInt((String)((Map)((List)children.get(groupPosition)).get(childPosition)).get("APKPRO")));
        
        return itemView;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        return ((List)this.children.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount()
    {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        // The "titel" value must be a CharSequence; it fills the header's title view, id 202.
        GroupHeaderView groupHeaderView = new GroupHeaderView(activity, activity.context);
        ((TextView)groupHeaderView.findViewById(202)).setText((CharSequence)((Map)groups.get(groupPosition)).get("titel"));
        return groupHeaderView;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }
    final AdSpotActivity activity;
    List children;
    List groups;

}
