package ru.taltalio.altair.db.model.filters;

import com.google.gson.annotations.Expose;

/**
 * Value of a checkbox (or colour) parameter. Only id and value are sent with an applied filter;
 * title and the checked state stay on the phone.
 */
public class CheckboxValue extends Value implements Cloneable {

    @Expose
    private String id;
    @Expose
    private String value;
    private String title;
    private boolean checked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public CheckboxValue clone() throws CloneNotSupportedException {
        return (CheckboxValue) super.clone();
    }
}
