/*
 * Pairs an ErrorResult with an untyped result; callers read either field and must cast result to
 * whatever type they expect.
 */
package ru.taltalio.altair.db.model;

public class ResultData {
    public ErrorResult errorResult;
    public Object result;

    public ErrorResult getErrorResult() {
        return errorResult;
    }

    public void setErrorResult(ErrorResult errorResult) {
        this.errorResult = errorResult;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }
}
