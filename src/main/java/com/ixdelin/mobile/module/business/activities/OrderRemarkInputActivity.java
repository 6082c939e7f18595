package com.ixdelin.mobile.module.business.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.common.models.Item;

/**
 * The buyer's remark on one order line: extra "intent_key_product_item" (Item). Returns the text
 * under "remark" (the order product list's host passes it to OrderProductAdapter.updateRemark).
 */
public class OrderRemarkInputActivity extends AppCompatActivity {

    public static final String EXTRA_REMARK = "remark";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Item item = (Item) getIntent().getSerializableExtra("intent_key_product_item");
        setTitle(item != null ? item.getTitle() : getString(R.string.business_order_remark));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(this);
        input.setHint(R.string.business_order_remark_hint);
        if (item != null && item.getRemark() != null) {
            input.setText(item.getRemark());
        }
        Button confirm = new Button(this);
        confirm.setText(R.string.business_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_REMARK, input.getText().toString()));
                finish();
            }
        });
        layout.addView(input);
        layout.addView(confirm);
        setContentView(layout);
    }
}
