package ru.taltalio.altair.v200.retrofit.wrappers;

import retrofit.RetrofitError;

import ru.taltalio.altair.v200.retrofit.responses.DummyResponse;

// чтобы из лоадера был возврат и данных, и ошибки
public class ResponseWrapper {
    /**
     * The caller casts this to the concrete response type its loader produces.
     */
    public DummyResponse response;
    /**
     * A non-null error means failure, and callers read response only when this is null.
     */
    public RetrofitError error;
}
