/* Stand-in for the GSYVideoPlayer library, which no registry here serves: written from this app's callers, with only the members they use. */
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.os.Bundle;

import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

/** A screen with a player: the back key leaves the player's full screen first. */
public abstract class GSYBaseActivityDetail<T extends GSYVideoPlayer> extends Activity {
    protected OrientationUtils orientationUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orientationUtils = new OrientationUtils(this);
        orientationUtils.setEnable(getDetailOrientationRotateAuto());
    }

    @Override
    public void onBackPressed() {
        T player = getGSYVideoPlayer();
        if (player == null || !player.backFromFull()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        orientationUtils.setEnable(false);
    }

    public abstract T getGSYVideoPlayer();

    public abstract GSYVideoOptionBuilder getGSYVideoOptionBuilder();

    public abstract void clickForFullScreen();

    public abstract boolean getDetailOrientationRotateAuto();
}
