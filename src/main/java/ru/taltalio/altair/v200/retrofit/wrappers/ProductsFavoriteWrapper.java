/*
 * Declares an empty type with no fields or methods.
 */
package ru.taltalio.altair.v200.retrofit.wrappers;

public class ProductsFavoriteWrapper {
}
