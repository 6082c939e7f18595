/*
 * Binds each Voucher in the list to one row. The face value and threshold are formatted from
 * cents, a tint and label background are chosen by claimed state and use type, and the row shows
 * scope texts and validity ranges. The Context comes from the parent when a holder is created and
 * is kept in a field for binding and clicks, so rows can bind only after createHolder has run
 * once. Tapping the claim button either starts login or calls BusinessApi.receiveVoucher. On
 * success the Voucher object itself is flagged as claimed and the whole list rebinds.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import okhttp3.ResponseBody;

/**
 * Vouchers the user can claim; tint, label and button state depend on whether each one has been
 * claimed and on its scope.
 */
public class ProductVoucherAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference from the constructor, so the claim callback's setGet(true) changes the
     * caller's own Voucher objects.
     */
    private List<Voucher> vouchers;
    private Context context;

    public ProductVoucherAdapter(List<Voucher> vouchers) {
        this.vouchers = vouchers;
    }

    @Override
    public int getItemCount() {
        return vouchers.size();
    }

    /**
     * Not an override: onCreateViewHolder delegates here, and each call replaces the stored
     * context with this parent's.
     */
    public VoucherHolder createHolder(ViewGroup parent, int viewType) {
        // The context is set on create and used by bindHolder and by the click handler.
        context = parent.getContext();
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mbusiness_item_detail_get_voucher, parent, false);
        return new VoucherHolder(rootView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((VoucherHolder) holder, position);
    }

    public void bindHolder(final VoucherHolder holder, int position) {
        final Voucher voucher = vouchers.get(position);
        // Amounts are in cents; 1250 prints as 12.50, and 1200 prints as "12" once ".00" is
        // removed.
        String valueString = String.format(context.getString(R.string.pro_activity_order_voucher_value),
                voucher.getFaceValue() / 100f);
        holder.valueView.setText(valueString.replace(".00", ""));
        PriceUtils.applyPriceStyle(holder.valueView);
        Drawable background = holder.leftLayout.getBackground();
        // mutate() keeps the colour filter on this row's background and off the shared drawable.
        background.mutate();
        // Threshold vouchers show the reach amount, taken from cents like the face value. Other
        // vouchers hide the status view, so a recycled row keeps no text from an earlier voucher.
        if (voucher.isManJian()) {
            holder.statusView.setVisibility(View.VISIBLE);
            String reachText = String.format(context.getString(R.string.bbc_voucher_item_reach_money),
                    voucher.getManJianMoney() / 100f);
            holder.statusView.setText(reachText.replace(".00", ""));
        } else {
            holder.statusView.setVisibility(View.GONE);
        }

        // Claimed vouchers are gray with the button disabled, whatever their use type. Unclaimed
        // ones get yellow for use type 1 and red for any other value, and the button is enabled
        // again because a recycled row may have been disabled.
        if (voucher.isGet()) {
            holder.labelView.setBackgroundResource(R.drawable.bg_voucher_gray);
            holder.buttonView.setText(R.string.pro_activity_detail_voucher_item_fetched);
            holder.buttonView.setEnabled(false);
            background.setColorFilter(context.getResources().getColor(R.color.voucher_color_gray), PorterDuff.Mode.SRC_ATOP);
        } else {
            holder.buttonView.setText(R.string.pro_activity_detail_voucher_item_click_fetch);
            holder.buttonView.setEnabled(true);
            if (voucher.getUseType() == 1) {
                holder.labelView.setBackgroundResource(R.drawable.bg_voucher_yellow);
                background.setColorFilter(context.getResources().getColor(R.color.voucher_color_yellow), PorterDuff.Mode.SRC_ATOP);
            } else {
                holder.labelView.setBackgroundResource(R.drawable.bg_voucher_red);
                background.setColorFilter(context.getResources().getColor(R.color.voucher_color_red), PorterDuff.Mode.SRC_ATOP);
            }
        }
        // Puts the mutated, filtered drawable back, so the row keeps its own tinted copy.
        holder.leftLayout.setBackgroundDrawable(background);

        // A new listener is set on each bind and captures this position's voucher and holder,
        // replacing the listener left on a recycled view.
        holder.buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no account id, or a guest session, the login prompt is shown instead of
                // claiming.
                if (null == AccountManager.getInstance().getUserId(context) || AccountManager.getInstance().isGuest(context)) {
                    LoginGuard.startLogin(context);
                } else {
                    // The claim is keyed by the voucher's object id. A failure only logs and shows
                    // the refusal toast, so the button stays enabled for another try.
                    BusinessApi.getInstance().receiveVoucher(voucher.getObjectId(),
                            new BusinessApi.ApiCallback<ResponseBody>() {
                                @Override
                                public void onFail(Throwable t) {
                                    LogUtils.log("receiveVoucher throwable : " + t.getMessage());
                                    LogUtils.showToastRes(context, R.string.voucher_fetch_refused);
                                }

                                @Override
                                public void onSuccess(ResponseBody body) {
                                    // Updates the bound holder at once, then marks the voucher as
                                    // claimed and rebinds, so the row renders as claimed.
                                    holder.statusView.setVisibility(View.VISIBLE);
                                    holder.statusView.setText(R.string.pro_activity_detail_voucher_item_fetched);
                                    holder.buttonView.setText(R.string.pro_activity_detail_voucher_item_fetched);
                                    holder.buttonView.setEnabled(false);
                                    voucher.setGet(true);
                                    // Rebinds every row; this row then takes the claimed branch
                                    // above, turning gray with its button disabled.
                                    notifyDataSetChanged();
                                }
                            });
                }

            }
        });

        holder.titleView.setText(voucher.getName());
        // Use type 1 shows the all-range text and any other value the some-range text; the same
        // test picks yellow or red above.
        if (voucher.getUseType() == 1) {
            holder.descView.setText(R.string.pro_activity_voucher_item_use_range_all);
        } else {
            holder.descView.setText(R.string.pro_activity_voucher_item_use_range_some);
        }

        // Each range ends in a comma, and the final character is cut off. With no ranges, one of
        // the two leading spaces is cut instead.
        String time = "  ";
        // Ranges are formatted as yy/MM/dd from millisecond timestamps.
        SimpleDateFormat format = new SimpleDateFormat("yy/MM/dd");
        // A null list adds nothing, just like an empty one. Two ranges build "  A - B,C - D," and
        // the cut below leaves "  A - B,C - D".
        if (voucher.getEffectiveTimes() != null) {
            for (Voucher.EffectiveTime effectiveTime : voucher.getEffectiveTimes()) {
                time += format.format(new Date(effectiveTime.getBegin())) + " - "
                        + format.format(new Date(effectiveTime.getEnd())) + ",";
            }
        }
        time = time.substring(0, time.length() - 1);
        holder.expireView.setText(String.format(context.getString(R.string.pro_activity_order_voucher_valid_time),
                time));

        // Made visible on every bind, because it is shown whichever source the voucher has.
        holder.labelView.setVisibility(View.VISIBLE);
        // Platform-issued vouchers (giveSource 2) replace the use-range text set above with a
        // store-scope text.
        if (voucher.getGiveSource() == 2) {
            holder.labelView.setText(R.string.voucher_label_plat);
            // mallType 1 selects the all-stores text and any other value the some-stores text,
            // overwriting the use-range text.
            if (voucher.getMallType() == 1) {
                holder.descView.setText(R.string.voucher_use_for_all_store);
            } else {
                holder.descView.setText(R.string.voucher_use_for_some_store);
            }
        } else {
            holder.labelView.setText(R.string.voucher_label_store);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Finds each child view once per inflated row. bindHolder reads these private fields directly,
     * which Java allows from the enclosing class.
     */
    public static class VoucherHolder extends RecyclerView.ViewHolder {

        private RelativeLayout leftLayout;
        private AutofitTextView valueView;
        private AutofitTextView statusView;
        private TextView titleView;
        private TextView descView;
        private TextView expireView;
        private TextView buttonView;
        private TextView labelView;

        public VoucherHolder(View rootView) {
            super(rootView);
            leftLayout = (RelativeLayout) rootView.findViewById(R.id.voucher_left_layout);
            valueView = (AutofitTextView) rootView.findViewById(R.id.voucher_value);
            // Called on each autofit view right after lookup.
            valueView.setSizeToFit();
            statusView = (AutofitTextView) rootView.findViewById(R.id.voucher_status);
            statusView.setSizeToFit();
            titleView = (TextView) rootView.findViewById(R.id.voucher_title);
            descView = (TextView) rootView.findViewById(R.id.voucher_desc);
            expireView = (TextView) rootView.findViewById(R.id.voucher_expire);
            buttonView = (TextView) rootView.findViewById(R.id.voucher_btn);
            labelView = (TextView) rootView.findViewById(R.id.voucher_label);
        }
    }
}
