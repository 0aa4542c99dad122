/*
 * Envelope with error and a ProductTodayWrapper result; it does not extend DummyResponse, unlike
 * MainPageResponse.
 */
package ru.taltalio.altair.v200.retrofit.responses;

import ru.taltalio.altair.v200.retrofit.model.ServerError;
import ru.taltalio.altair.v200.retrofit.wrappers.ProductTodayWrapper;

public class ProductTodayResponse {
    public ServerError error;
    public ProductTodayWrapper result;
}
