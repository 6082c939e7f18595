package com.ixdelin.mobile.module.business.models;

import com.ixdelin.mobile.module.reverse.model.ReserveItem;

import java.util.List;

/**
 * A recommendation area of reservation items (homePageBottom, searchPageBottom, boutique,
 * newArea...); its items come in the result list named for the page asked.
 */
public class ReserveArea {

    private String name;
    private String alias;
    private String defaultName;
    private Result result;

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public String getDefaultName() {
        return defaultName;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {

        private List<ReserveItem> searchPageBottomResults;
        private List<ReserveItem> homePageBottomResults;
        private List<ReserveItem> newAreaResults;
        private List<ReserveItem> reserveItems;

        public List<ReserveItem> getSearchPageBottomResults() {
            return searchPageBottomResults;
        }

        public List<ReserveItem> getHomePageBottomResults() {
            return homePageBottomResults;
        }

        public List<ReserveItem> getNewAreaResults() {
            return newAreaResults;
        }

        public List<ReserveItem> getReserveItems() {
            return reserveItems;
        }
    }
}
