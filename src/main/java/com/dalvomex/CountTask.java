/*
 * Reports the integer under "count" in a JSON response to the callback.
 */
package com.dalvomex;

import com.dalvomex.exception.MLException;

import org.json.JSONObject;

class CountTask extends JsonRequestTask {

	CountTask(MLCallback<Integer> callback) {
		super(callback);
	}

	@Override
	protected void handleResponse(JSONObject response) throws MLException {
		// optInt yields 0 when "count" is missing or not numeric.
		finishWithResult(callback, response.optInt("count"));
	}
}
