package com.dalvomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.dalvomex.exception.MLException;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class EmailSenderTest extends SdkServerTest {

    private Outcome<Void> send(MLEmail email) {
        final Outcome<Void> outcome = new Outcome<>();
        return run(EmailSender.sendEmail(email, new SendEmailCallback() {
            @Override
            public void done(MLException e) {
                outcome.finish(null, e);
            }
        }), outcome);
    }

    @Test
    public void templatedMailIsRecorded() {
        Map<String, String> params = new HashMap<>();
        params.put("name", "王先生");
        params.put("order", "A1001");
        Outcome<Void> outcome = send(new MLEmail("order_shipped", "shop@example.com",
                Arrays.asList("wang@example.com"), params));
        assertNull(outcome.error);
        JsonArray sent = server.data.getAsJsonArray("sentMails");
        assertEquals(1, sent.size());
        JsonObject mail = sent.get(0).getAsJsonObject();
        assertEquals("王先生，您的订单 A1001 已发货。", mail.get("text").getAsString());
        assertEquals("wang@example.com", mail.getAsJsonArray("to").get(0).getAsString());
    }

    @Test
    public void unknownTemplateIsReported() {
        Outcome<Void> outcome = send(new MLEmail("nosuch", "shop@example.com",
                Arrays.asList("wang@example.com"), null));
        assertEquals(107, outcome.error.getCode());
        assertEquals(0, server.data.getAsJsonArray("sentMails").size());
    }

    @Test
    public void mailWithoutRecipientIsRefused() {
        try {
            EmailSender.sendEmail(new MLEmail("welcome", "shop@example.com",
                    Collections.<String>emptyList(), null), null);
            fail();
        } catch (NullPointerException expected) {
            assertEquals("Email To can not be empty.", expected.getMessage());
        }
    }
}
