/*
 * Reads the raw "custom" JSON resource once and turns two of its arrays into lists of product and
 * order custom fields. The resource text and each finished list are kept in static fields and
 * returned by later calls. Both getters read the text through readCustomJson, so whichever runs
 * first loads the resource for both. Product entries flagged isHide are dropped, while order
 * entries are all kept and carry a required flag. A parse failure is printed and that call returns
 * null.
 */
package com.ixdelin.mobile.module.common.util2;

import android.content.Context;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.models.OrderCustomField;
import com.ixdelin.mobile.module.common.models.ProductCustomField;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomFieldConfig {

    private static ArrayList<ProductCustomField> productFields;
    private static ArrayList<OrderCustomField> orderFields;
    private static String cachedJson;

    /**
     * Returns the cached list once built; otherwise fills it from the bbcProductCustomFields
     * array. A key, text or unit that is absent becomes an empty string through optString.
     */
    public static ArrayList<ProductCustomField> getProductCustomFields(Context context) {
        if (productFields == null) {
            productFields = new ArrayList<>();

            try {
                String jsonString = readCustomJson(context);
                JSONObject customObj = new JSONObject(jsonString);
                JSONArray jsonArray =  customObj.getJSONArray("bbcProductCustomFields");
                for (int i = 0; i < jsonArray.length(); i++) {
                    ProductCustomField field = new ProductCustomField();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.optBoolean("isHide", false)) {
                        continue;
                    }
                    field.setKey(jsonObject.optString("key"));
                    field.setText(jsonObject.optString("text"));
                    field.setUnit(jsonObject.optString("unit"));
                    productFields.add(field);
                }

                return productFields;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;

        }

        return productFields;
    }

    public static ArrayList<OrderCustomField> getOrderCustomFields(Context context) {
        if (orderFields == null) {
            orderFields = new ArrayList<>();
            try {
                String jsonString = readCustomJson(context);
                JSONObject customObj = new JSONObject(jsonString);
                // Order fields come from bbcOrderCustomFields in the same resource text, which
                // readCustomJson has already cached if product fields were read first.
                JSONArray jsonArray =  customObj.getJSONArray("bbcOrderCustomFields");
                for (int i = 0; i < jsonArray.length(); i++) {
                    OrderCustomField field = new OrderCustomField();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    field.setKey(jsonObject.optString("key"));
                    field.setText(jsonObject.optString("text"));
                    // An entry with no required value reads as false.
                    field.setRequire(jsonObject.optBoolean("required"));
                    orderFields.add(field);
                }

                return orderFields;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;

        }

        return orderFields;
    }

    /**
     * The resource is read on the first call only; every later call returns the same string.
     */
    private static String readCustomJson(Context context) {
        if (cachedJson == null) {
            cachedJson = StreamUtils.readString(context.getResources().openRawResource(R.raw.custom));
        }

        return cachedJson;
    }

}
