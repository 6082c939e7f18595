package com.ixdelin.mobile.module.business.activities;

/**
 * A brand's product list; extra "title".
 */
public class BrandProductListActivity extends CartCountActivity {
}
