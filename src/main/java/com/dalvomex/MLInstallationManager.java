package com.dalvomex;

/**
 * Saves an installation on the SDK's request thread.
 */
class MLInstallationManager {

    static void saveInBackground(MLInstallation installation) {
        saveInBackground(installation, null);
    }

    static void saveInBackground(MLInstallation installation, SaveCallback callback) {
        DalvoMex.runInBackground(InstallationApi.saveInstallation(installation, callback));
    }
}
