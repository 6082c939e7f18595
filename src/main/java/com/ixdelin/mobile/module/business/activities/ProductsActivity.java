package com.ixdelin.mobile.module.business.activities;

/**
 * A product list; extra "title".
 */
public class ProductsActivity extends CartCountActivity {
}
