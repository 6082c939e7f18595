/*
 * Hosts the category fragment in a container and forwards cart-count refreshes to it.
 */
package com.ixdelin.mobile.module.business.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.fragments.BusinessProductCategoryFragment;

/** The category page on its own screen: hosts BusinessProductCategoryFragment under its tag. */
public class FirstCategoryActivity extends AppCompatActivity {

    private BusinessProductCategoryFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbusiness_activity_fragment_host);
        setTitle(R.string.module_bcategory_name);
        String tag = getString(R.string.module_bcategory_name);
        // After recreation, the restored fragment is found by its tag and reused, so a second one
        // is not added.
        fragment = (BusinessProductCategoryFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new BusinessProductCategoryFragment();
            // commitNow attaches the fragment before onCreate returns, so the field and the
            // fragment are ready at once.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment, tag).commitNow();
        }
    }

    /**
     * Forwards to the hosted fragment and is only valid once onCreate has set the field.
     */
    public void refreshCartCount() {
        fragment.refreshCartCount();
    }
}
