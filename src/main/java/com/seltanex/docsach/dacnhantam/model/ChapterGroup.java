/*
 * Groups ChildItem entries under a title for an expandable list, passing both to ExpandableGroup.
 */
package com.seltanex.docsach.dacnhantam.model;

import com.b.a.model.ExpandableGroup;

import java.util.List;

public class ChapterGroup extends ExpandableGroup<ChildItem> {
    private String title = "";

    public ChapterGroup(String title, List<ChildItem> children) {
        super(title, children);
    }
}
