package com.dalvomex.internal;

/**
 * Told by the SDK's EventDispatcher that events are waiting; EventDispatcher passes null.
 */
public interface EventListener {

    void onEvent(Object event);
}
