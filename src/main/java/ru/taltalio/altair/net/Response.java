package ru.taltalio.altair.net;

import ru.taltalio.altair.db.model.ErrorResult;

/**
 * Envelope of every answer of the backend: {"result": ..., "error": {"code", "msg"}}. A request
 * failed when error is not null.
 */
public class Response<T> {

    public T result;

    private ErrorResult error;

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public ErrorResult getError() {
        return error;
    }
}
