/*
 * Holds the id, name and content of one campaign read from a server JSON object. Its fields are
 * filled only by fromJSON and are read-only afterwards.
 */
package com.dalvomex.internal.marketing;

import org.json.JSONObject;

/**
 * A marketing campaign as the server lists it.
 */
public class Campaign {

    private String id;
    private String name;
    private JSONObject content;

    /**
     * A missing "id" or "name" leaves that field null rather than "". content is null when
     * "content" is missing or is not an object.
     */
    public static Campaign fromJSON(JSONObject json) {
        Campaign campaign = new Campaign();
        campaign.id = json.optString("id", null);
        campaign.name = json.optString("name", null);
        campaign.content = json.optJSONObject("content");
        return campaign;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public JSONObject getContent() {
        return content;
    }
}
