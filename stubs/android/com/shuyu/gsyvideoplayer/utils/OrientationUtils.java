/* Stand-in for the GSYVideoPlayer library, which no registry here serves: written from this app's callers, with only the members they use. */
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

/** While enabled, turns the activity with the device. */
public class OrientationUtils extends OrientationEventListener {
    private final Activity activity;

    public OrientationUtils(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setEnable(boolean enable) {
        if (enable) {
            enable();
        } else {
            disable();
        }
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation >= 60 && orientation <= 120) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else if (orientation >= 240 && orientation <= 300) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation != ORIENTATION_UNKNOWN && (orientation <= 30 || orientation >= 330)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
