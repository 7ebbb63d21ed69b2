/*
 * Holds the game's Activity for the library's classes; the host hands it in with setActivity.
 */
package com.king.core.activityhelper;

import android.app.Activity;

public class ActivityHelper {

    private static final ActivityHelper sInstance = new ActivityHelper();

    private Activity mActivity;

    public static ActivityHelper getInstance() {
        return sInstance;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }
}
