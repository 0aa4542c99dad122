package ru.taltalio.altair.db.model.filters;

import com.google.gson.annotations.Expose;

/**
 * Value of an interval parameter: the bounds from..to in unit. Only the bounds are sent with an
 * applied filter; the checked state stays on the phone.
 */
public class IntervalValue extends Value implements Cloneable {

    @Expose
    private int from;
    @Expose
    private int to;
    private String unit;
    private boolean checked;

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getTo() {
        return to;
    }

    public void setTo(int to) {
        this.to = to;
    }

    public String getUnit() {
        return unit;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public IntervalValue clone() throws CloneNotSupportedException {
        return (IntervalValue) super.clone();
    }
}
