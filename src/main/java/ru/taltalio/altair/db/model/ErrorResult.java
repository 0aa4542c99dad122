package ru.taltalio.altair.db.model;

/**
 * Error of a request: the backend's {"code", "msg"}, or a local code set by the loaders.
 */
public class ErrorResult {

    public String msg;
    public int code;

    public ErrorResult() {
    }

    public ErrorResult(String msg, int code) {
        this.msg = msg;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
