package com.dalvomex;

/**
 * Decides whether EventDispatcher hands the queued analytics events on for upload.
 */
interface AnalyticsCollectionStrategy {

    boolean collect();
}
