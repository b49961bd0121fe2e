/*
 * Backs an expandable help list whose group titles come from groups and whose child strings are
 * looked up in childrenByGroup by that title. Group rows show the title, an expand or collapse
 * indicator and an icon that Picasso loads from a file named after the title. Child rows show the
 * child text with padding at the edges of the group. Views are reused through holders attached as
 * tags, and child taps go to a single optional listener set with setOnChildClickListener.
 */
package com.pelledor.geshang.view.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.pelledor.geshang.AppConfig;
import com.pelledor.geshang.R;
import com.pelledor.geshang.net.DensityUtil;

import java.util.ArrayList;
import java.util.Map;

public class ExpandableHelpAdapter extends BaseExpandableListAdapter {

    private ArrayList<String> groups;
    /**
     * Keyed by group title. Every title in groups must have an entry here, or the child lookups
     * below get a null list and throw NullPointerException.
     */
    private Map<String, ArrayList<String>> childrenByGroup;

    private int childPadding;
    /**
     * Holds exactly one slot, index 0, which the constructor creates as null.
     * setOnChildClickListener replaces that slot rather than adding a new one.
     */
    private ArrayList<ExpandableListView.OnChildClickListener> childClickListeners;

    public ExpandableHelpAdapter(ArrayList<String> groups, Map<String, ArrayList<String>> childrenByGroup) {
        super();
        this.groups = groups;
        this.childrenByGroup = childrenByGroup;
        // Six density-independent pixels, converted once. It is used as the top gap of the first
        // child and the bottom gap of the last child.
        childPadding = DensityUtil.dpToPx(6.0F);
        childClickListeners = new ArrayList<>(1);
        childClickListeners.add(null);
    }

    public void setOnChildClickListener(ExpandableListView.OnChildClickListener listener) {
        childClickListeners.set(0, listener);
    }
  
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        final ArrayList<String> children = childrenByGroup.get(groups.get(groupPosition));
        return children.get(childPosition);
    }
  
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }
  
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            Context ctx = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(ctx);
            convertView = inflater.inflate(R.layout.item_help_child, parent, false);
            holder = new ChildHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.child_title);
            holder.container = (LinearLayout) convertView;
            convertView.setTag(holder);
        }
        else {
            holder = (ChildHolder) convertView.getTag();
        }

        // The first child gets top padding and the last gets bottom padding. A group with one
        // child matches only the first branch, so it gets top padding alone. Every other row is
        // reset to zero because a reused view may carry padding from another position.
        if (childPosition == 0) {
            holder.container.setPadding(0, childPadding, 0, 0);
        }
        else if (isLastChild) {
            holder.container.setPadding(0, 0, 0, childPadding);
        }
        else {
            holder.container.setPadding(0, 0, 0, 0);
        }
        holder.titleView.setText(childrenByGroup.get(groups.get(groupPosition)).get(childPosition));
        // A new listener is set on each call so the captured group and child positions match the
        // row being shown.
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives a null parent view and an id of 0, not the value from
                // getChildId.
                if (childClickListeners.get(0) != null)
                    childClickListeners.get(0).onChildClick(null, v, groupPosition, childPosition, 0);
            }
        });

        return convertView;
    }
  
    @Override
    public int getChildrenCount(int groupPosition) {
        final ArrayList<String> children = childrenByGroup.get(groups.get(groupPosition));
        return children.size();
    }
  
    @Override
    public Object getGroup(int groupPosition) {
        // Returns the group's child list, not its title string.
        return childrenByGroup.get(groups.get(groupPosition));
    }
  
    @Override
    public int getGroupCount() {
        return groups.size();
    }
  
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }
  
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            Context ctx = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(ctx);
            convertView = inflater.inflate(R.layout.item_help_operation, parent, false);
            holder = new GroupHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.group_icon);
            holder.statusIndicator = (ImageView) convertView.findViewById(R.id.status_indicator);
            holder.titleView = (TextView) convertView.findViewById(R.id.group_title);
            convertView.setTag(holder);
        }
        else {
            holder = (GroupHolder) convertView.getTag();
        }
        // The indicator is set on every call because a reused view may come from a group in the
        // other state.
        if (isExpanded) holder.statusIndicator.setImageResource(R.drawable.help_collapse);
        else holder.statusIndicator.setImageResource(R.drawable.help_expand);
        String title = groups.get(groupPosition);
        holder.titleView.setText(title);
        // Builds a file URI under AppConfig.helpDir plus help_icons/ from the title, with the
        // characters / \ " : | * ? < > removed. For example, a title such as A/B? loads AB.png.
        Picasso.with(parent.getContext()).load("file:///" + AppConfig.helpDir + "help_icons/"
                + title.replaceAll("[/\\\\\":|*?<>]", "") + ".png").fit().centerInside().into(holder.icon);
        return convertView;
    }
  
    @Override
    public boolean hasStableIds() {
        return true;
    }
  
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private static class ChildHolder {
        LinearLayout container;
        TextView titleView;
    }

    private static class GroupHolder {
        ImageView icon;
        ImageView statusIndicator;
        TextView titleView;
    }
}
