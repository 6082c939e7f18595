/*
 * Hosts the cart fragment as the activity's whole content.
 */
package com.ixdelin.mobile.module.business.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.fragments.CartFragment;

/**
 * The cart screen: the cart fragment under its tag module_bcart_name.
 */
public class CartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.business_cart_title);
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores it, and adding another would stack a second cart.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new CartFragment(), getString(R.string.module_bcart_name))
                    .commit();
        }
    }
}
