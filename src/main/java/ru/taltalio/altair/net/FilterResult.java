package ru.taltalio.altair.net;

/**
 * "result" of filters/: {"filters": [...]}.
 */
public class FilterResult<T> {

    private T filters;

    public T getFilters() {
        return filters;
    }
}
