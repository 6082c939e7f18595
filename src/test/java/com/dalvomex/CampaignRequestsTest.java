package com.dalvomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalvomex.exception.MLException;
import com.dalvomex.internal.marketing.Campaign;
import com.google.gson.JsonArray;

import org.junit.Test;

import java.util.List;

public class CampaignRequestsTest extends SdkServerTest {

    private Outcome<List<Campaign>> list() {
        final Outcome<List<Campaign>> outcome = new Outcome<>();
        return run(CampaignRequests.listCampaigns(new MLCallback<List<Campaign>>() {
            @Override
            void internalDone(List<Campaign> campaigns, MLException e) {
                outcome.finish(campaigns, e);
            }
        }), outcome);
    }

    @Test
    public void listsTheServersCampaigns() {
        Outcome<List<Campaign>> outcome = list();
        assertNull(outcome.error);
        assertEquals(2, outcome.value.size());
        assertEquals("新人礼包", outcome.value.get(0).getName());
    }

    @Test
    public void noCampaignIsNotFound() {
        server.data.add("campaigns", new JsonArray());
        assertEquals(MLException.OBJECT_NOT_FOUND, list().error.getCode());
    }
}
