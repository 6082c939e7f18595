package com.dalvomex;

import com.dalvomex.exception.MLException;
import com.dalvomex.utils.Validator;

import org.json.JSONObject;

/**
 * Passes a reply on, or throws the error the server reported in it.
 */
class ResponseParser {

    static JSONObject parse(JSONObject response) throws MLException {
        if (response == null) {
            throw new MLException(MLException.INVALID_JSON, "Empty response.");
        }
        MLException error = Validator.validate(response);
        if (error != null) {
            throw error;
        }
        return response;
    }
}
