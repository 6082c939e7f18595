package com.dalvomex;

/**
 * The encoder for values sent as plain JSON (cloud function parameters): objects go as pointers.
 */
class JsonOptions {

    static Encoder getInstance() {
        return PointerEncoder.getInstance();
    }
}
