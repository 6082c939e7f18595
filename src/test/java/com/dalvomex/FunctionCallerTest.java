package com.dalvomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalvomex.exception.MLException;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class FunctionCallerTest extends SdkServerTest {

    private Outcome<JSONObject> call(String name, Map<String, ?> params) {
        final Outcome<JSONObject> outcome = new Outcome<>();
        return run(FunctionCaller.callFunction(name, params, new FunctionCallback<JSONObject>() {
            @Override
            public void done(JSONObject result, MLException e) {
                outcome.finish(result, e);
            }
        }), outcome);
    }

    @Test
    public void functionResultIsComputedFromTheParams() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("numbers", Arrays.asList(1, 2, 3.5));
        Outcome<JSONObject> outcome = call("sum", params);
        assertNull(outcome.error);
        assertEquals(6.5, outcome.value.getDouble("result"), 0.0);
    }

    @Test
    public void unknownFunctionIsReported() {
        Outcome<JSONObject> outcome = call("nosuch", null);
        assertEquals(141, outcome.error.getCode());
    }
}
