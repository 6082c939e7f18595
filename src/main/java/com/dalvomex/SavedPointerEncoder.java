package com.dalvomex;

import org.json.JSONObject;

/**
 * The Encoder class for pointers to objects that are guaranteed to have been saved already, and thus
 * have IDs assigned.
 */
class SavedPointerEncoder extends PointerEncoder {

  public static final SavedPointerEncoder INSTANCE_SAVED = new SavedPointerEncoder();

  static SavedPointerEncoder getSavedInstance() {
    return INSTANCE_SAVED;
  }

  private SavedPointerEncoder() {
  }

  @Override
  public JSONObject encode(MLObject value) {
    if (value.isTransient()) {
      throw new IllegalStateException(
          "Unable to encode an association with an unsaved MLObject.");
    }
    return super.encode(value);
  }
}
