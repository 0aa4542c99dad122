/*
 * Empty serializable base type for the checkbox and interval values.
 */
package ru.taltalio.altair.db.model.filters;

import java.io.Serializable;

public class Value implements Serializable {

}
