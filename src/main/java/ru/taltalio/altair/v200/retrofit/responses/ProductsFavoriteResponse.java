/*
 * Envelope with error and a ProductsFavorite page as result; its fields carry no annotations and
 * map by name.
 */
package ru.taltalio.altair.v200.retrofit.responses;

import ru.taltalio.altair.v200.retrofit.model.ProductsFavorite;
import ru.taltalio.altair.v200.retrofit.model.ServerError;

public class ProductsFavoriteResponse extends DummyResponse{
    public ServerError error;
    public ProductsFavorite result;
}
