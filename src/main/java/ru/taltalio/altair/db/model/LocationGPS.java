package ru.taltalio.altair.db.model;

/**
 * Location of an address or shopping centre. No member of it is read.
 */
public class LocationGPS {
}
