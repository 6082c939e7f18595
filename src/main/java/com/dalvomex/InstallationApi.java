/*
 * Builds request tasks for installation records. fetchInstallation needs an object id and targets
 * baseUrl/installations/<id>. saveInstallation resolves relations and skips the request when
 * nothing is dirty. Otherwise it runs beforeSave and hands off to ObjectRequests with a path that
 * depends on whether the installation has an id.
 */
package com.dalvomex;

import android.text.TextUtils;

import com.dalvomex.exception.MLExceptionHandler;
import com.dalvomex.utils.Validator;

class InstallationApi {

    public static <T extends MLInstallation> RequestTask fetchInstallation(T installation,
                                                                           GetCallback<T> callback) {
        if (TextUtils.isEmpty(installation.getObjectId())) {
            // A fetch needs an existing object id; an empty or null id throws before any request
            // is built.
            throw MLExceptionHandler.missingObjectId();
        }

        String url = String.format("%s/installations/%s", DalvoMex.baseUrl, installation.getObjectId());
        return RequestTask.create(new MLRequest.Builder().method(0)
                .url(url)
                .headers(MLHeaders.defaultHeaders()).build(), new ObjectFetchTask(installation, callback));
    }

    public static RequestTask saveInstallation(MLInstallation installation,
                                                         SaveCallback callback) {
        Validator.assertNotNull(installation, "Object");

        if (TextUtils.isEmpty(installation.getClassName())) {
            throw MLExceptionHandler.missingClassName();
        }

        installation.resolveRelations();

        if (!installation.isDirty()) {
            // With no changes, the returned task is already complete and no request is sent.
            return RequestTask.completedTask(callback, null, null);
        }

        installation.beforeSave();

        // Example: no object id gives "installations"; the id "abc" gives "installations/abc".
        final String path = String.format("installations%s",
                installation.getObjectId() == null ? "" : "/" + installation.getObjectId());

        return ObjectRequests.saveRequest(path, null, installation, callback);
    }
}
