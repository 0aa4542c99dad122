package ru.taltalio.altair.net;

/**
 * "result" of tc: {"tc": [...]}.
 */
public class TCResult<T> {

    private T tc;

    public T getTc() {
        return tc;
    }

    public void setTc(T tc) {
        this.tc = tc;
    }
}
