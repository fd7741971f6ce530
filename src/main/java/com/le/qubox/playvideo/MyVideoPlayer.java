/*
 * Extends the GSY standard player with a next-episode button, a title taken from name when it is
 * non-empty, and a "defaultSize" string kept in shared preferences. Visibility of the next button
 * follows the preference flag "iv_next_changeUiToNormal", which is re-read in setUp, in
 * setFullscreen (run on every UI toggle) and in changeUiToNormal, so both the small and the
 * full-screen layouts obey it. Every setUp overload funnels into the six-argument one, which
 * records the URL and position before calling the library setUp. cloneParams then copies those two
 * fields into the full-screen copy. Each progress update mirrors the current time into
 * mCurrentPosition, which callers read through getmCurrentPosition.
 */
package com.le.qubox.playvideo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.le.qubox.R;
import com.le.qubox.utils.ILog;
import com.le.qubox.utils.SPUtil;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import moe.codeest.enviews.ENDownloadView;

public class MyVideoPlayer extends StandardGSYVideoPlayer {
    /**
     * Next-episode button; its visibility comes from the "iv_next_changeUiToNormal" preference,
     * default hidden.
     */
    private ImageView iv_next;//下一集
    /**
     * Receives next-button taps; may stay null, which the click listener checks.
     */
    private videoPlayerNext videoPlayerNext;//播放下一集的回调
    /**
     * Last URL passed to setUp, copied into the full-screen player by cloneParams.
     */
    private String defaultUrl;//视频播放的地址
    /**
     * Position given to setUp, also copied by cloneParams.
     */
    protected int mPlayPosition;//播放顺序
    private Activity activity;//加载js的窗口
    private TextView tv_history;//加载js的显示回复上次中的控件
    protected PlayerAlertView alertView;
    /**
     * Loaded from the "defaultSize" preference with its own current value as the fallback (null on
     * the first read in init) and written back on every six-argument setUp.
     */
    private String defaultSize;



    /**
     * @param videoPlayerNext  播放下一集的回调
     * @describe 设置点击下一集按钮时的回调
     */
    public void setVideoPlayerNext(videoPlayerNext videoPlayerNext) {
        this.videoPlayerNext = videoPlayerNext;
    }

    /**
     * @describe 布局初始化
     */
    @Override
    protected void init(Context context) {
        // Must run first, because the library inflates getLayoutId() here and the findViewById
        // calls below need those views.
        super.init(context);
        tv_history = findViewById(R.id.tv_history);
        iv_next = findViewById(R.id.iv_next);
        iv_next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoPlayerNext != null)
                    videoPlayerNext.playerNext();
            }
        });
        // On this first read the field is still null, so null is the fallback when the preference
        // is absent.
        defaultSize=SPUtil.getString("defaultSize",defaultSize);
        // Built once per player instance as non-cancelable, with a cancel button set from two
        // nulls.
        alertView = new PlayerAlertView(mContext);
        alertView.setCancelable(false);
        alertView.setBtn_cancel(null, null);

    }


    @Override
    protected void showWifiDialog() {
        // Only logs, so this class never shows the library's Wi-Fi prompt.
        ILog.e("showWifiDialog  111 :　", "showWifiDialog");
    }

    @Override
    protected void setViewShowState(View view, int visibility) {
        super.setViewShowState(view, visibility);


    }

    @Override
    protected void hideAllWidget() {
        super.hideAllWidget();
        // After the library hides its widgets, the bottom progress bar is hidden too, keeping its
        // space.
        mBottomProgressBar.setVisibility(INVISIBLE);
    }

    @Override
    protected void onClickUiToggle() {
        // Next-button visibility is refreshed from preferences before the controls toggle, so each
        // tap shows the current setting.
        setFullscreen();
        super.onClickUiToggle();
    }

    @Override
    protected void clickStartIcon() {
        super.clickStartIcon();
    }

    /**
     * @describe 设置全屏后下一集按钮的显示
     */
    public void setFullscreen() {
        // Same flag as setUp and changeUiToNormal; when absent the button is GONE.
        boolean nextVisible = SPUtil.getBoolean("iv_next_changeUiToNormal", false);
        defaultSize = SPUtil.getString("defaultSize", defaultSize);
        if (nextVisible) {
            iv_next.setVisibility(View.VISIBLE);
        } else {
            iv_next.setVisibility(View.GONE);
        }
    }

    public MyVideoPlayer(Context context) {
        super(context);
    }

    public MyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * @param videoUrl 加载的视频的地址
     * @param cacheWithPlay  是否使用缓存
     * @param position 播放下一集的顺序
     * @return boolean
     * @describe 加载视频地址
     */
    public boolean setUp(String videoUrl, boolean cacheWithPlay, int position) {
        ILog.e("setUp", videoUrl + "_______" + cacheWithPlay + "____" + position);
        // The progress bar starts at 1 instead of empty before the new URL loads.
        mProgressBar.setProgress(1);
        // No cache folder and no request headers are passed on this route.
        return setUp(videoUrl, cacheWithPlay, position, null, new HashMap<String, String>());
    }

    /**
     * @param videoUrl 视频地址
     * @param cacheWithPlay 是否开启缓存
     * @param position 播放集数的顺序
     * @param cachePath 缓存文件夹
     * @return boolean
     * @describe 加载视频地址
     * * <p>
     * cacheWithPlay视频是否边播放边缓存保存到本地
     */
    public boolean setUp(String videoUrl, boolean cacheWithPlay, int position, File cachePath) {
        return setUp(videoUrl, cacheWithPlay, position, cachePath, new HashMap<String, String>());
    }

    /**
     * @param videoUrl 视频地址
     * @param cacheWithPlay 是否开启缓存
     * @param position 播放集数的顺序
     * @param cachePath 缓存文件夹
     * @param mapHeadData 请求头
     * @return boolean
     * @describe 加载视频地址
     */
    public boolean setUp(String videoUrl, boolean cacheWithPlay, int position, File cachePath, Map<String, String> mapHeadData) {
        return setUp(videoUrl, cacheWithPlay, position, cachePath, mapHeadData, true);
    }

    /**
     * @param videoUrl 视频地址
     * @param cacheWithPlay  是否开启缓存
     * @param position 播放的集数
     * @param cachePath 缓存文件夹
     * @param mapHeadData 请求头（此处未使用）
     * @param changeState 是否改变界面
     * @return boolean
     * @describe 加载视频地址
     */
    protected boolean setUp(String videoUrl, boolean cacheWithPlay,int position, File cachePath, Map<String, String> mapHeadData, boolean changeState) {
        // Stored before the library setUp so that a full-screen clone made later gets the same URL
        // and position.
        defaultUrl = videoUrl;
        mPlayPosition = position;
        // The library overload gets the URL, cache flag, cache folder, name as title, and
        // changeState; its result is returned unchanged at the end.
        boolean setSuc = setUp(defaultUrl, cacheWithPlay, cachePath, name, changeState);
        if (!TextUtils.isEmpty(name)) {
            mTitleTextView.setText(name);
        }
        boolean nextVisible = SPUtil.getBoolean("iv_next_changeUiToNormal", false);
        //设置小屏幕时下一集图标的显示
        if (nextVisible) {
            iv_next.setVisibility(View.VISIBLE);
        } else {
            iv_next.setVisibility(View.GONE);
        }
        // Persists whatever defaultSize holds now, which may be the value read in init or
        // setFullscreen.
        SPUtil.putString("defaultSize", defaultSize);
        return setSuc;

    }
   /**
    * @param seen 继续播放的时间
    * @describe 接受到继续播放的时间，设置播放时间并开始播放
    */
    public void setVideoDes(long seen) {
        // The seek offset must be set before startPlayLogic, so the new playback opens at seen
        // instead of at the start.
        setSeekOnStart(seen);
        startPlayLogic();
    }


    @Override
    protected void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        super.cloneParams(from, to);
        // Both casts assume the library cloned this player into another MyVideoPlayer; any other
        // subclass would throw ClassCastException.
        MyVideoPlayer sf = (MyVideoPlayer) from;
        MyVideoPlayer st = (MyVideoPlayer) to;
        st.mPlayPosition = sf.mPlayPosition;
        st.defaultUrl = sf.defaultUrl;
    }


    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // The full-screen player is a separate instance, so the title is copied onto its own title
        // view.
        GSYBaseVideoPlayer gsyBaseVideoPlayer = super.startWindowFullscreen(context, actionBar, statusBar);
        if (gsyBaseVideoPlayer != null) {
            MyVideoPlayer fullscreenPlayer = (MyVideoPlayer) gsyBaseVideoPlayer;
            if (!TextUtils.isEmpty(name)) {
               fullscreenPlayer.mTitleTextView.setText(name);
            }
        }
        return gsyBaseVideoPlayer;
    }


    @Override
    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        // When leaving full screen, the title is set again on this player before the library
        // restores the normal view.
        if (gsyVideoPlayer != null) {
            if (!TextUtils.isEmpty(name)) {
                mTitleTextView.setText(name);
            }
        }
        super.resolveNormalVideoShow(oldF, vp, gsyVideoPlayer);
    }
    @Override
    public void onCompletion() {
        // Network-state listening is released before the library's completion handling.
        releaseNetWorkState();
        super.onCompletion();
    }
    /**
     * Returns the time last stored by setProgressAndTime, in the units the library passes as
     * currentTime.
     */
    public long getmCurrentPosition(){
        return mCurrentPosition;
    }

    @Override
    public void onAutoCompletion() {
        super.onAutoCompletion();
    }

    @Override
    protected void prepareVideo() {
        super.prepareVideo();
        // After playback has started once, re-preparing (for example on a new URL) shows and
        // animates the loading view.
        if (mHadPlay) {
            setViewShowState(mLoadingProgressBar, VISIBLE);
            if (mLoadingProgressBar instanceof ENDownloadView)
                ((ENDownloadView) mLoadingProgressBar).start();
        }
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
    }


    /**
     * @describe 改变显示的界面时，重新初始化一下控件
     */
    @Override
    protected void changeUiToNormal() {
        // Next-button visibility is set before super, so the flag decides it in the small layout
        // as well.
        boolean nextVisible = SPUtil.getBoolean("iv_next_changeUiToNormal", false);
        //判断切换到小屏幕时下一集图标的显示
        if (nextVisible) {
            setViewShowState(iv_next, View.VISIBLE);
        } else {
            setViewShowState(iv_next, View.GONE);
        }
        ILog.e("changeUiToNormal   : ", "changeUiToNormal");
        super.changeUiToNormal();
        // After a first play, the normal layout the library just applied is overridden into a
        // loading look: only the loading view shows, with its animation running, and the
        // thumbnail, bars, start button and lock stay hidden.
        if (mHadPlay) {
            setViewShowState(mThumbImageViewLayout, View.GONE);
            setViewShowState(mTopContainer, INVISIBLE);
            setViewShowState(mBottomContainer, INVISIBLE);
            setViewShowState(mStartButton, View.GONE);
            setViewShowState(mLoadingProgressBar, View.VISIBLE);
            setViewShowState(mBottomProgressBar, INVISIBLE);
            setViewShowState(mLockScreen, View.GONE);
            if (mLoadingProgressBar instanceof ENDownloadView)
                ((ENDownloadView) mLoadingProgressBar).start();
        }

    }

    @Override
    protected void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime) {

        super.setProgressAndTime(progress, secProgress, currentTime, totalTime);
        // Mirrors the library's current time on every progress tick so getmCurrentPosition stays
        // current.
        mCurrentPosition = currentTime;

    }


    @Override
    public GSYBaseVideoPlayer getCurrentPlayer() {
        return super.getCurrentPlayer();
    }




    /**
     * @describe 回调的接口
     */
    public interface Android2Js {
        /**
         * A callback that takes a position value, stored through setJsInterface.
         */
        void loadjs(long seen);
    }

    private void ShowSwitchPopup() {

    }

    /**
     * @param   activity
     * @describe 设置加载js的页面
     */
    public void setActivity(Activity activity) {
        // Stored for the page that loads the JavaScript.
        this.activity = activity;
    }
    /**
     * @param   android2Js
     * @describe 设置js回调接口
     */
    public void setJsInterface(Android2Js android2Js) {
        // Stores the page callback in android2Js.
        this.android2Js = android2Js;
    }
    /**
     * Package-private callback invoked by the next button's click listener in init.
     */
    interface videoPlayerNext {
        void playerNext();
    }

    /**
     * Used as the title in setUp, startWindowFullscreen and resolveNormalVideoShow only when
     * non-empty.
     */
    private String name;//影视的名称
    private long seen;//影视的播放的时间
    private Android2Js android2Js;



    @Override
    public int getLayoutId() {
        // This layout must contain tv_history and iv_next, because init looks them up and attaches
        // a listener to iv_next directly.
        return R.layout.video_layout_standards;
    }
}
