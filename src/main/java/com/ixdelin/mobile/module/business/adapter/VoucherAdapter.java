/*
 * Lists claimable vouchers as two-part coupons and claims one on tap through BusinessApi.
 * createHolder takes the context from the parent view and bindVoucher depends on it, so binding
 * works only after a holder has been created. Each bind formats the face value and, for threshold
 * vouchers, the amount to reach, then tints both halves red or gray by claim state. A tap sends a
 * guest or signed-out user to login; otherwise it sends the claim request, and on success marks
 * the voucher claimed and redraws the list, which grays and disables that row.
 */
package com.ixdelin.mobile.module.business.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.common.models.Voucher;
import com.ixdelin.mobile.module.common.util2.AccountManager;
import com.ixdelin.mobile.module.common.util2.LogUtils;
import com.ixdelin.mobile.module.common.util2.LoginGuard;
import com.ixdelin.mobile.module.common.util2.PriceUtils;

import java.util.List;

import me.grantland.widget.AutofitTextView;

import okhttp3.ResponseBody;

public class VoucherAdapter extends RecyclerView.Adapter {
    /**
     * Taken from the parent in createHolder rather than the constructor, so it is null until the
     * first holder is made.
     */
    private Context context;
    /**
     * Held as given and changed in place when a claim succeeds.
     */
    private List<Voucher> vouchers;

    public VoucherAdapter(List<Voucher> vouchers){
        this.vouchers = vouchers;
    }

    @Override
    public int getItemCount() {
        return vouchers.size();
    }

    public VoucherViewHolder createHolder(ViewGroup parent, int viewType) {
        // Overwritten by each new holder's parent context; binding and the click handler use
        // whichever was stored last.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mbusiness_item_shop_voucher, parent, false);
        VoucherViewHolder holder = new VoucherViewHolder(view);
        return holder;
    }

    public void bindVoucher(VoucherViewHolder holder, int position) {
        final Voucher voucher = vouchers.get(position);
        // The stored amount is divided by 100 before formatting, so 500 is passed as 5.0; every
        // ".00" in the formatted text is then removed.
        String value = String.format(context.getString(R.string.pro_activity_order_voucher_value), (float) voucher.getFaceValue() / 100).replace(".00", "");
        holder.valueText.setText(value);
        PriceUtils.applyPriceStyle(holder.valueText);
        Drawable leftDrawable = holder.leftLayout.getBackground();
        Drawable rightDrawable = holder.rightLayout.getBackground();
        // mutate gives these backgrounds their own state, so the color filter set below tints only
        // this row and not other views using the same drawable resource.
        leftDrawable.mutate();
        rightDrawable.mutate();

        // Only threshold vouchers show the amount to reach, divided by 100 and trimmed the same
        // way; other vouchers hide that line.
        if (voucher.isManJian()) {
            holder.statusText.setVisibility(View.VISIBLE);
            String statusValue = String.format(context.getString(R.string.bbc_voucher_item_reach_money), (float) voucher.getManJianMoney() / 100).replace(".00", "");
            holder.statusText.setText(statusValue);
        } else {
            holder.statusText.setVisibility(View.GONE);
        }
        holder.titleText.setText(R.string.pro_activity_order_voucher_list_title);
        // A claimed voucher is not claimed again, as in the other voucher list.
        holder.itemView.setEnabled(!voucher.isGet());
        // Each branch sets the label and both tints, since a reused row may have shown the other
        // state before.
        if (voucher.isGet()) {
            holder.buttonText.setText(R.string.pro_activity_detail_voucher_item_fetched);
            leftDrawable.setColorFilter(context.getResources().getColor(R.color.voucher_color_gray), PorterDuff.Mode.SRC_ATOP);
            rightDrawable.setColorFilter(context.getResources().getColor(R.color.voucher_color_gray), PorterDuff.Mode.SRC_ATOP);
        } else {
            holder.buttonText.setText(R.string.pro_activity_detail_voucher_item_click_fetch);
            leftDrawable.setColorFilter(context.getResources().getColor(R.color.voucher_color_red), PorterDuff.Mode.SRC_ATOP);
            rightDrawable.setColorFilter(context.getResources().getColor(R.color.voucher_color_red), PorterDuff.Mode.SRC_ATOP);
        }
        holder.leftLayout.setBackgroundDrawable(leftDrawable);
        holder.rightLayout.setBackgroundDrawable(rightDrawable);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing user id or a guest account goes to login and sends no request.
                if (AccountManager.getInstance().getUserId(context) == null || AccountManager.getInstance().isGuest(context)) {
                    LoginGuard.startLogin(context);
                    return;
                }
                // The request is keyed by the voucher's object id; the row only changes in the
                // callbacks.
                BusinessApi.getInstance().receiveVoucher(voucher.getObjectId(), new BusinessApi.ApiCallback<ResponseBody>() {
                    @Override
                    public void onFail(Throwable reason) {
                        // On failure the refusal is shown; the row stays unchanged.
                        LogUtils.log("receiveVoucher throwable : " + reason.getMessage());
                        LogUtils.showToastRes(context, R.string.voucher_fetch_refused);
                    }

                    @Override
                    public void onSuccess(ResponseBody responseBody) {
                        // The flag is set on the listed object itself, so the redraw shows this
                        // row claimed, gray and disabled; the whole list is rebound, not just this
                        // row.
                        voucher.setGet(true);
                        VoucherAdapter.this.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindVoucher((VoucherViewHolder)holder,position);
    }

    public static class VoucherViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout leftLayout;
        private RelativeLayout rightLayout;
        private AutofitTextView valueText;
        private AutofitTextView statusText;
        private TextView titleText;
        private TextView buttonText;

        public VoucherViewHolder(View itemView) {
            super(itemView);
            // The two halves' backgrounds are tinted at bind time to show the claim state.
            leftLayout = (RelativeLayout) itemView.findViewById(R.id.voucher_left_layout);
            rightLayout = (RelativeLayout) itemView.findViewById(R.id.voucher_right_layout);
            valueText = (AutofitTextView) itemView.findViewById(R.id.voucher_value);
            // Turns on auto-fit for each AutofitTextView.
            valueText.setSizeToFit();
            statusText = (AutofitTextView) itemView.findViewById(R.id.voucher_status);
            statusText.setSizeToFit();
            titleText = (TextView) itemView.findViewById(R.id.voucher_title);
            buttonText = (TextView) itemView.findViewById(R.id.voucher_btn);
        }
    }
}
