package com.seltanex.docsach.dacnhantam.model;

/**
 * One chapter row: its title and the id of its detail row.
 */
public class ChildItem {
    private String title;
    private long id;

    public ChildItem(String title, String subtitle, long id) {
        this.title = title;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public long getId() {
        return id;
    }
}
