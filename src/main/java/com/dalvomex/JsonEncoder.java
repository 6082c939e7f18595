/*
 * Converts SDK values into values that org.json can hold, recursing through maps, lists,
 * JSONObject and JSONArray. Dates, bytes, files and geo points become objects tagged with
 * "__type". MLObject instances are handed to the supplied Encoder. Relations, field operations and
 * query constraints encode themselves with that Encoder. Most JSONException failures are rethrown
 * as the SDK's own error through MLExceptionHandler.
 */
package com.dalvomex;

import android.text.TextUtils;
import android.util.Base64;

import com.dalvomex.exception.MLExceptionHandler;
import com.dalvomex.utils.MLUtils;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class JsonEncoder {

  /**
   * Tests each type in turn and returns the first match. Containers are rebuilt element by
   * element, so nested values are also encoded, and the input is never modified.
   */
  public static Object encodeValue(Object value, final Encoder encoder) {
    try {
      if(value instanceof MLObject) {
        return encoder.encode((MLObject) value);
      } else if(value instanceof MLQuery) {
        return ((MLQuery<?>) value).toJson();
      } else if(value instanceof Date) {
        return encodeDate((Date) value);
      } else if(value instanceof byte[]) {
        return encodeBytes((byte[]) value);
      } else if(value instanceof MLFile) {
        return encodeFile((MLFile) value);
      } else if(value instanceof MLGeoPoint) {
        return encodeGeoPoint((MLGeoPoint) value);
      } else if(value instanceof Map) {
        Map<?, ?> map = (Map<?, ?>) value;
        JSONObject output = new JSONObject();
        for(Entry<?, ?> entry : map.entrySet()) {
          // Each map key is cast to String, so a map with a non-String key fails with
          // ClassCastException.
          output.put(((String) entry.getKey()), encodeValue(entry.getValue(), encoder));
        }
        return output;
      } else if(value instanceof JSONObject) {
        JSONObject src = (JSONObject) value;
        JSONObject out = new JSONObject();
        Iterator<String> iterator = src.keys();
        while(iterator.hasNext()) {
          String key = iterator.next();
          out.put(key, encodeValue(src.opt(key), encoder));
        }

        return out;
      } else if(value instanceof List) {
        List<?> list = (List<?>) value;
        JSONArray output = new JSONArray();
        for(Object item : list) {
          output.put(encodeValue(item, encoder));
        }
        return output;
      } else if(value instanceof JSONArray) {
        JSONArray src = (JSONArray) value;
        JSONArray out = new JSONArray();
        for(int i = 0; i < src.length(); i++) {
          out.put(encodeValue(src.opt(i), encoder));
        }

        return out;
      } else if(value instanceof MLRelation) {
        return ((MLRelation<?>) value).encode(encoder);
      } else if(value instanceof FieldOp) {
        return ((FieldOp) value).encode(encoder);
      } else if(value instanceof MLQuery.QueryConstraint) {
        return ((MLQuery.QueryConstraint) value).encode(encoder);
      } else if(value == null) {
        // null becomes JSONObject.NULL, so the key survives in the output instead of being dropped
        // by put.
        return JSONObject.NULL;
      } else {
        // Any other value passes through unchanged, but only if DalvoMex.isValidType accepts it;
        // otherwise the error names the rejected class.
        if(!DalvoMex.isValidType(value)) {
          throw new IllegalArgumentException(
              "invalid type for MLObject: " + value.getClass().toString());
        }
        return value;
      }
    } catch(JSONException e) {
      throw MLExceptionHandler.encodeJsonError("data", e);
    }
  }

  /**
   * Every element goes through encodeValue, and so through encoder.encode.
   */
  public static JSONArray encodeObjectSet(Set<MLObject> data, Encoder encoder)
      throws JSONException {
    JSONArray output = new JSONArray();
    for(MLObject o : data) {
      output.put(encodeValue(o, encoder));
    }
    return output;
  }

  public static JSONObject encodeFile(MLFile file) throws JSONException {
    JSONObject json = new JSONObject();
    json.put("__type", "File");
    json.put("name", file.getName());
    String url = file.getUrl();
    // A null or empty URL is written as "", so the "url" key is always present. JSONException
    // propagates to the caller instead of being wrapped.
    if(TextUtils.isEmpty(url)) {
      url = "";
    }
    json.put("url", url);
    return json;
  }

  public static JSONObject encodeGeoPoint(MLGeoPoint point) {
    JSONObject json = new JSONObject();
    try {
      json.put("__type", "GeoPoint");
      json.put("latitude", point.getLatitude());
      json.put("longitude", point.getLongitude());
    } catch(JSONException e) {
      throw MLExceptionHandler.encodeJsonError("GeoPoint", e);
    }

    return json;
  }

  public static JSONObject encodeDate(Date date) {
    JSONObject json = new JSONObject();
    String iso = MLUtils.dateToString(date);
    try {
      json.put("__type", "Date");
      json.put("iso", iso);
    } catch(JSONException e) {
      // Unlike its siblings, this method wraps a JSONException in a plain RuntimeException.
      throw new RuntimeException(e);
    }

    return json;
  }

  public static JSONObject encodeBytes(byte[] bytes) {
    JSONObject output = new JSONObject();
    try {
      output.put("__type", "Bytes");
      // NO_WRAP produces a single line with no line breaks; for example, the bytes {1, 2, 3}
      // encode to "AQID".
      String base64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
      output.put("base64", base64);
    } catch(JSONException e) {
      throw MLExceptionHandler.encodeJsonError("Bytes", e);
    }
    return output;
  }
}
