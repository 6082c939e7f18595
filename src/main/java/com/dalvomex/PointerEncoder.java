/*
 * Encodes an MLObject as a JSON pointer holding a type tag, its class name and its object id,
 * through one shared instance.
 */
package com.dalvomex;

import com.dalvomex.exception.MLExceptionHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Encoder class for pointers. This will always create a JSONObject.
 */
class PointerEncoder implements Encoder {

  private static final PointerEncoder INSTANCE = new PointerEncoder();

  static PointerEncoder getInstance() {
    return INSTANCE;
  }

  @Override
  public JSONObject encode(MLObject value){
    JSONObject json = new JSONObject();
    try {
      // A transient object yields an empty JSONObject rather than an error, and a JSONException is
      // rethrown through MLExceptionHandler.
      if (!value.isTransient()) {
        json.put("__type", "Pointer");
        json.put("className", value.getClassName());
        json.put("objectId", value.getObjectId());
      }
    } catch (JSONException e) {
      throw MLExceptionHandler.encodeJsonError("Related Object", e);
    }
    return json;
  }
}
