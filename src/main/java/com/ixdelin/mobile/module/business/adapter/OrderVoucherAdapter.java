/*
 * Lists a member's vouchers in a RecyclerView, each with a checkbox, showing value, threshold, use
 * range, validity periods and a source label. The selection is kept on the MemberVoucher objects
 * themselves. By default, checking one voucher clears every other; after setMultiSelect(true),
 * several can be checked. Each change redraws all rows, so every box matches its voucher's checked
 * flag.
 */
package com.ixdelin.mobile.module.business.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.common.models.MemberVoucher;
import com.ixdelin.mobile.module.common.util2.PriceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class OrderVoucherAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<MemberVoucher> vouchers;
    /**
     * False by default, which gives single selection; it is read only when a checkbox changes.
     */
    private boolean multiSelect;
    private Drawable checkedDrawable;

    public OrderVoucherAdapter(Context context, List<MemberVoucher> vouchers) {
        this.context = context;
        this.vouchers = vouchers;
        // The selected icon is loaded once and mutated, so its tint does not reach other users of
        // the same resource. It is then tinted with the highlight colour and shared by every
        // checked box.
        checkedDrawable = context.getResources().getDrawable(R.mipmap.ic_pay_selected);
        checkedDrawable.mutate();
        checkedDrawable.setColorFilter(context.getResources().getColor(R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public int getItemCount() {
        return vouchers.size();
    }

    public static class VoucherViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout leftLayout;
        private AutofitTextView value;
        private AutofitTextView status;
        private TextView title;
        private TextView desc;
        private TextView expire;
        private TextView button;
        private CheckBox checkBox;
        private TextView label;

        public VoucherViewHolder(View itemView) {
            super(itemView);
            leftLayout = (RelativeLayout) itemView.findViewById(R.id.voucher_left_layout);
            value = (AutofitTextView) itemView.findViewById(R.id.voucher_value);
            value.setSizeToFit();
            status = (AutofitTextView) itemView.findViewById(R.id.voucher_status);
            status.setSizeToFit();
            title = (TextView) itemView.findViewById(R.id.voucher_title);
            desc = (TextView) itemView.findViewById(R.id.voucher_desc);
            expire = (TextView) itemView.findViewById(R.id.voucher_expire);
            button = (TextView) itemView.findViewById(R.id.voucher_btn);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            // Every row shows the checkbox and hides the button here, and binding never changes
            // either.
            checkBox.setVisibility(View.VISIBLE);
            button.setVisibility(View.GONE);
            label = (TextView) itemView.findViewById(R.id.voucher_label);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // createHolder ignores viewType, so every row uses the same layout.
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindVoucher((VoucherViewHolder) holder, position);
    }

    public VoucherViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mbusiness_item_detail_get_voucher, parent, false);
        return new VoucherViewHolder(view);
    }

    public void bindVoucher(final VoucherViewHolder holder, int pos) {
        final MemberVoucher voucher = vouchers.get(pos);
        // The face value is divided by 100 and formatted, then any ".00" is removed; with a
        // two-decimal format, 1500 shows as 15 and 1550 as 15.50.
        String voucherValue = String.format(context.getString(R.string.pro_activity_order_voucher_value), voucher.getVoucherFaceValue() / 100f).replace(".00", "");
        holder.value.setText(voucherValue);
        PriceUtils.applyPriceStyle(holder.value);
        Drawable leftDrawable = holder.leftLayout.getBackground();
        // Mutating the row background before tinting keeps the colour filter on this drawable
        // instead of spreading it to other rows that share the resource's state.
        leftDrawable.mutate();

        if (voucher.isManJian()) {
            holder.status.setVisibility(View.VISIBLE);
            // The threshold amount uses the same divide-by-100 and ".00" removal as the face
            // value.
            String voucherStatus = String.format(context.getString(R.string.bbc_voucher_item_reach_money), voucher.getManJianMoney() / 100f).replace(".00", "");
            holder.status.setText(voucherStatus);
        } else {
            holder.status.setVisibility(View.GONE);
        }

        // Use type 1 gives the yellow label, the yellow tint and the all-range text; any other
        // type gives red and the partial-range text. For giveSource 2, that text is replaced
        // further down.
        if (voucher.getVoucherUseType() == 1) {
            holder.label.setBackgroundResource(R.drawable.bg_voucher_yellow);
            leftDrawable.setColorFilter(context.getResources().getColor(R.color.voucher_color_yellow), PorterDuff.Mode.SRC_ATOP);
        } else {
            holder.label.setBackgroundResource(R.drawable.bg_voucher_red);
            leftDrawable.setColorFilter(context.getResources().getColor(R.color.voucher_color_red), PorterDuff.Mode.SRC_ATOP);
        }
        holder.leftLayout.setBackgroundDrawable(leftDrawable);

        holder.title.setText(voucher.getVoucherName());

        if (voucher.getVoucherUseType() == 1) {
            holder.desc.setText(R.string.pro_activity_voucher_item_use_range_all);
        } else {
            holder.desc.setText(R.string.pro_activity_voucher_item_use_range_some);
        }

        // Each period is written as "begin - end" with a trailing comma after two leading spaces,
        // and the final character is cut, so two periods read "  A - B,C - D"; with no periods,
        // the cut takes one of the spaces.
        String expireTime = "  ";
        // Begin and end values are treated as milliseconds since the epoch.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy/MM/dd");
        if (voucher.getVoucherEffectiveTimes() != null) {
            for (MemberVoucher.VoucherEffectiveTime time : voucher.getVoucherEffectiveTimes()) {
                expireTime += (simpleDateFormat.format(new Date(time.getBegin())) + " - " + simpleDateFormat.format(new Date(time.getEnd())) + ",");
            }
        }
        expireTime = expireTime.substring(0, expireTime.length() - 1);
        holder.expire.setText(String.format(context.getString(R.string.pro_activity_order_voucher_valid_time), expireTime));

        // The icon is set directly because the checkbox's button drawable is replaced rather than
        // driven by its checked state.
        if (voucher.isChecked()) {
            holder.checkBox.setButtonDrawable(checkedDrawable);
        } else {
            holder.checkBox.setButtonDrawable(R.mipmap.ic_pay_normal);
        }
        // The old listener is detached before the box takes this voucher's state, so binding
        // does not fire it, and a recycled box does not keep another voucher's state.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(voucher.isChecked());
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // In single selection every voucher, this one included, is cleared first, so
                // unchecking leaves none checked and checking leaves only this one.
                if (!multiSelect) {
                    for (MemberVoucher other : vouchers) {
                        other.setChecked(false);
                    }
                }
                voucher.setChecked(isChecked);
                if (isChecked) {
                    holder.checkBox.setButtonDrawable(checkedDrawable);
                } else {
                    holder.checkBox.setButtonDrawable(R.mipmap.ic_pay_normal);
                }
                // Rebinding all rows makes the other boxes show their cleared flags.
                notifyDataSetChanged();
            }
        });
        holder.label.setVisibility(View.VISIBLE);
        // Give source 2 uses the voucher_label_plat label and replaces the use-range text
        // according to whether the mall type is 1; every other source uses voucher_label_store.
        if (voucher.getGiveSource() == 2) {
            holder.label.setText(R.string.voucher_label_plat);
            if (voucher.getMallType() == 1) {
                holder.desc.setText(R.string.voucher_use_for_all_store);
            } else {
                holder.desc.setText(R.string.voucher_use_for_some_store);
            }
        } else {
            holder.label.setText(R.string.voucher_label_store);
        }
    }

    /**
     * Changing the mode neither redraws nor clears existing selections; it takes effect on the
     * next checkbox change.
     */
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }
}
