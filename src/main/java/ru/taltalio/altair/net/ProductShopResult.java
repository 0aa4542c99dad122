package ru.taltalio.altair.net;

/**
 * "result" of ?controller=productshop&action=fetch: {"product_shop": [...], "has_next": bool}.
 */
public class ProductShopResult<T> {

    private T product_shop;
    private boolean has_next;

    public T getProduct_shop() {
        return product_shop;
    }

    public boolean isHas_next() {
        return has_next;
    }
}
