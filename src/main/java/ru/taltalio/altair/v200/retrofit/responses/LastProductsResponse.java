/*
 * Envelope for a last-products call: error for a server failure, result holding a
 * LastProductsWrapper.
 */
package ru.taltalio.altair.v200.retrofit.responses;

import ru.taltalio.altair.v200.retrofit.model.ServerError;
import ru.taltalio.altair.v200.retrofit.wrappers.LastProductsWrapper;

public class LastProductsResponse extends DummyResponse {
    public ServerError error;
    public LastProductsWrapper result;
}
