package com.ixdelin.mobile.module.business.activities;

/**
 * All product categories; extra "title".
 */
public class ProductAllTypeActivity extends CartCountActivity {
}
