/*
 * Declares three callbacks for an implementer: an activity result with its codes and data, a
 * delivered intent, and a cancel.
 */
package com.ixdelin.mobile.module.common.activity;

import android.content.Intent;

public interface ActivityResultListener {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onIntentReceived(Intent intent);

    void onCanceled();
}
