/*
 * Holds one interval option: parse fills int or float bounds by input type, New fields hold edits,
 * and only id, from, to are exposed.
 */
package ru.taltalio.altair.db.model.filter;

import com.google.gson.annotations.Expose;

public class IntervalValue extends Value{

    @Expose
    public String id;
    @Expose
    public int from;
    @Expose
    public int to;
    public int fromIntNew;
    public int toIntNew;
    public float fromFloatNew;
    public float toFloatNew;
    public int fromInt;
    public int toInt;
    public float fromFloat;
    public float toFloat;

    public String unit;
    public String inputType;

}
