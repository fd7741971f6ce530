/* Stand-in for the GSYVideoPlayer library, which no registry here serves: written from this app's callers, with only the members they use. */
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.io.File;

/** Playback through GSYVideoManager's MediaPlayer, and the full-screen copy of the player. */
public abstract class GSYVideoPlayer extends GSYBaseVideoPlayer implements SurfaceHolder.Callback {
    /**
     * The library also has a buffering state, 3, which this stub neither declares nor enters. The
     * values shown keep the library's numbers.
     */
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    protected int mCurrentState = CURRENT_STATE_NORMAL;
    protected boolean mHadPlay;
    protected long mCurrentPosition;
    protected GSYVideoPlayer mOrigin;
    protected GSYVideoPlayer mFullPlayer;
    private SurfaceHolder surface;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            MediaPlayer mp = GSYVideoManager.mediaPlayer();
            if (mCurrentState != CURRENT_STATE_PLAYING || GSYVideoManager.listener() != GSYVideoPlayer.this || mp == null) {
                return;
            }
            int position = mp.getCurrentPosition();
            int duration = mp.getDuration();
            // Secondary progress is always 0 here, while the library passes the buffered
            // percentage. For example, position 30000 of a 120000 ms duration gives
            // 100*30000/120000 = 25.
            setProgressAndTime(duration > 0 ? (int) (100L * position / duration) : 0, 0, position, duration);
            handler.postDelayed(this, 1000);
        }
    };

    public GSYVideoPlayer(Context context) {
        super(context);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mSurfaceView.getHolder().addCallback(this);
    }

    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, String title, boolean changeState) {
        mUrl = url;
        mCache = cacheWithPlay;
        mCachePath = cachePath;
        mTitle = title;
        if (changeState) {
            setStateAndUi(CURRENT_STATE_NORMAL);
        }
        return true;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public GSYBaseVideoPlayer getCurrentPlayer() {
        return mFullPlayer != null ? mFullPlayer : this;
    }

    public void startPlayLogic() {
        prepareVideo();
    }

    protected void prepareVideo() {
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onStartPrepared(mUrl, mTitle, this);
        }
        try {
            GSYVideoManager.prepare(this, mUrl);
            setStateAndUi(CURRENT_STATE_PREPAREING);
            attachDisplay();
        } catch (Exception e) {
            onPlayError();
        }
    }

    public void onPrepared() {
        MediaPlayer mp = GSYVideoManager.mediaPlayer();
        if (mSeekOnStart > 0) {
            mp.seekTo((int) mSeekOnStart);
            mSeekOnStart = 0;
        }
        mp.start();
        mHadPlay = true;
        setStateAndUi(CURRENT_STATE_PLAYING);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onPrepared(mUrl, mTitle, this);
        }
    }

    public void onAutoCompletion() {
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onAutoComplete(mUrl, mTitle, this);
        }
    }

    public void onPlayError() {
        setStateAndUi(CURRENT_STATE_ERROR);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onPlayError(mUrl, mTitle, this);
        }
    }

    /** The MediaPlayer was released. */
    public void onCompletion() {
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    /** This stand-in watches no network changes, so there is nothing to let go. */
    protected void releaseNetWorkState() {
    }

    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            GSYVideoManager.mediaPlayer().pause();
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        if (mCurrentState == CURRENT_STATE_PAUSE) {
            GSYVideoManager.mediaPlayer().start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        if (state == CURRENT_STATE_PLAYING) {
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        }
        if (state == CURRENT_STATE_NORMAL) {
            changeUiToNormal();
        } else {
            changeUiToState(state);
        }
    }

    protected abstract void changeUiToNormal();

    protected abstract void changeUiToState(int state);

    protected abstract void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime);

    @Override
    protected void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        super.cloneParams(from, to);
        GSYVideoPlayer f = (GSYVideoPlayer) from;
        GSYVideoPlayer t = (GSYVideoPlayer) to;
        t.mHadPlay = f.mHadPlay;
        t.mCurrentPosition = f.mCurrentPosition;
        t.mCurrentState = f.mCurrentState;
    }

    /** Covers the activity with a copy of this player that takes over the playback, in landscape. */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // The actionBar argument is ignored here, while the library hides the support action bar
        // when it is true. The copy is built through the one-argument constructor, and null comes
        // back if that fails.
        Activity activity = (Activity) context;
        GSYVideoPlayer full;
        try {
            full = getClass().getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            return null;
        }
        cloneParams(this, full);
        full.mOrigin = this;
        mFullPlayer = full;
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(full,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (statusBar) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        GSYVideoManager.setListener(full);
        full.setStateAndUi(full.mCurrentState);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onEnterFullscreen(mUrl, mTitle, full);
        }
        return full;
    }

    /** @return whether this was the full-screen copy, which now gives the playback back */
    public boolean backFromFull() {
        if (mOrigin == null) {
            return false;
        }
        mOrigin.resolveNormalVideoShow(this, (ViewGroup) getParent(), this);
        return true;
    }

    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        vp.removeView(oldF);
        cloneParams(gsyVideoPlayer, this);
        mFullPlayer = null;
        Activity activity = (Activity) mContext;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        GSYVideoManager.setListener(this);
        setStateAndUi(mCurrentState);
        attachDisplay();
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onQuitFullscreen(mUrl, mTitle, this);
        }
    }

    private void attachDisplay() {
        MediaPlayer mp = GSYVideoManager.mediaPlayer();
        if (mp != null && GSYVideoManager.listener() == this && surface != null) {
            mp.setDisplay(surface);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        attachDisplay();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surface = null;
    }
}
