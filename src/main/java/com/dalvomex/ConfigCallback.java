/*
 * Passes fetched cloud config values, or the error, from internalDone straight on to done.
 */
package com.dalvomex;

import com.dalvomex.exception.MLException;

public abstract class ConfigCallback extends MLCallback<MLCloudConfig> {

    public abstract void done(MLCloudConfig config, MLException e);

    @Override
    void internalDone(MLCloudConfig t, MLException e) {
        done(t, e);
    }
}
