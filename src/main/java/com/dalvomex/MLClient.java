package com.dalvomex;

import com.dalvomex.exception.MLException;

/**
 * Sends an MLRequest and returns the reply, whatever its status; a failure to reach the server
 * throws.
 */
abstract class MLClient {

    static MLClient newClient() {
        return new ClientFactory().createClient();
    }

    abstract MLResponse execute(MLRequest request) throws MLException;
}
