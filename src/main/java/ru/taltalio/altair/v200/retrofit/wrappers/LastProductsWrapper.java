/*
 * Holds a single LastProducts1 object in one public field.
 */
package ru.taltalio.altair.v200.retrofit.wrappers;

import ru.taltalio.altair.v200.retrofit.model.LastProducts1;

public class LastProductsWrapper {
    public LastProducts1 lastProducts;
}
