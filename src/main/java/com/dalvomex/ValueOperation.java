package com.dalvomex;

import org.json.JSONException;

/**
 * Field operation that holds a fixed value of a field, regardless of any previous operation.
 */
class ValueOperation implements FieldOp {

    private Object value;

    ValueOperation(Object value) {
        this.value = value;
    }

    @Override
    public FieldOp merge(FieldOp previous) {
        return this;
    }

    @Override
    public Object applyOp(Object oldValue, MLObject object, String key) {
        return value;
    }

    @Override
    public Object toValue() {
        return value;
    }

    @Override
    public Object encode(Encoder encoder) throws JSONException {
        return JsonEncoder.encodeValue(value, encoder);
    }
}
