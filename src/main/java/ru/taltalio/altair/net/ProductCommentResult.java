package ru.taltalio.altair.net;

/**
 * "result" of product/comments/: {"product_comments": [...], "has_next": bool}.
 */
public class ProductCommentResult<T> {

    private T product_comments;
    private boolean has_next;

    public T getProduct_comments() {
        return product_comments;
    }

    public boolean isHas_next() {
        return has_next;
    }
}
