/*
 * Holds one filter of a given type and its parameters for the filter screen, as an IFilter. update
 * and apply change parameter values, while clone and clearParameter make copies whose Parameter
 * and Value objects are separate from this filter's, and getText summarizes the applied
 * parameters. A separate list of ids counts selected values independently of the parameters.
 */
package ru.taltalio.altair.db.model.filters;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

import ru.taltalio.altair.ui.fragments.filters.IFilter;

public class Filter implements Cloneable, IFilter {

    public static final String TYPE_FILTER_INTERVAL = "manufacturer";
    public static final String TYPE_FILTER_CHECKBOX = "parameters ";
    public static final String TYPE_FILTER_CENTER = "tc";

    @Expose
    private String type;
    @Expose
    private List<Parameter> parameters;
    private List<Parameter> tempParameters;

    private boolean isApply;

    public boolean isApply() {
        return isApply;
    }

    public void setApply(boolean isApply) {
        this.isApply = isApply;
    }



    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Parameter> getParameters() {
        return parameters;
    }

    public void setParameters(List<Parameter> parameters) {
        this.parameters = parameters;
    }




    /**
     * Adds or removes value on the first parameter with the given id; no match leaves everything
     * unchanged.
     */
    public void update(String id, Value value, boolean isDelete) {




        for (Parameter parameter : parameters) {
            if (!parameter.getId().equals(id)) {
                continue;
            }
            if(isDelete) {
                parameter.deleteValue(value);
            }else {
                parameter.addValue(value);
            }
            break;
        }


    }



    /**
     * Replaces the values at that position with clones of the given ones, so later edits to the
     * source list do not reach this filter; a failed clone stops the loop with only part copied.
     */
    public void apply(int parameterPosition, List<Value> values)
    {
        this.parameters.get(parameterPosition).getValues().clear();

        try {
            for (Value value:values) {
                Value clone = null;
                if(value instanceof CheckboxValue){
                    clone = ((CheckboxValue) value).clone();
                }else if(value instanceof IntervalValue){
                    clone = ((IntervalValue) value).clone();
                }

                parameters.get(parameterPosition).getValues().add(clone);
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

    }


    /**
     * Deep copies the parameters into tempParameters.
     */
    public void clearParameter() throws CloneNotSupportedException {
        List<Parameter> params = new ArrayList<>();
        for (Parameter parameter: parameters) {
            Parameter clone = parameter.clone();
            params.add(clone);
        }

        tempParameters = params;

    }


    /**
     * super.clone copies fields shallowly, so the copy shares countSelectedValues and
     * tempParameters; only parameters is replaced with fresh clones.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        Filter clone = (Filter) super.clone();
        clone.setType(type);
        List<Parameter> params = new ArrayList<>();
        for (Parameter parameter: parameters) {
            Parameter clone3 = parameter.clone();
            params.add(clone3);
        }
        clone.setParameters(params);

        return clone;
    }


    /**
     * Joins the titles of parameters whose applied flag is set, so Color and Size give "Color,
     * Size"; the flag comes from setApplyed, not from checked values.
     */
    public String getText()
    {


        StringBuffer sb = new StringBuffer();
        String split = "";
        for (int i = 0; i < parameters.size(); i++) {
            Parameter parameter = parameters.get(i);
            if(parameter.getApplyed())
            {
                sb.append(split);
                sb.append(parameter.getTitle());
                split = ", ";
            }
        }
        return sb.toString();


    }

    private List<String> countSelectedValues = new ArrayList<>();

    /**
     * Ids may repeat: adding a twice and then removing it once leaves a count of 1, since remove
     * drops only one occurrence.
     */
    public void changeValue(String id, boolean state)
    {
        if(state)
            countSelectedValues.add(id);
        else
            countSelectedValues.remove(id);
    }

    public int getCountSelectedValues()
    {
        return countSelectedValues.size();
    }


    public void clearCountSelectedValues(){
        countSelectedValues.clear();
    }

}
