package ru.taltalio.altair.db.model.filters;

import java.io.Serializable;

/**
 * One title/value line of a product detail.
 */
public class Params implements Serializable {

    private String title;
    private String value;

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
