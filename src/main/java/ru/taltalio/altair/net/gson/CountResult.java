package ru.taltalio.altair.net.gson;

/**
 * "result" of productinfo/?count=true: {"count": n}.
 */
public class CountResult {

    private int count;

    public int getCount() {
        return count;
    }
}
