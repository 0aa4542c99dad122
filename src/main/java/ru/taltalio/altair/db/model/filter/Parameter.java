/*
 * Holds one filter parameter and its options, with isSet tracking whether any option is chosen.
 * setValue keeps a single chosen option, and the interval helpers edit the working bounds of
 * interval values.
 */
package ru.taltalio.altair.db.model.filter;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Parameter {


    @Expose
    public String id;
    public String title;
    public String tips;
    @Expose
    public String type;

    @Expose
    public List<Value> values = new ArrayList<>();

    public boolean isSet;

    public Parameter() {

    }

    /**
     * Clears every option first, so at most one stays set; -1 leaves the parameter unset, while
     * setValue(2) marks only the third value.
     */
    public void setValue(int position) {
        unsetValues();
        if (position != -1) {
            values.get(position).isSet = true;
            isSet = true;
        }


    }

    public void unsetValues() {
        for (int i = 0; i < values.size(); i++) {
            values.get(i).isSet = false;
        }
        isSet = false;
    }

    /**
     * Resets working and exposed bounds on interval parameters; other types are untouched and the
     * parsed bounds are kept.
     */
    public void clearIntervalValues()
    {
        for (int i = 0; i < values.size(); i++) {
            if(type.equals("interval"))
            {
                ((IntervalValue)values.get(i)).fromIntNew = 0;
                ((IntervalValue)values.get(i)).toIntNew = 0;
                ((IntervalValue)values.get(i)).fromFloatNew = 0;
                ((IntervalValue)values.get(i)).toFloatNew = 0;

                ((IntervalValue)values.get(i)).from = 0;
                ((IntervalValue)values.get(i)).to = 0;
            }

        }
    }


    /**
     * Returns the first set value, or null when the parameter itself is unset.
     */
    public Value getSettedValue() {

        if (isSet)
            for (int i = 0; i < values.size(); i++) {
                if (values.get(i).isSet)
                    return values.get(i);
            }
        return null;
    }


    /**
     * Copies only the working New bounds into the first value, which must exist and be an
     * IntervalValue.
     */
    public void updateIntervalValue(IntervalValue value) {
        ((IntervalValue) values.get(0)).fromIntNew = value.fromIntNew;
        ((IntervalValue) values.get(0)).toIntNew = value.toIntNew;
        ((IntervalValue) values.get(0)).fromFloatNew = value.fromFloatNew;
        ((IntervalValue) values.get(0)).toFloatNew = value.toFloatNew;

    }
}
