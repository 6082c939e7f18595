package com.ixdelin.mobile.module.business.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.adapter.OrderVoucherAdapter;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.models.ReqOrderFee;
import com.ixdelin.mobile.module.common.models.MemberVoucher;
import com.ixdelin.mobile.module.common.util2.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The vouchers an order group can use (extras "mall_id", "products" = the group's lines,
 * "voucher_id" = the one held now, "product_position" = the group). Confirm returns the checked
 * voucher's id ("" for none) under "voucher_id", with "product_position".
 */
public class OrderVoucherListActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private List<MemberVoucher> vouchers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.activity_order_voucher_list_title);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        root.addView(recyclerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button confirm = new Button(this);
        confirm.setText(R.string.activity_order_voucher_list_confirm);
        root.addView(confirm);
        setContentView(root);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String voucherId = "";
                for (MemberVoucher voucher : vouchers) {
                    if (voucher.isChecked()) {
                        voucherId = voucher.getObjectId();
                    }
                }
                Intent data = new Intent();
                data.putExtra("voucher_id", voucherId);
                data.putExtra("product_position", getIntent().getIntExtra("product_position", 0));
                setResult(RESULT_OK, data);
                finish();
            }
        });

        ArrayList<ReqOrderFee.Item> products = getIntent().getParcelableArrayListExtra("products");
        BusinessApi.getInstance().getUsableVouchers(getIntent().getStringExtra("mall_id"), products,
                new BusinessApi.ApiCallback<List<MemberVoucher>>() {
                    @Override
                    public void onSuccess(List<MemberVoucher> list) {
                        String held = getIntent().getStringExtra("voucher_id");
                        for (MemberVoucher voucher : list) {
                            voucher.setChecked(voucher.getObjectId().equals(held));
                        }
                        vouchers = list;
                        recyclerView.setAdapter(new OrderVoucherAdapter(OrderVoucherListActivity.this, vouchers));
                    }

                    @Override
                    public void onFail(Throwable t) {
                        LogUtils.showError(OrderVoucherListActivity.this, t);
                    }
                });
    }
}
