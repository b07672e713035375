/*
 * Presents an ExpandableList as a flat RecyclerView list whose rows are group headers, each
 * followed by its child rows while that group is expanded. Each flat position is mapped to a group
 * or child position through the shared ExpandableList, and that mapping chooses the view type, the
 * holder factory and the bind callback. Group holders get this adapter as their PositionFilter, so
 * a click on a header reaches accept, which flips the group's flag and reports the inserted or
 * removed child range to RecyclerView.
 */
package com.b.a;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.b.a.holder.ExpandableViewHolder;
import com.b.a.holder.SimpleViewHolder;
import com.b.a.listener.PositionFilter;
import com.b.a.model.ExpandableGroup;
import com.b.a.model.ExpandableList;
import com.b.a.model.ExpandableListPosition;

import java.util.List;

/**
 * RecyclerView adapter over an ExpandableList: a group row is followed by its children while the
 * group is expanded, and clicking a group row toggles it.
 */
public abstract class ExpandableRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements PositionFilter {
    /**
     * Holds the groups and the expanded flag of each group. Every position lookup reads it, so the
     * flags must change only through toggleGroup, which also sends the matching notifications.
     */
    private ExpandableList list;

    public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        list = new ExpandableList(groups);
    }

    public int getGroupCount() {
        return list.groups.size();
    }

    public boolean isGroupExpanded(int group) {
        return list.expanded.get(group);
    }

    /**
     * Toggles the group, inserting or removing its child rows.
     */
    public void toggleGroup(int group) {
        ExpandableListPosition position = ExpandableListPosition.obtain(ExpandableListPosition.GROUP, group, -1, 0);
        // The children sit directly under the header, so if the header is at flat position 4, the
        // first child is at 5. The header position is read before the flag is flipped.
        int firstChild = list.getFlatPosition(position) + 1;
        int childCount = list.groups.get(group).getChildCount();
        boolean wasExpanded = isGroupExpanded(group);
        // The flag is flipped before notifying, because RecyclerView reads the new item count
        // right after a range notification, and that count must already include the change.
        list.expanded.put(group, !wasExpanded);
        if (wasExpanded) {
            // With the header at 4 and 3 children, rows 5 to 7 are removed (inserted on expand).
            notifyItemRangeRemoved(firstChild, childCount);
        } else {
            notifyItemRangeInserted(firstChild, childCount);
        }
    }

    /**
     * Toggles the group of the clicked row; true when that collapsed it.
     */
    @Override
    public boolean accept(int flatPos) {
        // Only group holders get this filter, so flatPos is a header row here.
        int group = list.getExpandableListPosition(flatPos).groupPos;
        toggleGroup(group);
        // The flag is read after the toggle, so true means the group is now collapsed.
        return !isGroupExpanded(group);
    }

    public abstract SimpleViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract ExpandableViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindChildViewHolder(SimpleViewHolder holder, int flatPos, ExpandableGroup group, int childIndex);

    public abstract void onBindGroupViewHolder(ExpandableViewHolder holder, int flatPos, ExpandableGroup group);

    @Override
    public int getItemCount() {
        return list.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // The type constant is returned as the view type, so onCreateViewHolder can tell child
        // rows from headers.
        return list.getExpandableListPosition(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than CHILD gets a group holder.
        if (viewType == ExpandableListPosition.CHILD) {
            return onCreateChildViewHolder(parent, viewType);
        }
        ExpandableViewHolder holder = onCreateGroupViewHolder(parent, viewType);
        // Connects the holder's clicks to accept, which does the toggling.
        holder.setFilter(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExpandableListPosition listPosition = list.getExpandableListPosition(position);
        // Child rows also resolve to their owning group, and childPos picks the child within it.
        ExpandableGroup group = list.getItem(listPosition);
        if (listPosition.type == ExpandableListPosition.CHILD) {
            onBindChildViewHolder((SimpleViewHolder) holder, position, group, listPosition.childPos);
        } else {
            onBindGroupViewHolder((ExpandableViewHolder) holder, position, group);
        }
    }
}
