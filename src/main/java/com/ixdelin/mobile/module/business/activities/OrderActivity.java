package com.ixdelin.mobile.module.business.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.fragments.OrderListFragment;

/**
 * My orders, opened by the account page's order-status strip (OrderStatusView) with "index":
 * -1 all, 1 to pay, 2 waiting for the group, 3 to ship, 4 to receive, 5 to review. Hosts
 * OrderListFragment for the matching order status.
 */
public class OrderActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.activity_order_list_title);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.order_list_container);
        setContentView(container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.order_list_container, OrderListFragment.newInstance(status(getIntent().getIntExtra("index", -1))))
                    .commit();
        }
    }

    /** The order status an index of the strip lists; 0 for all. */
    public static int status(int index) {
        switch (index) {
            case 1:
                return 1;
            case 2:
                return 8;
            case 3:
                return 2;
            case 4:
                return 3;
            case 5:
                return 4;
            default:
                return 0;
        }
    }
}
