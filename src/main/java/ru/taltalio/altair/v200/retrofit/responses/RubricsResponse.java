/*
 * Envelope with error and a RubricsWrapper result, extending the empty DummyResponse base.
 */
package ru.taltalio.altair.v200.retrofit.responses;

import ru.taltalio.altair.v200.retrofit.model.ServerError;
import ru.taltalio.altair.v200.retrofit.wrappers.RubricsWrapper;

public class RubricsResponse extends DummyResponse {
    public ServerError error;
    public RubricsWrapper result;
}
