package com.ixdelin.mobile.module.business.activities;

/**
 * The second-level category screen; extra "title".
 */
public class SecondCategoryActivity extends CartCountActivity {
}
