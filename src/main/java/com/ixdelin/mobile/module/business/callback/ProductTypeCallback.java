/*
 * Single-method callback that passes a chosen ProductType to whoever registered it.
 */
package com.ixdelin.mobile.module.business.callback;

import com.ixdelin.mobile.module.common.models.ProductType;

public interface ProductTypeCallback {
    void select(ProductType type);
}
