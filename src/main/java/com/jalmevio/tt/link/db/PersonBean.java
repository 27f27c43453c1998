/*
 * Immutable value holder filled once through the constructor; nothing checks or changes the
 * fields, so a null name or icon is passed through as given.
 */
package com.jalmevio.tt.link.db;

/**
 * One row of the user or groups table: id, name and icon (picture path).
 */
public class PersonBean {

    /**
     * A long, so it can carry the INTEGER uID or id column as read from either table.
     */
    private long id;
    private String name;
    private String icon;

    public PersonBean(long id, String name, String icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
