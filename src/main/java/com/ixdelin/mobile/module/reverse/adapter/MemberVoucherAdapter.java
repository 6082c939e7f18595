/*
 * Shows the user's member vouchers as rows the user can check. DoReserveActivity passes in the
 * list it keeps as its vouchers field, so the checked flags set here are what submitReserve reads
 * when choosing a voucher id. Each bind rebuilds a row from the model: the value or discount text,
 * the status styling and tint, the usage range, the validity periods, the check state and, when a
 * mall id is set, a platform or store label. A check change clears every flag, sets only the
 * tapped voucher and rebinds all rows, so a tap leaves at most one checked.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.models.MemberVoucher;
import com.ixdelin.mobile.module.common.util2.PriceUtils;
import com.ixdelin.mobile.module.reverse.R;
import com.ixdelin.mobile.module.reverse.api.ReserveApi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class MemberVoucherAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * The caller's own list instance. The checkbox listener writes isChecked into its items.
     */
    private List<MemberVoucher> vouchers;
    private Drawable checkedDrawable;

    public MemberVoucherAdapter(Context context, List<MemberVoucher> vouchers) {
        this.context = context;
        this.vouchers = vouchers;

        // Mutated before tinting so the color filter stays on this copy and does not reach other
        // uses of the same resource. All checked rows share this one tinted drawable.
        checkedDrawable = context.getResources().getDrawable(R.mipmap.ic_pay_selected);
        checkedDrawable.mutate();
        checkedDrawable.setColorFilter(context.getResources().getColor(R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public int getItemCount() {
        return vouchers.size();
    }

    /**
     * Inflates one voucher row. onCreateViewHolder delegates here, and viewType is ignored because
     * all rows use one layout.
     */
    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mreserve_item_detail_get_voucher, parent, false);
        return new ViewHolder(contentView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindVoucher((ViewHolder) holder, position);
    }

    public void bindVoucher(ViewHolder holder, int position) {
        final MemberVoucher voucher = vouchers.get(position);
        // Type 0 shows the face value divided by 100 through the string format, with any ".00"
        // removed. If the format gives 5.00 for 500, the text reads 5. Other types show the
        // discount string instead.
        if (voucher.getVoucherType() == 0) {
            String text = String.format(context.getString(R.string.pro_activity_order_voucher_value), voucher.getVoucherFaceValue() / 100f).replace(".00", "");
            holder.voucherValue.setText(text);
            PriceUtils.applyPriceStyle(holder.voucherValue);
        } else {
            String text = String.format(context.getString(R.string.text_voucher_discount), voucher.getDiscountStr());
            holder.voucherValue.setText(text);
        }

        Drawable drawable = holder.voucherLeftLayout.getBackground();
        // Mutated so the tint set below applies to this row's background only and not to other
        // rows sharing the drawable state.
        drawable.mutate();

        // Statuses 1 and 4 both render as used, and 3 as expired, all with a gray label and tint
        // and the status text shown. Status 2 is the usable case, with a red label.
        if (voucher.getStatus() == 1) {
            // used
            holder.voucherLabel.setBackgroundResource(R.drawable.bg_voucher_gray);
            holder.voucherStatus.setVisibility(View.VISIBLE);
            holder.voucherStatus.setText(R.string.acc_activity_my_voucher_used);
            drawable.setColorFilter(context.getResources().getColor(R.color.voucher_color_gray), PorterDuff.Mode.SRC_ATOP);
        } else if (voucher.getStatus() == 3) {
            // expired
            holder.voucherLabel.setBackgroundResource(R.drawable.bg_voucher_gray);
            holder.voucherStatus.setVisibility(View.VISIBLE);
            holder.voucherStatus.setText(R.string.acc_activity_my_voucher_expired);
            drawable.setColorFilter(context.getResources().getColor(R.color.voucher_color_gray), PorterDuff.Mode.SRC_ATOP);
        } else if (voucher.getStatus() == 2) {
            holder.voucherLabel.setBackgroundResource(R.drawable.bg_voucher_red);
            // A threshold voucher shows its spending threshold, divided by 100, in the status
            // slot. Without a threshold the slot is hidden.
            if (voucher.isManJian()) {
                holder.voucherStatus.setVisibility(View.VISIBLE);
                String text = String.format(context.getString(R.string.activity_reserve_voucher_item_reach_money), voucher.getManJianMoney() / 100f).replace(".00", "");
                holder.voucherStatus.setText(text);
            } else {
                holder.voucherStatus.setVisibility(View.GONE);
            }

            // Use type 1 gives a yellow tint and, below, the all-items description. Any other use
            // type gives red and the some-items description.
            if (voucher.getVoucherUseType() == 1) {
                drawable.setColorFilter(context.getResources().getColor(R.color.voucher_color_yellow), PorterDuff.Mode.SRC_ATOP);
            } else {
                drawable.setColorFilter(context.getResources().getColor(R.color.voucher_color_red), PorterDuff.Mode.SRC_ATOP);
            }
        } else if (voucher.getStatus() == 4) {
            // used
            holder.voucherLabel.setBackgroundResource(R.drawable.bg_voucher_gray);
            holder.voucherStatus.setVisibility(View.VISIBLE);
            holder.voucherStatus.setText(R.string.acc_activity_my_voucher_used);
            drawable.setColorFilter(context.getResources().getColor(R.color.voucher_color_gray), PorterDuff.Mode.SRC_ATOP);
        }

        holder.voucherLeftLayout.setBackgroundDrawable(drawable);
        holder.voucherTitle.setText(voucher.getVoucherName());

        if (voucher.getVoucherUseType() == 1) {
            // Use type 1 gets the all-items range text. This description can be replaced further
            // down when a mall id is set.
            holder.voucherDesc.setText(R.string.activity_reserve_voucher_item_use_range_all);
        } else {
            holder.voucherDesc.setText(R.string.activity_reserve_voucher_item_use_range_some);
        }

        // Each validity period is appended as "begin - end," after two leading spaces. The
        // substring then drops the last character. With one or more periods that is the trailing
        // comma. With none it is one of the two spaces, leaving a single space.
        SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd");
        String validTimes = "  ";
        if(voucher.getVoucherEffectiveTimes() != null) {
            for (MemberVoucher.VoucherEffectiveTime voucherTime : voucher.getVoucherEffectiveTimes()) {
                validTimes += sdf.format(new Date(voucherTime.getBegin())) + " - " + sdf.format(new Date(voucherTime.getEnd())) + ",";
            }
        }
        validTimes = validTimes.substring(0, validTimes.length() - 1);
        holder.voucherExpire.setText(String.format(context.getString(R.string.activity_reserve_voucher_valid_time), validTimes));

        // The icon and the CheckBox checked state are both set from the model, so a row never keeps
        // a stale selection. The last binding's listener is taken off first: setting the state
        // must not fire it.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(voucher.isChecked());
        if (voucher.isChecked()) {
            holder.checkBox.setButtonDrawable(checkedDrawable);
        } else {
            holder.checkBox.setButtonDrawable(R.mipmap.ic_pay_normal);
        }

        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Clears every voucher before setting this one, so checking a row unchecks all the
                // others. Unchecking leaves none selected.
                for (MemberVoucher each : vouchers) {
                    each.setChecked(false);
                }
                voucher.setChecked(isChecked);
                if (isChecked) {
                    holder.checkBox.setButtonDrawable(checkedDrawable);
                } else {
                    holder.checkBox.setButtonDrawable(R.mipmap.ic_pay_normal);
                }
                // Rebinds every row so the other rows' icons and checkboxes follow the cleared
                // flags. The bind above removes the old listener first, so this rebind does not
                // fire listeners again.
                notifyDataSetChanged();
            }
        });

        // The platform or store label appears only when ReserveApi has a non-empty mall id. A
        // platform-issued voucher, give source 2, also replaces the range text with the all-stores
        // or some-stores wording, depending on whether mall type is 1.
        if (!TextUtils.isEmpty(ReserveApi.getInstance().getMallId())) {
            holder.voucherLabel.setVisibility(View.VISIBLE);
            if (voucher.getGiveSource() == 2) {
                //平台
                holder.voucherLabel.setText(R.string.voucher_label_plat);
                if (voucher.getMallType() == 1) {
                    holder.voucherDesc.setText(R.string.voucher_use_for_all_store);
                } else {
                    holder.voucherDesc.setText(R.string.voucher_use_for_some_store);
                }
            } else {
                holder.voucherLabel.setText(R.string.voucher_label_store);
            }
        } else {
            holder.voucherLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Caches the row's views once per inflated row, so binding does no view lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout voucherLeftLayout;
        private AutofitTextView voucherValue;
        private AutofitTextView voucherStatus;
        private TextView voucherTitle;
        private TextView voucherDesc;
        private TextView voucherExpire;
        private TextView voucherBtn;
        private CheckBox checkBox;
        private TextView voucherLabel;

        public ViewHolder(View itemView) {
            super(itemView);
            voucherLeftLayout = (RelativeLayout) itemView.findViewById(R.id.voucher_left_layout);
            voucherValue = (AutofitTextView) itemView.findViewById(R.id.voucher_value);
            voucherValue.setSizeToFit();
            voucherStatus = (AutofitTextView) itemView.findViewById(R.id.voucher_status);
            voucherStatus.setSizeToFit();
            voucherTitle = (TextView) itemView.findViewById(R.id.voucher_title);
            voucherDesc = (TextView) itemView.findViewById(R.id.voucher_desc);
            voucherExpire = (TextView) itemView.findViewById(R.id.voucher_expire);
            voucherBtn = (TextView) itemView.findViewById(R.id.voucher_btn);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            voucherLabel = (TextView) itemView.findViewById(R.id.voucher_label);

            // The checkbox is always visible and voucherBtn always hidden, so in this list a row
            // can only be checked, never acted on through that button.
            checkBox.setVisibility(View.VISIBLE);
            voucherBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
