/*
 * Lists customer-service contacts in a RecyclerView, optionally preceded by a call row for a phone
 * number. Every row uses the same layout and holder. bindServiceItem decides per position whether
 * to show the phone row or a service row, toggling the visibility of shared views. A service row
 * shows icon, name, online status with description, unread marker and time. Tapping it opens
 * ChatActivity with a Member built from the service plus the mall id. The phone field sets both
 * the item count and the offset between positions and the services list.
 */
package com.ixdelin.mobile.module.support.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixdelin.mobile.module.common.util2.CircleTransformation;
import com.ixdelin.mobile.module.common.util2.EmojiUtils;
import com.ixdelin.mobile.module.common.util2.ImageUrlUtils;
import com.ixdelin.mobile.module.support.R;
import com.ixdelin.mobile.module.support.activities.ChatActivity;
import com.ixdelin.mobile.module.support.models.CustomerService;
import com.ixdelin.mobile.module.support.models.Member;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CustomerServiceAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<CustomerService> services;
    private String phone;
    private String mallId;

    public CustomerServiceAdapter(Context context, String phone, List<CustomerService> services, String mallId) {
        this.context = context;
        this.services = services;
        this.mallId = mallId;
        this.phone = phone;
    }

    public static class ServiceViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public ImageView unreadIndicator;
        public TextView nameView;
        public TextView messageView;
        public TextView dateView;
        public TextView phoneView;
        public View root;
        public View callButton;

        public ServiceViewHolder(View root) {
            super(root);
            this.root = root;
            icon = (ImageView) root.findViewById(R.id.commu_icon);
            unreadIndicator = (ImageView) root.findViewById(R.id.commu_indicator);
            nameView = (TextView) root.findViewById(R.id.commu_name);
            messageView = (TextView) root.findViewById(R.id.commu_message);
            dateView = (TextView) root.findViewById(R.id.commu_date);
            phoneView = (TextView) root.findViewById(R.id.commu_tel);
            callButton = root.findViewById(R.id.commu_tel_call);
        }
    }

    @Override
    public int getItemCount() {
        // A non-empty phone adds one row at the front: three services give four rows with a phone
        // and three without.
        return TextUtils.isEmpty(phone) ? services.size() : services.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * viewType is not used; every row shares one layout.
     */
    public ServiceViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.msupport_item_commu, parent, false);
        ServiceViewHolder holder = new ServiceViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        bindServiceItem((ServiceViewHolder) holder, position);
    }

    public void bindServiceItem(ServiceViewHolder holder, final int position) {
        // Holders are recycled between both row kinds, so each branch sets the visibility of every
        // view it relies on.
        if (position == 0 && !TextUtils.isEmpty(phone)) {
            Picasso.with(context).load(R.mipmap.portrait).transform(new CircleTransformation()).placeholder(R.mipmap.ic_support).into(holder.icon);
            // Applies the highlight colour over the icon's current drawable with SRC_ATOP.
            holder.icon.getDrawable().setColorFilter(context.getResources().getColor(R.color.text_color_high_light), PorterDuff.Mode.SRC_ATOP);
            holder.phoneView.setText(phone);
            holder.phoneView.setVisibility(View.VISIBLE);
            holder.nameView.setVisibility(View.GONE);
            holder.unreadIndicator.setVisibility(View.GONE);
            holder.messageView.setVisibility(View.GONE);
            holder.dateView.setVisibility(View.GONE);
            holder.callButton.setVisibility(View.VISIBLE);
            holder.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // ACTION_DIAL opens the dialer with the number filled in rather than
                        // placing the call. Any exception from starting it is dropped.
                        Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                        phoneIntent.setData(Uri.parse("tel:" + phone));
                        context.startActivity(phoneIntent);
                    } catch (Exception e) {

                    }
                }
            });
        } else {
            holder.callButton.setVisibility(View.GONE);
            holder.nameView.setVisibility(View.VISIBLE);
            holder.unreadIndicator.setVisibility(View.VISIBLE);
            holder.messageView.setVisibility(View.VISIBLE);
            holder.dateView.setVisibility(View.VISIBLE);
            holder.phoneView.setVisibility(View.GONE);

            // Subtracts the call row's offset: with a phone, position 2 reads services.get(1).
            final CustomerService service = services.get(position - (TextUtils.isEmpty(phone) ? 0 : 1));
            // Requests the icon sized 56 by 56, clipped to a circle, with ic_support as the
            // placeholder, which stays if loading fails.
            Picasso.with(context).load(ImageUrlUtils.getResizedUrl(context, service.getIcon(), 56, 56)).transform(new CircleTransformation()).placeholder(R.mipmap.ic_support).into(holder.icon);

            // Replaces the visibility set above with the service's unread flag.
            if (service.isHasUnreadMessage()) {
                holder.unreadIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.unreadIndicator.setVisibility(View.GONE);
            }

            holder.nameView.setText(service.getName());
            String desc = service.getDescription();
            String statusTxt;
            // The status line is a localised online or offline prefix joined directly to the
            // description.
            if (service.isOnline()) {
                statusTxt = context.getString(R.string.msupport_online) + desc;
            } else {
                statusTxt = context.getString(R.string.msupport_offline) + desc;
            }
            EmojiUtils.init(context);
            EmojiUtils.setText(holder.messageView, statusTxt);

            // Formats month, day, hours and minutes. A new formatter is made on every bind.
            SimpleDateFormat displayFormat = new SimpleDateFormat("MM月dd日 HH:mm");

            // A zero last-message time takes this branch: updatedAt is parsed with a literal Z in
            // the pattern and written to the date view, but the view is then hidden. The time is
            // therefore visible only when the last-message time is nonzero.
            if (service.getLastMessageTs() == 0) {
                String timestamp = service.getUpdatedAt();
                SimpleDateFormat updatedAtFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                try {
                    Date date = updatedAtFormat.parse(timestamp);
                    holder.dateView.setText(displayFormat.format(date.getTime()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                holder.dateView.setVisibility(View.GONE);
            } else {
                holder.dateView.setText(displayFormat.format(service.getLastMessageTs()));
                holder.dateView.setVisibility(View.VISIBLE);
            }

            // The listener keeps the service captured in this bind; rebinding the holder replaces
            // it.
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent actionIntent = new Intent(context, ChatActivity.class);

                    Member member = new Member();
                    member.setId(service.getObjectId());
                    member.setIcon(service.getIcon());
                    member.setNickName(service.getName());
                    member.setOnline(service.isOnline());
                    // Auto-reply and welcome messages are passed only when enabled and non-empty;
                    // otherwise the member carries null.
                    member.setOffLineAutoReplyMsg(service.isOffLineAutoReplyMsgEnable() && !TextUtils.isEmpty(service.getOffLineAutoReplyMsg()) ? service.getOffLineAutoReplyMsg() : null);
                    member.setWelcomeMsg(service.isWelcomeMsgEnable() && !TextUtils.isEmpty(service.getWelcomeMsg()) ? service.getWelcomeMsg() : null);
                    // ChatActivity receives the member under "member" and the mall id under
                    // "mall_id".
                    actionIntent.putExtra("member", member);
                    actionIntent.putExtra("mall_id", mallId);
                    context.startActivity(actionIntent);
                }
            });
        }
    }

    /**
     * Changing the number adds or removes the leading call row and shifts every service position
     * by one, so existing bindings need refreshing afterwards.
     */
    public void setPhoneNumber(String phone) {
        this.phone = phone;
    }

}
