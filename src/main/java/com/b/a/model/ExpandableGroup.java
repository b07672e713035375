package com.b.a.model;

import java.util.List;

/**
 * A titled group of child items, one header row in an ExpandableList.
 */
public class ExpandableGroup<T> {
    private String title;
    private List<T> items;

    public ExpandableGroup(String title, List<T> items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public List<T> getChildren() {
        return items;
    }

    public int getChildCount() {
        return items.size();
    }
}
