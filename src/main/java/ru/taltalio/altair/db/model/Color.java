package ru.taltalio.altair.db.model;

import java.io.Serializable;

/**
 * Colour of a product: {"id", "colorcode"}, colorcode as "#RRGGBB".
 */
public class Color implements Serializable {

    private String id;
    private String colorcode;

    public String getId() {
        return id;
    }

    public String getColorcode() {
        return colorcode;
    }
}
