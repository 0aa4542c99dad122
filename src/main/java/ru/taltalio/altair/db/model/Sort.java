package ru.taltalio.altair.db.model;

import java.io.Serializable;

/**
 * One sort order of a list: its title, the value sent to the backend, whether it is the chosen
 * one and its position in the list.
 */
public class Sort implements Serializable {

    private String title;
    private String value;
    private boolean checked;
    private int id;

    public Sort(String title, String value, boolean checked, int id) {
        this.title = title;
        this.value = value;
        this.checked = checked;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getId() {
        return id;
    }
}
