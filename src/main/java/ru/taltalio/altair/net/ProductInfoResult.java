package ru.taltalio.altair.net;

/**
 * "result" of productinfo/: {"productInfo": [...], "has_next": bool, "count": total}. Loaders
 * create it by reflection, so it keeps the public no-argument constructor.
 */
public class ProductInfoResult<T> {

    private T productInfo;
    private boolean has_next;
    private int count;

    public T getProductInfo() {
        return productInfo;
    }

    public boolean isHas_next() {
        return has_next;
    }

    public int getCount() {
        return count;
    }
}
