/*
 * Shows a video player above a WebView page and links the two: the page drives playback, and the
 * player reports back to the page. Start values come from the intent extras playurl, weburl,
 * starturl, playtime and sites. A page gets extra request headers only when its URL contains one
 * of the site strings, and a link matching no site opens AdvertisementActivity. Page JavaScript
 * calls the "Android" bridge to switch videos, read the device id, open links, send mail or share.
 * A repeating Handler task reports the play position to $MovieRecord, and auto-completion calls
 * $PlayNext. Library callbacks reassign detailPlayer when full screen starts or ends.
 */
package com.le.qubox.playvideo;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.le.qubox.AdvertisementActivity;
import com.le.qubox.R;
import com.le.qubox.utils.DeviceUtils;
import com.le.qubox.utils.ILog;
import com.shuyu.gsyvideoplayer.GSYBaseActivityDetail;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlayVideoActivity extends GSYBaseActivityDetail<MyVideoPlayer>{
    /**
     * Page URL loaded first; it comes from the "weburl" extra.
     */
    private String weburl;
    /**
     * Video URL, first from the "playurl" extra and later replaced by the bridge's playVideo.
     */
    private String playurl;
    public  int screenWidth;
    /**
     * Sent to the page as "home" in the getDevid JSON.
     */
    private String starturl;
    /**
     * Start offset from the "playtime" extra, 0 when absent.
     */
    private long playtime;
    private WebView webView;
    private ProgressBar progress_bar;
    /**
     * Rebuilt on each setHeader call for a listed site.
     */
    private HashMap<String, String> headerMap;
    /**
     * Whichever player is current; the full-screen callbacks swap it between the small and the
     * full-screen instance.
     */
    private MyVideoPlayer detailPlayer;
    /**
     * Created while the activity is being constructed, so its tasks run on the main thread, where
     * the player and WebView can be touched.
     */
    private Handler handler=new Handler();
    private Runnable runnable;
    //播放记录上报间隔（秒）
    private int historyPosttime=300;
    /**
     * Replaced by the "sites" extra in initView, which may be null; containsUrl allows for that.
     */
    private List<String> siteList= new ArrayList<>();

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playvideo);
        initView();
         // Reschedules itself on every run, whatever the state, so reporting repeats until
         // onDestroy removes it.
         runnable = new Runnable() {
            @Override
            public void run() {
                int currentState = detailPlayer.getCurrentState();
                ILog.e("Runnable  :  ","Runnable执行111"+currentState);
                if (currentState==MyVideoPlayer.CURRENT_STATE_PLAYING){
                    // Only while playing: calls the page's $MovieRecord with the player's last
                    // known position.
                    webView.loadUrl("javascript:$MovieRecord("+detailPlayer.getmCurrentPosition()+")");
                    ILog.e("Runnable  :  ","Runnable执行222"+detailPlayer.getmCurrentPosition());
                }
                handler.postDelayed(this, historyPosttime*1000);

            }
        };
        // First run is one full interval after creation, not immediately.
        handler.postDelayed(runnable, historyPosttime*1000);
    }
    @Override
    public boolean getDetailOrientationRotateAuto() {
        return true;
    }

    @Override
    public MyVideoPlayer getGSYVideoPlayer() {
        return detailPlayer;
    }

    @Override
    public GSYVideoOptionBuilder getGSYVideoOptionBuilder() {
        // No option builder; the options are set directly on detailPlayer in initView.
        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void initView() {
        playurl =getIntent().getStringExtra("playurl");
        weburl =getIntent().getStringExtra("weburl");
        starturl=getIntent().getStringExtra("starturl");
        playtime=getIntent().getLongExtra("playtime",0);
        // Null when the extra is missing, which makes containsUrl return false for every URL.
        siteList=getIntent().getStringArrayListExtra("sites");
        detailPlayer = findViewById(R.id.detail_player);
        webView = findViewById(R.id.webview);
        progress_bar = findViewById(R.id.progress_bar);
        detailPlayer.setActivity(this);
        //设置返回键
        resolveNormalVideoUI();
        detailPlayer.setIsTouchWiget(true);
        //设置旋转
        detailPlayer.setLockLand(false);
        detailPlayer.setShowFullAnimation(false);
        detailPlayer.setNeedLockFull(true);
        detailPlayer.setAutoFullWithSize(true);
        detailPlayer.setNeedShowWifiTip(false);
        detailPlayer.setVideoAllCallBack(videoAllCallBack);
        // While the screen is locked, orientation auto-rotation is switched off; orientationUtils
        // may not exist yet, hence the null check.
        detailPlayer.setLockClickListener(new LockClickListener() {
            @Override
            public void onClick(View view, boolean lock) {
                if (orientationUtils != null) {
                    orientationUtils.setEnable(!lock);
                }
            }
        });
        detailPlayer.getStartButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //此处判断是否wifi
                boolean wifiConnected = NetworkUtils.getNetWorkType(PlayVideoActivity.this)==NetworkUtils.NETTYPE_WIFI;
                if (wifiConnected)
                    detailPlayer.clickStartIcon();
            }
        });
        detailPlayer.setVideoPlayerNext(new MyVideoPlayer.videoPlayerNext() {
            @Override
            public void playerNext() {
            }
        });
        // The WebView is configured and its first page requested before the player is set up.
        initWebView();
        // Caching on, position 0; setVideoDes then seeks to playtime and starts, so a playtime of
        // 0 plays from the beginning.
        detailPlayer.setUp(playurl, true,  0);
        detailPlayer.setVideoDes(playtime);

        //全屏按钮
        detailPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Full screen is started only through this listener.
                detailPlayer.startWindowFullscreen(PlayVideoActivity.this, true, true);
            }
        });

    }
    @SuppressLint("WrongConstant")
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void initWebView() {
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        //缓存和storage都是 为了HTML5而设置的
        webView.getSettings().setJavaScriptEnabled(true);//开启支持js
        webView.getSettings().setDomStorageEnabled(true);
        // 1024 * 1024 * 8 = 8388608 bytes.
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);//缓存大小设置为8M
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);//启用应用缓存
        webView.setFocusable(true);
        webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                ILog.e("onPageFinished", url);
            }
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    ILog.e("onPageStarted", url);
                }

                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    // Every request is passed on to the default handling, so no resource is
                    // replaced here.
                    request.getRequestHeaders();
                    return super.shouldInterceptRequest(view, request);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true below means the WebView never follows a link itself. A link
                    // containing a listed site is reloaded with headers; any other link, for
                    // example when sites is empty, opens AdvertisementActivity with the URL as
                    // "starturl".
                    if (containsUrl(url)) {
                        setHeader(view, url);
                    } else {
                        startActivity(new Intent(PlayVideoActivity.this, AdvertisementActivity.class).putExtra("starturl", url));
                    }
                    return true;
                }

            });
        webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    // At 100 the bar hides; below that it is shown if hidden and set to the new
                    // value.
                    if (progress == 100) {
                        progress_bar.setVisibility(View.GONE);
                    } else {
                        if (View.INVISIBLE == progress_bar.getVisibility() || View.GONE == progress_bar.getVisibility()) {
                            progress_bar.setVisibility(View.VISIBLE);
                        }
                        progress_bar.setProgress(progress);
                    }

                    super.onProgressChanged(view, progress);
                }

            });
        // Exposes AndroidtoJs to page scripts as the global object "Android".
        webView.addJavascriptInterface(new AndroidtoJs(), "Android");//js调用java
        webView.getSettings().setSupportZoom(true);//支持页面缩放
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // The first page load goes through setHeader, so listed sites get the headers from the
        // start.
        setHeader(webView, weburl);
    }


        public class AndroidtoJs {
            @JavascriptInterface
            public void playVideo(String playurls, final String weburl, final long playtime) {
                ILog.e("PlayVideoActivity",playurl+"_______"+weburl+"____"+playtime);
                // Stored on the bridge thread and read by the UI-thread task below.
                playurl=playurls;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The page is reloaded only when a non-empty weburl is given; null or ""
                        // keeps the current page.
                        if (weburl != null && !weburl.equals("")) {
                            setHeader(webView, weburl);
                        }
                        // Caching on, position 0; the seek applies only for playtime > 0, so 0 or
                        // less starts from the beginning.
                        detailPlayer.setUp(playurl, true,  0);
                        if (playtime>0){
                            detailPlayer.setVideoDes(playtime);
                        }
                            detailPlayer.startPlayLogic();
                    }
                });

            }
            @JavascriptInterface
            public String getDevid() {
                // Returns JSON such as {"devid":"...","home":"..."}; Gson leaves out null fields
                // by default, so with no starturl the "home" key is missing.
                String devAndHome = getDevAndHome();
                ILog.e("11111111111111",devAndHome);
                return devAndHome;
            }
            @JavascriptInterface
            public void openUrl(String url) {
                ILog.e("openurl  : ", url);
                //参数:系统提供了一个 action为 android.intent.action.VIEW 的 Activity来满足对网页进行显示，所以网页显示功能在安卓中可由任意一款浏览器或任意一款显示网页的应用来承担
                Intent intent  = new Intent();
                // Any app that handles ACTION_VIEW for the parsed URI may open it; if none can,
                // the exception is caught and printed.
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            @JavascriptInterface
            public void sendEmail(String emailurl) {
                ILog.e("sendEmail  : ", emailurl);
                // ACTION_SENDTO with the given URI, for example a mailto: address, and an empty
                // subject and body.
                Intent data=new Intent(Intent.ACTION_SENDTO);
                data.setData(Uri.parse(emailurl));
                data.putExtra(Intent.EXTRA_SUBJECT, "");
                data.putExtra(Intent.EXTRA_TEXT, "");
                try {
                    startActivity(data);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }

            @JavascriptInterface
            public void systemShare(String shareUrl) {
                ILog.e("shareUrl  : ", shareUrl);
                //系统分享
                Intent shareIntent   = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                //设置分享列表的标题，并且每次都显示分享列表
                startActivity(Intent.createChooser(shareIntent, "分享"));
            }

        }

        private String getDevAndHome() {
            DevidAndHomebean devidAndHomebean = new DevidAndHomebean();
            // The device id and starturl are put into the bean, which Gson then serializes.
            devidAndHomebean.setDevid(DeviceUtils.getUniqueId(this));
            devidAndHomebean.setHome(starturl);
            return new Gson().toJson(devidAndHomebean);
        }

        public class DevidAndHomebean {
            /**
             * The field names become the JSON keys "devid" and "home".
             */
            String devid;
            String home;

            public String getDevid() {
                return devid;
            }

            public String getHome() {
                return home;
            }

            public void setDevid(String devid) {
                this.devid = devid;
            }

            public void setHome(String home) {
                this.home = home;
            }
        }
    /**
     * @describe 设置请求头
     */
    private void setHeader(WebView view, String url) {

        // Only URLs containing a listed site get the headers "qubox: android" and "devID" with the
        // device id; all others load plainly.
        if (containsUrl(url)) {
            headerMap = new HashMap<>();
            headerMap.put("qubox", "android");
            headerMap.put("devID", DeviceUtils.getUniqueId(this));
            view.loadUrl(url, headerMap);
        } else {
            view.loadUrl(url);
        }
    }
    private boolean containsUrl(String urlFilter) {
        if (siteList!=null&&siteList.size()>0){
            for (int i=0;i<siteList.size();i++){
                if (urlFilter.contains(siteList.get(i))){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Most callbacks only log; the full-screen and auto-complete ones also change detailPlayer or
     * call the page.
     */
    private VideoAllCallBack videoAllCallBack=new VideoAllCallBack() {
        @Override
        public void onStartPrepared(String url, Object... objects) {
            ILog.e("videoAllCallBack  :  ","onStartPrepared\u3000"+url);
        }

        @Override
        public void onPrepared(String url, Object... objects) {

        }

        @Override
        public void onClickStartIcon(String url, Object... objects) {

            ILog.e("videoAllCallBack  :  ","onClickStartIcon\u3000");
        }

        @Override
        public void onClickStartError(String url, Object... objects) {

            ILog.e("videoAllCallBack  :  ","onClickStartError\u3000");
        }

        @Override
        public void onClickStop(String url, Object... objects) {

            ILog.e("videoAllCallBack  :  ","onClickStop\u3000"+detailPlayer.getmCurrentPosition());
        }

        @Override
        public void onClickStopFullscreen(String url, Object... objects) {

            ILog.e("videoAllCallBack  :  ","onClickStopFullscreen\u3000");
        }

        @Override
        public void onClickResume(String url, Object... objects) {

            ILog.e("videoAllCallBack  :  ","onClickResume\u3000");
        }

        @Override
        public void onClickResumeFullscreen(String url, Object... objects) {

            ILog.e("videoAllCallBack  :  ","onClickResumeFullscreen\u3000");
        }

        @Override
        public void onClickSeekbar(String url, Object... objects) {

            ILog.e("videoAllCallBack  :  ","onClickSeekbar\u3000");
        }

        @Override
        public void onClickSeekbarFullscreen(String url, Object... objects) {

            ILog.e("videoAllCallBack  :  ","onClickSeekbarFullscreen\u3000");
        }

        @Override
        public void onAutoComplete(String url, Object... objects) {
            ILog.e("videoAllCallBack  :  ","onAutoComplete\u3000");
            // objects[1] is the player that finished, so later position reports read it; the
            // page's $PlayNext is then asked for the next episode.
            detailPlayer=(MyVideoPlayer) objects[1];
            webView.loadUrl("javascript:$PlayNext()");
        }

        @Override
        public void onEnterFullscreen(String url, Object... objects) {
            ILog.e("videoAllCallBack  :  ","onEnterFullscreen\u3000");
            // The full-screen player becomes current and gets its own next-episode handler, with
            // an empty body.
            detailPlayer=(MyVideoPlayer) objects[1];
            detailPlayer.setVideoPlayerNext(new MyVideoPlayer.videoPlayerNext() {
                @Override
                public void playerNext() {

                }
            });
        }

        @Override
        public void onQuitFullscreen(String url, Object... objects) {
            // Points detailPlayer back at the player the library reports after leaving full
            // screen.
            detailPlayer=(MyVideoPlayer) objects[1];
            ILog.e("videoAllCallBack  :  ","onQuitFullscreen\u3000");
        }

        @Override
        public void onQuitSmallWidget(String url, Object... objects) {

            ILog.e("videoAllCallBack  :  ","onQuitSmallWidget\u3000");
        }

        @Override
        public void onEnterSmallWidget(String url, Object... objects) {

            ILog.e("videoAllCallBack  :  ","onEnterSmallWidget\u3000");
        }

        @Override
        public void onTouchScreenSeekVolume(String url, Object... objects) {

            ILog.e("videoAllCallBack  :  ","onTouchScreenSeekVolume\u3000");
        }

        @Override
        public void onTouchScreenSeekPosition(String url, Object... objects) {

            ILog.e("videoAllCallBack  :  ","onTouchScreenSeekPosition\u3000");
        }

        @Override
        public void onTouchScreenSeekLight(String url, Object... objects) {

            ILog.e("videoAllCallBack  :  ","onTouchScreenSeekLight\u3000");
        }

        @Override
        public void onPlayError(String url, Object... objects) {

            // objects[0] holds the error detail the library passes.
            ILog.e("videoAllCallBack  :  ","onPlayError    \u3000"+url+"              "+objects[0]);
        }

        @Override
        public void onClickStartThumb(String url, Object... objects) {
            ILog.e("videoAllCallBack  :  ","onClickStartThumb\u3000");
        }

        @Override
        public void onClickBlank(String url, Object... objects) {
            ILog.e("videoAllCallBack  :  ","onClickBlank\u3000");
        }

        @Override
        public void onClickBlankFullscreen(String url, Object... objects) {
            ILog.e("videoAllCallBack  :  ","onClickBlankFullscreen\u3000");
        }
    };
    /**
    * @describe 设置返回键功能
    */
    private void resolveNormalVideoUI() {
        // The player's back button finishes the activity.
        ImageView backNormal = detailPlayer.getBackButton();
        backNormal.setVisibility(View.VISIBLE);
        backNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    @Override
    public void clickForFullScreen() {

    }
    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the shared player manager along with the activity.
        GSYVideoManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the shared player manager along with the activity.
        GSYVideoManager.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the report loop; without this the runnable would keep rescheduling and calling
        // into the destroyed WebView and player.
        handler.removeCallbacks(runnable);
        GSYVideoManager.releaseAllVideos();
    }

 }
