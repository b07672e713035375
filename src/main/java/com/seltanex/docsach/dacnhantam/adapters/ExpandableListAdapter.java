/*
 * Adapts chapter groups to the expandable list. Group rows inflate item_parent into
 * GroupViewHolder and show the group title; child rows inflate list_row into ChildViewHolder and
 * bind the selected ChildItem's title and id. The Context given to the constructor is handed to
 * every child bind, where it decides what a tap on a chapter does. expandAll and collapseAll walk
 * the group indexes and toggle only groups that are not yet in the wanted state.
 */
package com.seltanex.docsach.dacnhantam.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.b.a.ExpandableRecyclerViewAdapter;
import com.seltanex.docsach.dacnhantam.R;
import com.seltanex.docsach.dacnhantam.model.ChapterGroup;
import com.seltanex.docsach.dacnhantam.model.ChildItem;

import java.util.List;

public class ExpandableListAdapter extends ExpandableRecyclerViewAdapter {

	private Context context;

	public ExpandableListAdapter(Context context, List<? extends com.b.a.model.ExpandableGroup> groupList) {
		super(groupList);
		this.context = context;
	}

	@Override
	public void onBindChildViewHolder(com.b.a.holder.SimpleViewHolder holder, int flatPosition, com.b.a.model.ExpandableGroup parent, int childPosition) {
		// Cast is valid because onCreateChildViewHolder below always creates ChildViewHolder;
		// parent rows get GroupViewHolder from onCreateGroupViewHolder.
		bindChildRow((ChildViewHolder) holder, flatPosition, parent, childPosition);
	}

	@Override
	public void onBindGroupViewHolder(com.b.a.holder.ExpandableViewHolder holder, int position, com.b.a.model.ExpandableGroup parent) {
		bindParentRow((GroupViewHolder) holder, position, parent);
	}

	public void bindChildRow(ChildViewHolder holder, int flatPosition, com.b.a.model.ExpandableGroup parent, int childPosition) {
		// Groups passed to the constructor must be ChapterGroup instances, or this cast throws.
		// childPosition indexes that group's own children list, not the flat list.
		ChildItem item = ((ChapterGroup)parent).getChildren().get(childPosition);
		holder.bind(context, item.getTitle(), item.getId());
	}

	public void bindParentRow(GroupViewHolder holder, int position, com.b.a.model.ExpandableGroup parent) {
		holder.bindTitle(parent);
	}

	public void expandAll() {
		// Toggles only collapsed groups. collapseAll mirrors this, toggling only expanded groups.
		for (int i = 0; i < getGroupCount(); i++) {
			if (!isGroupExpanded(i)) {
				toggleGroup(i);
			}
		}
	}

	public GroupViewHolder createParentViewHolder(ViewGroup parent, int viewType) {
		// Passing the parent with attachToRoot false gives the row the parent's layout params but
		// leaves adding the view to the list.
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_parent, parent, false);
		return new GroupViewHolder(view);
	}

	public void collapseAll() {
		for (int i = 0; i < getGroupCount(); i++) {
			if (isGroupExpanded(i)) {
				toggleGroup(i);
			}
		}
	}

	public ChildViewHolder createChildViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.list_row, parent, false);
		return new ChildViewHolder(view);
	}

	@Override
	public com.b.a.holder.SimpleViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
		return createChildViewHolder(parent, viewType);
	}

	@Override
	public com.b.a.holder.ExpandableViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
		return createParentViewHolder(parent, viewType);
	}
}
