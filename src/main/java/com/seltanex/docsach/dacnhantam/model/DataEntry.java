package com.seltanex.docsach.dacnhantam.model;

/**
 * A row of the category table: type 0 is a part, type 1 a chapter that points at its detail row.
 */
public class DataEntry {
    private String title;
    private int type;
    private long detailId;

    public DataEntry(String title, int type) {
        this.title = title;
        this.type = type;
    }

    public DataEntry(String title, int type, long detailId) {
        this(title, type);
        this.detailId = detailId;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public long getDetailId() {
        return detailId;
    }
}
