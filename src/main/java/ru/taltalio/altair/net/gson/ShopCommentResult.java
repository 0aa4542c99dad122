package ru.taltalio.altair.net.gson;

/**
 * "result" of ?controller=shop&action=fetchComment: {"shop_comments": [...], "has_next": bool}.
 */
public class ShopCommentResult<T> {

    private T shop_comments;
    private boolean has_next;

    public T getShop_comments() {
        return shop_comments;
    }

    public boolean isHas_next() {
        return has_next;
    }
}
