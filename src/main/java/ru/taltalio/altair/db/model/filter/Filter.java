/*
 * Keeps one shared filter built from a server JSON description and turns the user's choices back
 * into JSON. getInstance(JSONObject) parses into parametersSource, the full list the UI reads
 * through getParameters, getParameter and the index getters; callers mark Parameter and Value
 * objects as set there. toJSON then copies only the set parameters, each with only its set values,
 * into the parameters list and serializes the shared instance with Gson, limited to Expose fields.
 * parse appends, so clear() has to run before a second parse to avoid duplicate parameters.
 */
package ru.taltalio.altair.db.model.filter;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Filter {

    /**
     * Shared instance, created lazily by either getInstance overload and never replaced once made.
     */
    private static Filter instance;
    @Expose
    private String type;
    /**
     * Every parsed parameter, kept between calls; it is not serialized because it has no Expose
     * mark.
     */
    private List<Parameter> parametersSource = new ArrayList<>();
    @Expose
    private List<Parameter> parameters = new ArrayList<>();

    /**
     * Only updateFilterState writes this; clear() leaves it as it was.
     */
    private boolean isSet;

    private Filter() {
    }

    /**
     * Empties both lists and blanks the type so the next parse starts from nothing.
     */
    public void clear() {
        type = "";
        parametersSource.clear();
        parameters.clear();

    }


    /**
     * Counts all parsed parameters, set or not.
     */
    public int getCount()
    {
        return parametersSource.size();
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the live source list, so changes made through it show up in later toJSON output.
     */
    public List<Parameter> getParameters()
    {
        return parametersSource;
    }


    /**
     * Linear search returning the first parameter whose id equals the given one, or null when none
     * matches.
     */
    public Parameter getParameter(String id) {
        Parameter p = null;
        for (int i = 0; i < parametersSource.size(); i++) {
            if (parametersSource.get(i).id.equals(id)) {
                p = parametersSource.get(i);
                break;
            }
        }
        return p;
    }

    /**
     * Positions index parametersSource in parse order; an out-of-range position throws
     * IndexOutOfBoundsException here and in the getters below.
     */
    public String getParameterType(int position) {
        return parametersSource.get(position).type;
    }

    public String getParameterIdFromIndex(int index){
        return parametersSource.get(index).id;
    }

    public boolean isParameterSet(int position){
        return parametersSource.get(position).isSet;
    }

    public void updateIntervalValue(String idParam, IntervalValue value) {
    }

    /**
     * Sets isSet true as soon as one parameter is set, and false when none is or the list is
     * empty; call it after changing parameter flags.
     */
    public void updateFilterState()
    {
        for (int i = 0; i < parametersSource.size(); i++) {
            if(parametersSource.get(i).isSet)
            {
                isSet = true;
                return;
            }
        }
        isSet = false;
    }

    public boolean isSet()
    {
        return isSet;
    }






    /**
     * Parses into the shared instance on every call, adding to whatever it already holds.
     */
    public static Filter getInstance(JSONObject parameters) throws JSONException {
        if (instance == null) {
            instance = new Filter();
        }
        instance.parse(parameters);
        return instance;
    }

    public static Filter getInstance() {
        if (instance == null) {
            instance = new Filter();
        }
        return instance;
    }



    /**
     * The constructor is private, so this is always the shared instance that gets wrapped below.
     */
    public JSONObject toJSON() {
        JSONObject object = new JSONObject();

        parameters.clear();

            for (int i = 0; i < parametersSource.size(); i++) {
                if(parametersSource.get(i).isSet)
                {
                    // Example: a checkbox parameter with values A, B, C where only B is set yields
                    // one Parameter with its id, type and values [B]; the value objects are
                    // shared, not copied.
                    Parameter parameter = new Parameter();
                    parameter.id = parametersSource.get(i).id;
                    parameter.type = parametersSource.get(i).type;
                    for (int j = 0; j < parametersSource.get(i).values.size(); j++) {
                        if(parametersSource.get(i).values.get(j).isSet)
                            parameter.values.add(parametersSource.get(i).values.get(j));

                    }

                    parameters.add(parameter);

                }
            }


        // A one-element list makes Gson emit a JSON array, stored under filters as [{type,
        // parameters}].
        List<Filter> filters = new ArrayList<>();
        filters.add(instance);


        try {
            // Expose filtering leaves out title, tips, the isSet flags and parametersSource.
            object.put("filters", new JSONArray(new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(filters)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }


    /**
     * Reads the required keys type and parameters; a missing required key throws JSONException,
     * leaving any parameters added before it in place.
     */
    private void parse(JSONObject jsonObject) throws JSONException {
        this.type = jsonObject.getString("type");
        JSONArray filterArray = jsonObject.getJSONArray("parameters");

        for (int i = 0; i < filterArray.length(); i++) {
            Parameter currentParameter = new Parameter();
            JSONObject jsonCurrentParameter = filterArray.getJSONObject(i);
            currentParameter.id = jsonCurrentParameter.getString("id");
            currentParameter.title = jsonCurrentParameter.getString("title");
            currentParameter.tips = jsonCurrentParameter.getString("tips");
            currentParameter.type = jsonCurrentParameter.getString("type");
            // Each parameter needs id, title, tips, type and values.
            JSONArray jsonValues = jsonCurrentParameter.getJSONArray("values");

            for (int j = 0; j < jsonValues.length(); j++) {
                JSONObject jsonCurrentValue = jsonValues.getJSONObject(j);
                // Types other than checkbox and interval keep the parameter but add no values to
                // it.
                if (currentParameter.type.equals("checkbox")) {
                    Value currentValue = new CheckboxValue();
                    // A missing or null value skips that option entirely; colorcode is optional,
                    // and optString yields an empty string when it is absent.
                    if(!jsonCurrentValue.isNull("value")) {
                        ((CheckboxValue)currentValue).id = jsonCurrentValue.getString("id");
                        ((CheckboxValue)currentValue).title = jsonCurrentValue.getString("title");
                        ((CheckboxValue)currentValue).value = jsonCurrentValue.getString("value");
                        ((CheckboxValue)currentValue).colorCode = jsonCurrentValue.optString("colorcode");
                        currentParameter.values.add(currentValue);
                    }


                } else if(currentParameter.type.equals("interval"))
                {
                    Value currentValue = new IntervalValue();
                    ((IntervalValue)currentValue).id = jsonCurrentValue.getString("id");
                    ((IntervalValue)currentValue).unit = jsonCurrentValue.getString("unit");
                    ((IntervalValue)currentValue).inputType = jsonCurrentValue.getString("input_type");
                    // input_type integer fills the int bounds and float fills the float bounds;
                    // any other input type leaves both at zero.
                    if(((IntervalValue)currentValue).inputType.equals("integer")) {
                        ((IntervalValue) currentValue).fromInt = jsonCurrentValue.getInt("from");
                        ((IntervalValue)currentValue).toInt = jsonCurrentValue.getInt("to");
                    }else if(((IntervalValue)currentValue).inputType.equals("float"))
                    {
                        ((IntervalValue)currentValue).fromFloat = (float) jsonCurrentValue.getDouble("from");
                        ((IntervalValue)currentValue).toFloat = (float) jsonCurrentValue.getDouble("to");
                    }

                    currentParameter.values.add(currentValue);
                }
            }

            parametersSource.add(currentParameter);
        }
    }
}
