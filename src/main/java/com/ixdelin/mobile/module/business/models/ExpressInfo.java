package com.ixdelin.mobile.module.business.models;

import java.util.List;

/**
 * An order's shipment as the express company tracks it: its steps, newest first.
 */
public class ExpressInfo {

    private String companyName;
    private String expressNum;
    private List<ExpressItem> data;

    public String getCompanyName() {
        return companyName;
    }

    public String getExpressNum() {
        return expressNum;
    }

    public List<ExpressItem> getData() {
        return data;
    }

    public static class ExpressItem {
        private String context;
        private String time;

        /** The step's text, e.g. "已签收". */
        public String getContext() {
            return context;
        }

        public String getTime() {
            return time;
        }
    }
}
