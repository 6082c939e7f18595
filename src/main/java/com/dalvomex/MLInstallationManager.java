package com.dalvomex;

/**
 * Saves installations on the SDK's request thread (issue 8: the members push uses).
 */
class MLInstallationManager {

    static void saveInBackground(MLInstallation installation) {
        saveInBackground(installation, null);
    }

    static void saveInBackground(MLInstallation installation, SaveCallback callback) {
        DalvoMex.runInBackground(InstallationApi.saveInstallation(installation, callback));
    }
}
