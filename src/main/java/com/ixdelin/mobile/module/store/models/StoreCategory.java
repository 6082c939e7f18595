package com.ixdelin.mobile.module.store.models;

import java.io.Serializable;

/**
 * A store category, as StoreCache keeps them; stores name theirs by id (Store.getCategoryIds).
 */
public class StoreCategory implements Serializable {
}
