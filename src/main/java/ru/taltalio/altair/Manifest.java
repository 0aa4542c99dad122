/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package ru.taltalio.altair;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "ru.taltalio.altair.beta.permission.C2D_MESSAGE";
    }
}
