/*
 * Describes one row of the flat list: its kind (group header or child), its group index, its child
 * index and its flat index. Instances come from a synchronized static pool through obtain.
 * Equality and hashing cover all four fields, so two positions with the same fields compare equal
 * even when they are separate instances.
 */
package com.b.a.model;

import java.util.ArrayList;

public class ExpandableListPosition {
    public static final int CHILD = 1;
    public static final int GROUP = 2;

    public int groupPos;
    /**
     * Index within the group; ExpandableList sets -1 for header rows.
     */
    public int childPos;
    /**
     * Package-private, so only code in the model package reads it directly.
     */
    int flatListPos;
    public int type;

    /**
     * Private, so instances come only through obtain.
     */
    private ExpandableListPosition(){}

    /**
     * Takes an instance from acquire and overwrites every field, so leftover values from a pooled
     * instance never leak out.
     */
    public static ExpandableListPosition obtain(int type, int groupPos, int childPos, int flatListPos){
        ExpandableListPosition elp = ExpandableListPosition.acquire();
        elp.type = type;
        elp.groupPos = groupPos;
        elp.childPos = childPos;
        elp.flatListPos = flatListPos;
        return elp;
    }

    private void reset(){
        groupPos = 0;
        childPos = 0;
        flatListPos = 0;
        type = 0;
    }

    /**
     * Under the pool's lock, removes the first pooled instance and clears it. When the pool is
     * empty it allocates a new one outside the lock.
     */
    private static ExpandableListPosition acquire() {
        synchronized (pool) {
            if (pool.size() > 0) {
                ExpandableListPosition elp = pool.remove(0);
                elp.reset();
                return elp;
            }
        }
        return new ExpandableListPosition();
    }

    /**
     * Starts with room for 5 entries; the lock in acquire guards access to it.
     */
    private static ArrayList<ExpandableListPosition> pool = new ArrayList<>(5);

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ExpandableListPosition that = (ExpandableListPosition) o;

        if (groupPos != that.groupPos) return false;
        if (childPos != that.childPos) return false;
        if (flatListPos != that.flatListPos) return false;
        return type == that.type;

    }

    @Override
    public int hashCode() {
        int result = groupPos;
        result = 31 * result + childPos;
        result = 31 * result + flatListPos;
        result = 31 * result + type;
        return result;
    }

    @Override
    public String toString() {
        return "ExpandableListPosition{" +
                "groupPos=" + groupPos +
                ", childPos=" + childPos +
                ", flatListPos=" + flatListPos +
                ", type=" + type +
                '}';
    }
}
