package com.ixdelin.mobile.module.business.activities;

/**
 * The first-level category screen; extra "title".
 */
public class FirstCategoryActivity extends CartCountActivity {
}
