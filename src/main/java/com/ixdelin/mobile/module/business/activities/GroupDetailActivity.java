/*
 * Fills a group-buy page from two independent requests, one for the product and one for the group.
 * Each callback writes its own text views, in whatever order the replies return. The product
 * callback also keeps the title for the invite button, which shares a link built from the group
 * id.
 */
package com.ixdelin.mobile.module.business.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixdelin.mobile.module.business.R;
import com.ixdelin.mobile.module.business.api.BusinessApi;
import com.ixdelin.mobile.module.business.models.Group;
import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.models.Product;
import com.ixdelin.mobile.module.common.models.ShareContent;
import com.ixdelin.mobile.module.common.util2.DateUtils;
import com.ixdelin.mobile.module.common.util2.LogUtils;
import com.ixdelin.mobile.module.common.util2.PriceUtils;
import com.ixdelin.mobile.module.common.util2.ShareHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A group buy, on the route <app_id>://module.business.group.detail with "group_id" and
 * "product_id" (the order list's group buttons, the order detail's group row): the product, the
 * members, the places left and the end time. The invite shares the group's link.
 */
public class GroupDetailActivity extends BaseActivity {

    /**
     * Empty until the product arrives, so an invite tapped before that shares a title with no
     * product name.
     */
    private String productTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.morder_group_detail);
        setContentView(R.layout.mbusiness_activity_group_detail);
        // A missing "group_id" gives 0. That value is still requested and still used in the invite
        // link.
        final int groupId = getIntent().getIntExtra("group_id", 0);

        // The product id arrives as an int extra, 0 when absent, but getProduct takes a string.
        BusinessApi.getInstance().getProduct(String.valueOf(getIntent().getIntExtra("product_id", 0)), new BusinessApi.ApiCallback<Product>() {
            @Override
            public void onSuccess(Product product) {
                productTitle = product.getTitle();
                text(R.id.group_product, getString(R.string.group_detail_product,
                        product.getTitle(), PriceUtils.formatPrice(product.getPrice())));
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.showError(GroupDetailActivity.this, t);
            }
        });
        BusinessApi.getInstance().getGroup(groupId, new BusinessApi.ApiCallback<Group>() {
            @Override
            public void onSuccess(Group group) {
                List<String> names = new ArrayList<>();
                // Only the members' names are shown, joined with "、". Two members named A and B
                // give "A、B", and no members give an empty string.
                for (Product.GroupMember member : group.getMembers()) {
                    names.add(member.getName());
                }
                text(R.id.group_members, getString(R.string.group_detail_members, TextUtils.join("、", names)));
                text(R.id.group_places_left, getString(R.string.group_detail_places_left, group.getPlacesLeft()));
                text(R.id.group_end_time, getString(R.string.group_detail_end_time,
                        DateUtils.format(group.getEndTime(), "yyyy-MM-dd HH:mm")));
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.showError(GroupDetailActivity.this, t);
            }
        });
        findViewById(R.id.group_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is the default share URL with "mall/group/" and the id appended, so
                // group 42 ends in "mall/group/42". productTitle is read at tap time, so it
                // carries the product title only if that has loaded by then.
                ShareHelper.share(GroupDetailActivity.this, new ShareContent(getString(R.string.group_invite_title, productTitle),
                        ShareHelper.getDefaultShareUrl(GroupDetailActivity.this) + "mall/group/" + groupId));
            }
        });
    }

    /**
     * Sets the text of the TextView with the given id; both callbacks fill their fields through
     * this.
     */
    private void text(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }
}
