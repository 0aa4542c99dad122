/*
 * Base for checkbox and interval values; isSet marks the user's selection.
 */
package ru.taltalio.altair.db.model.filter;

public class Value {

    public boolean isSet;
    public String type;

    public Value() {

    }



}
