package com.dalvomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalvomex.exception.MLException;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collection;

public class ConfigFetcherTest extends SdkServerTest {

    private Outcome<MLCloudConfig> fetch(Collection<String> keys) {
        final Outcome<MLCloudConfig> outcome = new Outcome<>();
        return run(ConfigFetcher.fetchConfigs(keys, new ConfigCallback() {
            @Override
            public void done(MLCloudConfig config, MLException e) {
                outcome.finish(config, e);
            }
        }), outcome);
    }

    @Test
    public void fetchesTheAskedValues() {
        server.data.getAsJsonObject("cloudConfigs").addProperty("max_cart_items", 20);
        Outcome<MLCloudConfig> outcome = fetch(Arrays.asList("max_cart_items", "welcome_text"));
        assertNull(outcome.error);
        assertEquals(20, outcome.value.get("max_cart_items"));
        assertEquals("欢迎光临", outcome.value.get("welcome_text"));
        assertNull(outcome.value.get("show_banner"));
    }

    @Test
    public void unknownKeysOnlyAreNotFound() {
        Outcome<MLCloudConfig> outcome = fetch(Arrays.asList("nosuch"));
        assertEquals(MLException.OBJECT_NOT_FOUND, outcome.error.getCode());
    }
}
