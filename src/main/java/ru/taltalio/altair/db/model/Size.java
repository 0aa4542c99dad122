package ru.taltalio.altair.db.model;

import java.io.Serializable;

/**
 * Size of a product: {"id", "title", "value", "type"}. value is the text shown on the size chip.
 */
public class Size implements Serializable {

    public String id;
    public String title;
    public String value;
    public String type;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }
}
