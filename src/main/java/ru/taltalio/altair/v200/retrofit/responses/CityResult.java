/*
 * Pairs a ServerError with a CityWrapper result; unlike LastProductsResponse, it does not extend
 * DummyResponse.
 */
package ru.taltalio.altair.v200.retrofit.responses;

import ru.taltalio.altair.v200.retrofit.model.ServerError;
import ru.taltalio.altair.v200.retrofit.wrappers.CityWrapper;

public class CityResult {
    public ServerError error;
    public CityWrapper result;
}
