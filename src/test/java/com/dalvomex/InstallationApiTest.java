package com.dalvomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.dalvomex.exception.MLException;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** Saving and fetching the installation against the backend stand-in. */
public class InstallationApiTest extends SdkServerTest {

    /** The channel as the PackageManager serves the manifest's meta-data. */
    @Before
    public void setChannel() {
        PushTestSupport.metaData().putString("ml_channel", "yingyongbao");
    }

    private GetCallback<MLInstallation> getInstallationCallback(final Outcome<MLInstallation> outcome) {
        return new GetCallback<MLInstallation>() {
            @Override
            public void done(MLInstallation installation, MLException e) {
                outcome.finish(installation, e);
            }
        };
    }

    private JsonObject held(String objectId) {
        return server.data.getAsJsonObject("installations").getAsJsonObject(objectId);
    }

    @Test
    public void saveTheInstallationThenItsChange() {
        MLInstallation installation = new MLInstallation();
        Outcome<Void> out = new Outcome<>();
        MLInstallationManager.saveInBackground(installation, saveCallback(out));
        await(out, 1);

        assertNull(out.error);
        assertNotNull(installation.getObjectId());
        JsonObject held = held(installation.getObjectId());
        assertEquals(MLInstallation.currentInstallationId(), held.get("installationId").getAsString());
        assertEquals("android", held.get("deviceType").getAsString());
        assertEquals("yingyongbao", held.get("channel").getAsString());

        installation.put("badge", 2);
        Outcome<Void> change = new Outcome<>();
        MLInstallationManager.saveInBackground(installation, saveCallback(change));
        await(change, 1);
        assertNull(change.error);
        assertEquals(2, held(installation.getObjectId()).get("badge").getAsInt());
    }

    @Test
    public void fetchAnInstallationAndAnUnknownIdIsRefused() throws Exception {
        MLInstallation saved = new MLInstallation();
        Outcome<Void> save = new Outcome<>();
        run(InstallationApi.saveInstallation(saved, saveCallback(save)), save);
        assertNull(save.error);

        MLInstallation fetched = new MLInstallation();
        fetched.mergeFromServer(new JSONObject().put("objectId", saved.getObjectId()));
        Outcome<MLInstallation> out = new Outcome<>();
        run(InstallationApi.fetchInstallation(fetched, getInstallationCallback(out)), out);
        assertNull(out.error);
        assertEquals(MLInstallation.currentInstallationId(), fetched.get("installationId"));
        assertEquals("yingyongbao", fetched.get("channel"));

        MLInstallation unknown = new MLInstallation();
        unknown.mergeFromServer(new JSONObject().put("objectId", "no-such-id"));
        Outcome<MLInstallation> missing = new Outcome<>();
        run(InstallationApi.fetchInstallation(unknown, getInstallationCallback(missing)), missing);
        assertEquals(101, missing.error.getCode());
    }
}
