/*
 * Lists vouchers in a RecyclerView, each with its value, spending threshold, validity periods,
 * scope, source label and a button to claim it. The context used for strings and colors is taken
 * from the parent in createHolder, so binding depends on a holder having been created first. A
 * claim click first requires a logged-in user who is not a guest, then asks ReserveApi to receive
 * the voucher. On success the voucher is marked as got and the whole list is rebound, so the row
 * shows as fetched.
 */
package com.ixdelin.mobile.module.reverse.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.models.Voucher;
import com.ixdelin.mobile.module.common.util2.AccountManager;
import com.ixdelin.mobile.module.common.util2.LogUtils;
import com.ixdelin.mobile.module.common.util2.LoginGuard;
import com.ixdelin.mobile.module.common.util2.PriceUtils;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.api.ReserveApi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import okhttp3.ResponseBody;

public class VoucherAdapter extends RecyclerView.Adapter {

    /**
     * Set in createHolder, not in the constructor, so it stays null until the first holder is
     * created.
     */
    private Context context;
    private List<Voucher> vouchers;

    public VoucherAdapter(List<Voucher> vouchers) {
        this.vouchers = vouchers;
    }

    @Override
    public int getItemCount() {
        // vouchers must be non-null.
        return vouchers.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public VoucherHolder createHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mreserve_item_detail_get_voucher, parent, false);
        VoucherHolder holder = new VoucherHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindVoucher((VoucherHolder) holder, position);
    }

    public void bindVoucher(final VoucherHolder holder, int position) {
        final Voucher voucher = vouchers.get(position);
        String valueStr;
        // Any nonzero type shows the discount text from getDiscountStr, and type 0 shows a face
        // value.
        if (voucher.getVoucherType() != 0) {
            valueStr = context.getString(R.string.text_voucher_discount);
            String faceValue = String.format(valueStr, voucher.getDiscountStr());
            holder.valueView.setText(faceValue);
        } else {
            valueStr = context.getString(R.string.pro_activity_order_voucher_value);
            // The face value is held in hundredths: 1500 becomes 15.0 before formatting. Any ".00"
            // that the format produces is removed, so whole amounts show without decimals.
            String faceValue = String.format(valueStr, voucher.getFaceValue() / 100F)
                    .replace(".00","");
            holder.valueView.setText(faceValue);
            PriceUtils.applyPriceStyle(holder.valueView);
        }
        Drawable drawable = holder.leftLayout.getBackground();
        // mutate gives this row its own drawable state, so the tint below does not spread to other
        // views that share the same background resource.
        drawable.mutate();
        // 满X元可用
        if (voucher.isManJian()) {
            holder.statusView.setVisibility(View.VISIBLE);
            String discountFullCost = context.getString(R.string.activity_reserve_voucher_item_reach_money);
            // The threshold is also in hundredths. It is converted and has ".00" stripped in the
            // same way as the face value.
            discountFullCost = String.format(discountFullCost, voucher.getManJianMoney() / 100F)
                    .replace(".00","");
            holder.statusView.setText(discountFullCost);
        } else {
            holder.statusView.setVisibility(View.GONE);
        }
        // A claimed voucher gets a disabled button, a gray label and a gray tint. An unclaimed one
        // gets an enabled button, a red label, and a yellow tint when its use type is 1 or a red
        // tint otherwise.
        if (voucher.isGet()) {
            holder.buttonView.setText(R.string.activity_reserve_voucher_item_fetched);
            holder.buttonView.setEnabled(false);
            holder.labelView.setBackgroundResource(R.drawable.bg_voucher_gray);
            drawable.setColorFilter(context.getResources().getColor(R.color.voucher_color_gray), PorterDuff.Mode.SRC_ATOP);
        } else {
            holder.buttonView.setText(R.string.activity_reserve_voucher_item_click_fetch);
            holder.buttonView.setEnabled(true);
            holder.labelView.setBackgroundResource(R.drawable.bg_voucher_red);
            if (voucher.getUseType() == 1) {
                drawable.setColorFilter(context.getResources().getColor(R.color.voucher_color_yellow), PorterDuff.Mode.SRC_ATOP);
            } else {
                drawable.setColorFilter(context.getResources().getColor(R.color.voucher_color_red), PorterDuff.Mode.SRC_ATOP);
            }
        }
        holder.leftLayout.setBackgroundDrawable(drawable);
        // Each bind sets a new listener, which replaces the one left from the voucher this
        // recycled holder showed before.
        holder.buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing user id or a guest account sends the user to login instead of claiming
                // the voucher.
                if (AccountManager.getInstance().getUserId(context) == null ||
                        AccountManager.getInstance().isGuest(context)) {
                    LoginGuard.startLogin(context);
                    return;
                }
                ReserveApi.getInstance().receiveVoucher(voucher.getObjectId(), new ReserveApi.ReserveCallback<ResponseBody>() {
                    @Override
                    public void onFail(Throwable err) {
                        // Failures are only logged. The row stays unclaimed and its button stays
                        // enabled.
                        LogUtils.log("receiveVoucher throwable : " + err.getMessage());
                    }

                    @Override
                    public void onSuccess(ResponseBody result) {
                        holder.statusView.setVisibility(View.VISIBLE);
                        holder.statusView.setText(R.string.activity_reserve_voucher_item_fetched);
                        holder.buttonView.setText(R.string.activity_reserve_voucher_item_fetched);
                        holder.buttonView.setEnabled(false);
                        // The flag on the voucher is what keeps the fetched state. The following
                        // rebind redraws every row from its voucher, where isGet now gives the
                        // disabled fetched button and the gray tint.
                        voucher.setGet(true);
                        VoucherAdapter.this.notifyDataSetChanged();
                    }
                });
            }
        });
        holder.titleView.setText(voucher.getName());
        if (voucher.getUseType() == 1) {
            holder.descView.setText(R.string.activity_reserve_voucher_item_use_range_all);
        } else {
            holder.descView.setText(R.string.activity_reserve_voucher_item_use_range_some);
        }
        // Each effective period is appended as "begin - end," with both bounds formatted as
        // yy/MM/dd from epoch milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd");
        String dateStr = "  ";
        if (voucher.getEffectiveTimes() != null) {
            for (Voucher.EffectiveTime effectiveTime : voucher.getEffectiveTimes()) {
                dateStr = dateStr + sdf.format(new Date(effectiveTime.getBegin())) + " - " +
                        sdf.format(new Date(effectiveTime.getEnd())) + ",";
            }
        }
        // Drops the trailing comma. With no periods, the two-space start loses one space and
        // leaves a single space.
        dateStr = dateStr.substring(0, dateStr.length() - 1);
        String format = context.getString(R.string.activity_reserve_voucher_valid_time);
        holder.expireView.setText(String.format(format, dateStr));
        // The label shows only for vouchers that have a mall id. A giveSource of 2 picks the
        // platform text, and any other value picks the store text.
        if (!TextUtils.isEmpty(voucher.getMallId())) {
            holder.labelView.setVisibility(View.VISIBLE);
            if (voucher.getGiveSource() == 2) {
                holder.labelView.setText(R.string.voucher_label_plat);
            } else {
                holder.labelView.setText(R.string.voucher_label_store);
            }
        } else {
            holder.labelView.setVisibility(View.GONE);
        }
    }

    public static class VoucherHolder extends RecyclerView.ViewHolder {

        private RelativeLayout leftLayout;
        private AutofitTextView valueView, statusView;
        private TextView titleView, descView, expireView, buttonView, labelView;

        public VoucherHolder(View itemView) {
            super(itemView);
            leftLayout = (RelativeLayout) itemView.findViewById(R.id.voucher_left_layout);
            valueView = (AutofitTextView) itemView.findViewById(R.id.voucher_value);
            // Size fitting is turned on once per holder, so the value and status texts shrink to
            // fit on every bind.
            valueView.setSizeToFit();
            statusView = (AutofitTextView) itemView.findViewById(R.id.voucher_status);
            statusView.setSizeToFit();
            titleView = (TextView) itemView.findViewById(R.id.voucher_title);
            descView = (TextView) itemView.findViewById(R.id.voucher_desc);
            expireView = (TextView) itemView.findViewById(R.id.voucher_expire);
            buttonView = (TextView) itemView.findViewById(R.id.voucher_btn);
            labelView = (TextView) itemView.findViewById(R.id.voucher_label);
        }
    }
}
