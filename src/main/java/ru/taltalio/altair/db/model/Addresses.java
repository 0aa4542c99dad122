/*
 * Wraps one LocationGPS position, which is set only through the constructor.
 */
package ru.taltalio.altair.db.model;

public class Addresses {

    private LocationGPS location;

    public Addresses(LocationGPS _location) {
        this.location = _location;
    }

}
