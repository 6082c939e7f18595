package com.dalvomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Saving and fetching the installation against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InstallationApiTest extends AgainstBackend {

    @Before
    public void setChannel() {
        Bundle metaData = new Bundle();
        metaData.putString("ml_channel", "yingyongbao");
        RuntimeEnvironment.getApplication().getApplicationInfo().metaData = metaData;
    }

    private static JsonObject held(String objectId) {
        return server.data.getAsJsonObject("installations").getAsJsonObject(objectId);
    }

    @Test
    public void saveTheInstallationThenItsChange() {
        MLInstallation installation = new MLInstallation();
        Outcome<Void> out = new Outcome<>();
        MLInstallationManager.saveInBackground(installation, out.save());
        out.await();

        assertNull(out.error);
        assertNotNull(installation.getObjectId());
        JsonObject held = held(installation.getObjectId());
        assertEquals(MLInstallation.currentInstallationId(), held.get("installationId").getAsString());
        assertEquals("android", held.get("deviceType").getAsString());
        assertEquals("yingyongbao", held.get("channel").getAsString());

        installation.put("badge", 2);
        Outcome<Void> change = new Outcome<>();
        MLInstallationManager.saveInBackground(installation, change.save());
        change.await();
        assertNull(change.error);
        assertEquals(2, held(installation.getObjectId()).get("badge").getAsInt());
    }

    @Test
    public void fetchAnInstallationAndAnUnknownIdIsRefused() throws Exception {
        MLInstallation saved = new MLInstallation();
        Outcome<Void> save = new Outcome<>();
        save.run(InstallationApi.saveInstallation(saved, save.save()));
        assertNull(save.error);

        MLInstallation fetched = new MLInstallation();
        fetched.mergeFromServer(new JSONObject().put("objectId", saved.getObjectId()));
        Outcome<MLInstallation> out = new Outcome<>();
        out.run(InstallationApi.fetchInstallation(fetched, out.getInstallation()));
        assertNull(out.error);
        assertEquals(MLInstallation.currentInstallationId(), fetched.get("installationId"));
        assertEquals("yingyongbao", fetched.get("channel"));

        MLInstallation unknown = new MLInstallation();
        unknown.mergeFromServer(new JSONObject().put("objectId", "no-such-id"));
        Outcome<MLInstallation> missing = new Outcome<>();
        missing.run(InstallationApi.fetchInstallation(unknown, missing.getInstallation()));
        assertEquals(101, missing.code());
    }
}
