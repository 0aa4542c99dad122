/*
 * Envelope pairing a ServerError field with the MainPage payload as result, on the DummyResponse
 * base.
 */
package ru.taltalio.altair.v200.retrofit.responses;

import ru.taltalio.altair.v200.retrofit.model.MainPage;
import ru.taltalio.altair.v200.retrofit.model.ServerError;

public class MainPageResponse extends DummyResponse {
    public ServerError error;
    public MainPage result;
}
