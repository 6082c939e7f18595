/*
 * Declares a field change that can be applied to an old value, read as a value, encoded, and
 * merged with another.
 */
package com.dalvomex;

import org.json.JSONException;

interface FieldOp {

    Object applyOp(Object oldValue, MLObject obj, String key);

    Object toValue();

    Object encode(Encoder encoder) throws JSONException;

    FieldOp merge(FieldOp other);
}
