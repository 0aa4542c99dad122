/*
 * Holds a list of City objects in one public field.
 */
package ru.taltalio.altair.v200.retrofit.wrappers;

import java.util.ArrayList;

import ru.taltalio.altair.v200.retrofit.model.City;

public class CityWrapper {
    public ArrayList<City> cities;
}
