package com.dalvomex;

import org.json.JSONObject;

/**
 * Says how an MLObject met among values is written into JSON.
 */
interface Encoder {

    JSONObject encode(MLObject object);
}
