package ru.taltalio.altair.net.gson;

/**
 * "result" of products/search/: {"productInfo": [...], "has_next": bool}. Loaders create it by
 * reflection, so it keeps the public no-argument constructor.
 */
public class ProductInfoSearchResult<T> {

    private T productInfo;
    private boolean has_next;

    public T getProductInfo() {
        return productInfo;
    }

    public boolean isHas_next() {
        return has_next;
    }
}
