/*
 * Holds a list of Rubric objects under the field name categories.
 */
package ru.taltalio.altair.v200.retrofit.wrappers;

import java.util.ArrayList;

import ru.taltalio.altair.v200.retrofit.model.Rubric;

public class RubricsWrapper {
    public ArrayList<Rubric> categories;
}
