/*
 * Maps between flat row indexes and group/child positions for a list of groups that can each be
 * expanded or collapsed. All groups start collapsed, and a group counts as one header row plus its
 * children only while expanded.
 */
package com.b.a.model;

import android.util.SparseBooleanArray;

import java.util.List;

public class ExpandableList {
    public List<? extends ExpandableGroup> groups;
    public SparseBooleanArray expanded;

    public ExpandableList(List<? extends ExpandableGroup> groups) {
        this.groups = groups;

        expanded = new SparseBooleanArray();
        for (int i=0; i<groups.size(); i++) {
            expanded.put(i, false);
        }
    }

    private int getRowCount(int group){
        // A collapsed group takes 1 row; an expanded group with 3 children takes 4.
        return expanded.get(group) ? groups.get(group).getChildCount() + 1 : 1;
    }

    public int getItemCount() {
        int res = 0;
        for (int i=0; i<groups.size(); i++) {
            res += getRowCount(i);
        }
        return res;
    }

    /**
     * Sums the rows of every group before the target group, which gives the flat index of that
     * group's header row.
     */
    public int getFlatPosition(ExpandableListPosition position) {
        int flatPosition = 0;

        for (int i=0; i<position.groupPos; i++) {
            flatPosition += getRowCount(i);
        }

        return flatPosition;
    }

    /**
     * Walks the groups, subtracting each one's row count. For example, with group 0 expanded with
     * 2 children it takes 3 rows: flat 2 gives CHILD group 0 child 1, and flat 3 gives GROUP 1. An
     * index past the last row throws.
     */
    public ExpandableListPosition getExpandableListPosition(int flatPosition) {
        int cur = flatPosition;

        for (int i=0; i<groups.size(); i++) {
            int rowCount = getRowCount(i);

            if (cur == 0) {
                return ExpandableListPosition.obtain(ExpandableListPosition.GROUP, i, -1, flatPosition);
            }

            if (cur < rowCount) {
                return ExpandableListPosition.obtain(ExpandableListPosition.CHILD, i, cur - 1, flatPosition);
            }

            cur -= rowCount;
        }

        throw new RuntimeException("Unknown state");
    }

    public ExpandableGroup getItem(ExpandableListPosition position) {
        return groups.get(position.groupPos);
    }
}
