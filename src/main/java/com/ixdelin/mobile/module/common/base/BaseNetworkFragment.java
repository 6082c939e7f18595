/*
 * Base fragment with a network-availability check that shows a network-error toast when offline.
 * checkNetwork shows the toast only once per fragment instance, tracked by netErrorShown.
 * checkNetworkAndNotify(true) shows it on every failing call. onVisibilityChanged is an empty hook
 * for subclasses.
 */
package com.ixdelin.mobile.module.common.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.util2.LogUtils;
import com.ixdelin.mobile.module.common.util2.NetworkUtils;

public class BaseNetworkFragment extends Fragment {

    /**
     * Set on the first quiet failure, and nothing in this class resets it.
     */
    protected boolean netErrorShown;

    public void onVisibilityChanged(boolean visible) {
    }

    protected boolean checkNetwork() {
        return  checkNetworkAndNotify(false);
    }

    /**
     * Returns true when the fragment has no activity, so a detached fragment is treated as online.
     */
    protected boolean checkNetworkAndNotify(boolean notifyErrorWithToast) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if(!NetworkUtils.isNetworkAvailable(activity)) {
                if(notifyErrorWithToast) {
                    LogUtils.showToast(activity, activity.getResources().getString(R.string.mcommon_error_net));
                }else if(!netErrorShown){
                    netErrorShown = true;
                    LogUtils.showToast(activity, activity.getResources().getString(R.string.mcommon_error_net));
                }
                return false;
            }
        }
        return true;
    }
}
