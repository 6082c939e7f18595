/*
 * Builds, but does not run, a GET request with default headers. The returned task pairs it with a
 * CampaignListTask wrapping callback, and a caller such as DalvoMex.runInBackground runs it.
 */
package com.dalvomex;

import com.dalvomex.internal.marketing.Campaign;

import java.util.List;

/**
 * Lists the app's marketing campaigns.
 */
class CampaignRequests {

    public static RequestTask listCampaigns(MLCallback<List<Campaign>> callback) {
        // baseUrl is read at call time, so DalvoMex.initialize must have run first; otherwise the
        // URL begins with "null".
        String url = String.format("%s/campaigns", DalvoMex.baseUrl);
        MLRequest request = new MLRequest.Builder()
                .url(url)
                .method(0) // GET
                .headers(MLHeaders.defaultHeaders())
                .build();
        return RequestTask.create(request, new CampaignListTask(callback));
    }
}
