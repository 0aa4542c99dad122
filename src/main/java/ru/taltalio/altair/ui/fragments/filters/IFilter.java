/*
 * Declares an empty interface with no methods.
 */
package ru.taltalio.altair.ui.fragments.filters;

public interface IFilter {
}
