/*
 * Collects each successful batch entry into a Campaign list and gives the whole list to the
 * callback once no entry carried an error.
 */
package com.dalvomex;

import com.dalvomex.exception.MLException;
import com.dalvomex.exception.MLExceptionHandler;
import com.dalvomex.internal.marketing.Campaign;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class CampaignListTask extends BatchTask {

  private List<Campaign> campaigns = new ArrayList<>();

  CampaignListTask(MLCallback<List<Campaign>> callback) {
    super(callback);
  }

  @Override
  void onItem(int index, JSONObject jsonObject) {
    // JSON null entries are skipped, so the list can be shorter than the batch.
    if (jsonObject != JSONObject.NULL) {
      Campaign campaign = Campaign.fromJSON(jsonObject);
      campaigns.add(campaign);
    }
  }

  @Override
  void onAllSucceeded(JSONArray results) {
    finishWithResult(callback, campaigns);
  }

  @Override
  void validate(JSONArray array) throws MLException {
    // A null or empty array is reported as notFound instead of an empty list.
    if (array == null || array.length() == 0){
      throw MLExceptionHandler.notFound();
    }
  }
}
