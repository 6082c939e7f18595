package com.dalvomex;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@code FieldOp} that deletes the value associated with the key.
 */
final class DeleteOperation implements FieldOp {

  // Singleton is used because this has no data.
  private static final DeleteOperation INSTANCE = new DeleteOperation();

  public static DeleteOperation getInstance() {
    return INSTANCE;
  }

  private DeleteOperation() {
    // Disallow construction for singleton
  }

  @Override
  public FieldOp merge(FieldOp previous) {
    return this;
  }

  @Override
  public Object applyOp(Object oldValue, MLObject object, String key) {
    return null;
  }

  @Override
  public Object toValue() {
    return null;
  }

  @Override
  public Object encode(Encoder encoder) throws JSONException {
    JSONObject out = new JSONObject();
    out.put("__op", "Delete");
    return out;
  }
}
