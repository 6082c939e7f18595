/*
 * Carries an order fee reply as plain fields: the user's point figures at the top, and a list with
 * one entry per group. Each entry gives the caps on points, balance and vouchers that group may
 * use, plus its price, freight, level discount and extra fee. Only the list can be replaced once
 * the object exists.
 */
package com.ixdelin.mobile.module.business.models;

import java.util.List;

/**
 * The server's fee for an order: one ItemsResult per fee request (group), in request order, plus
 * the user's points. Money in cents.
 */
public class OrderFee {

    private List<ItemsResult> itemsResult;
    private int totalIntegral;
    private int integralForOneYuan;

    /**
     * Returns the stored list itself, not a copy, so a caller's changes to it show up for every
     * other holder of this object.
     */
    public List<ItemsResult> getItemsResult() {
        return itemsResult;
    }

    /**
     * Replaces the whole list, so any caller that matches entries to its requests by index must
     * pass a list in that same order.
     */
    public void setItemsResult(List<ItemsResult> itemsResult) {
        this.itemsResult = itemsResult;
    }

    public int getTotalIntegral() {
        return totalIntegral;
    }

    public int getIntegralForOneYuan() {
        return integralForOneYuan;
    }

    public static class ItemsResult {
        private int maxIntegral;
        private int availableIntegral;
        private long maxBalance;
        private int availableVoucherCount;
        private long maxVoucherFee;
        private long levelDiscountFee;
        private long realPrice;
        private long freightFee;
        private long additionalFee;
        private String additionalFeeAlias;

        public int getMaxIntegral() {
            return maxIntegral;
        }

        public int getAvailableIntegral() {
            return availableIntegral;
        }

        public long getMaxBalance() {
            return maxBalance;
        }

        public int getAvailableVoucherCount() {
            return availableVoucherCount;
        }

        public long getMaxVoucherFee() {
            return maxVoucherFee;
        }

        public long getLevelDiscountFee() {
            return levelDiscountFee;
        }

        public long getRealPrice() {
            return realPrice;
        }

        public long getFreightFee() {
            return freightFee;
        }

        public long getAdditionalFee() {
            return additionalFee;
        }

        public String getAdditionalFeeAlias() {
            return additionalFeeAlias;
        }
    }
}
