/*
 * Holds one checkbox option; Expose-filtered Gson writes only its id and value.
 */
package ru.taltalio.altair.db.model.filter;

import com.google.gson.annotations.Expose;

public class CheckboxValue extends Value{

    @Expose
    public String id;

    @Expose
    public String value;

    public String title;
    public String colorCode;

}
