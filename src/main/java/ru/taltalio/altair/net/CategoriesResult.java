package ru.taltalio.altair.net;

/**
 * "result" of category/: {"categories": [...]}.
 */
public class CategoriesResult<T> {

    private T categories;

    public T getCategories() {
        return categories;
    }
}
