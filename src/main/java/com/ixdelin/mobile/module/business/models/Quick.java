package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;
import com.ixdelin.mobile.module.common.models.NewBanner;

/**
 * A quick entry on the index page: type 1 category, 2 custom URL.
 */
public class Quick implements Serializable {

    private int quickTypes;
    private String quickName;
    private String quickImageUrl;
    private NewBanner.Ref category;
    private NewBanner.Custom custom;

    public int getQuickTypes() {
        return quickTypes;
    }

    public String getQuickName() {
        return quickName;
    }

    public String getQuickImageUrl() {
        return quickImageUrl;
    }

    public NewBanner.Ref getCategory() {
        return category;
    }

    public NewBanner.Custom getCustom() {
        return custom;
    }
}
