/*
 * Fetches the response body as text and gives the callback the decoded value. It tries a JSON
 * object first and a JSON array if that parse fails. When ObjectDecoder yields null, the raw JSON
 * object or array is returned instead.
 */
package com.dalvomex;

import com.dalvomex.exception.MLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JsonResponseTask<T> extends RestTask {

	private MLCallback<T> callback;

	JsonResponseTask(MLCallback<T> callback) {
		this.callback = callback;
	}

	@Override
	public void executeTask() {

		String result = null;
		try {
			result = executeForString();

			JSONObject jsonObject = new JSONObject(result);
			request.validate(jsonObject);

			Object value = ObjectDecoder.getInstance().decode(jsonObject);
			if (value == null) {
				// simply return
				finishWithResult(callback, (T) jsonObject);
			} else {
				// The casts are unchecked, so T must match what the decoder yields or the raw JSON
				// type.
				finishWithResult(callback, (T) value);
			}

		} catch (MLException e) {
			finishWithError(callback, e);
		} catch (JSONException e) {
			// try with array
			try {
				// Array responses skip request.validate. Text that is neither an object nor an
				// array reaches the callback as an MLException wrapping the parse error.
				JSONArray jsonArray = new JSONArray(result);
				Object value = ObjectDecoder.getInstance().decode(jsonArray);
				if (value == null) {
					// simply return
					finishWithResult(callback, (T) jsonArray);
				} else {
					finishWithResult(callback, (T) value);
				}
			} catch (JSONException ee) {
				finishWithError(callback, new MLException(ee));
			}
		}

	}

}
