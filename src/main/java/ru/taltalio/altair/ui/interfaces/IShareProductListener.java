/*
 * Callback contract whose single method receives the ProductInfo to share.
 */
package ru.taltalio.altair.ui.interfaces;

import ru.taltalio.altair.db.model.ProductInfo;

public interface IShareProductListener {
    void shareProduct(ProductInfo productInfo);
}
