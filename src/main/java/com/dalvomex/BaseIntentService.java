package com.dalvomex;

import android.content.Context;
import android.content.Intent;

/**
 * Base for service logic that runs outside an Android Service.
 */
abstract class BaseIntentService {

  protected Context appContext;

  public BaseIntentService(Context ctx) {
    // Keeps the application context so that a short-lived context passed in is not retained.
    appContext = ctx.getApplicationContext();
  }

  public abstract int onStartCommand(Intent intent, int flags, int startId);

  /**
   * This does nothing by default. Subclasses override stop and start.
   */
  public void stop() {

  }

  public void start() {

  }
}
