/*
 * Describes one filter parameter with its id, type and list of checkbox or interval values, and is
 * Serializable and deep-cloneable. There are two notions of applied: a stored flag set through
 * setApplyed and read by getApplyed, and isApplyed(), which checks the values for a checked
 * checkbox. getText builds the display summary from the same values.
 */
package ru.taltalio.altair.db.model.filters;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Parameter implements Serializable, Cloneable {



    public static final String TYPE_CHECKBOX = "checkbox";
    public static final String TYPE_INTERVAL = "interval";
    public static final String TYPE_COLOR = "color";

    @Expose
    private String id;
    private String title;
    private String tips;
    @Expose
    private String type;
    /**
     * Only id, type and values carry Expose, so title, tips and the flags stay out of
     * Expose-filtered Gson output.
     */
    @Expose
    private List<Value> values = new ArrayList<>();

    private int text;

    private boolean isApplyed;

    public void setApplyed(boolean applyed) {
        isApplyed = applyed;
    }

    public boolean getApplyed()
    {
        return isApplyed;
    }

    public void setValues(List<Value> values) {
        this.values = values;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns a raw List; callers cast it to a List of Value, as getText does.
     */
    public List getValues()
    {
        return values;
    }

    public void addValue(Value value)
    {
        this.values.add(value);
    }


    /**
     * Values are cloned one by one; entries that are neither CheckboxValue nor IntervalValue are
     * left out of the copy.
     */
    @Override
    public Parameter clone() throws CloneNotSupportedException {
        Parameter clone = (Parameter) super.clone();
        clone.setId(id);
        clone.setTips(tips);
        clone.setTitle(title);
        clone.setType(type);
        List<Value> valueList = new ArrayList<>();
        for (Value value: values) {
            if(value instanceof CheckboxValue){
                Value clone1 = ((CheckboxValue) value).clone();
                valueList.add(clone1);
            }else if(value instanceof IntervalValue){
                Value clone2 = ((IntervalValue) value).clone();
                valueList.add(clone2);
            }

        }
        clone.setValues(valueList);

        return clone;
    }

    /**
     * Removes the first element that equals(value) matches; an absent value changes nothing.
     */
    public void deleteValue(Value value)
    {
        this.values.remove(value);
    }



    /**
     * Checked checkboxes contribute their titles and every interval its "from - to" text, all
     * joined with commas, so a checked Red and an interval from 10 to 20 give "Red, 10 - 20".
     */
    public String getText()
    {

        StringBuffer sb = new StringBuffer();
        String split = "";
        for (Value i: (List<Value>) this.getValues()) {
            if(i instanceof CheckboxValue)
            {
                CheckboxValue checkboxValue = ((CheckboxValue)i);
                if(checkboxValue.isChecked()) {
                    sb.append(split);
                    sb.append(checkboxValue.getTitle());
                    split = ", ";
                }
            }
            if(i instanceof IntervalValue)
            {
                IntervalValue intervalValue = ((IntervalValue)i);
                sb.append(split);
                sb.append(intervalValue.getFrom() + " - " + intervalValue.getTo());
                split = ", ";
            }
        }
        return sb.toString();

    }


    /**
     * True when at least one checkbox is checked; intervals never count, and an empty list gives
     * false.
     */
    public boolean isApplyed()
    {
        boolean applyed = false;
        for (Value i: (List<Value>) this.getValues()) {
            if(i instanceof CheckboxValue)
            {
                CheckboxValue checkboxValue = ((CheckboxValue)i);
                if(checkboxValue.isChecked()) {
                    applyed = true;
                }
            }
        }
        return applyed;
    }

}
