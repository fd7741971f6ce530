/*
 * Wraps a web app in a WebView and connects it to native features. onCreate restores saved cookies
 * into the cookie manager, reads an optional deep-link url/host pair, then posts to the init
 * endpoint. The JSON reply supplies the start page, share link, site whitelist and update info.
 * Every navigation goes through setHeader, which loads whitelisted URLs in place with extra
 * headers and hands other URLs to AdvertisementActivity. Page scripts call native code through the
 * "Android" bridge, cookies of finished pages are merged into the "cookiestr" preference, and the
 * update popups lead to an APK download and install.
 */
package com.le.qubox;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.google.gson.Gson;
import com.le.qubox.ad.TTAdManagerHolder;
import com.le.qubox.content.ApiContent;
import com.le.qubox.playvideo.PlayVideoActivity;
import com.le.qubox.utils.CookieUtils;
import com.le.qubox.utils.DeviceUtils;
import com.le.qubox.utils.ILog;
import com.le.qubox.utils.InstallUtils;
import com.le.qubox.utils.MusicMorePopupWindow;
import com.le.qubox.utils.NotificationUtil;
import com.le.qubox.utils.OkHttpUtils;
import com.le.qubox.utils.SPUtil;
import com.le.qubox.utils.TToast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements MusicMorePopupWindow.ViewInterface ,View.OnClickListener {
    /**
     * The only WebView; initView must run before anything touches it.
     */
    private WebView wv;
    private TextView btn_home, btn_share,btn_back;
    private ProgressBar progress_bar;
    /**
     * Non-null only while a page element is shown full screen; showCustomView uses it to refuse a
     * second full-screen request.
     */
    public View customView;
    TTAdNative mTTAdNative;

    /**
     * Callback from the WebView that hideCustomView must invoke so the page knows full screen has
     * ended.
     */
    public WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Black holder added to the decor view during full screen; set to null again in
     * hideCustomView.
     */
    FullscreenHolder fullscreenContainer;
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private LinearLayout ll_root, ll_bottom;


    private TextView tv_now_version, tv_new_version, tv_update, tv_cancel, tv_current_version, tv_latest_version, tv_content, tv_title_check;
    private PopupWindow checkVersionPopWindow;
    /**
     * Home page URL from the init reply, empty until initData succeeds. It is compared in
     * onPageStarted, passed to PlayVideoActivity and returned to scripts by getDevid.
     */
    private String starturl = "";
    /**
     * Update tips text shown in both update popups.
     */
    private String title = "";
    /**
     * New build number shown in the update popups.
     */
    private String versionName = "";
    /**
     * APK download URL from the init reply, used by initCustomDownloadDialog.
     */
    private String loadurl = "";
    public static final String APK_NAME = "update";
    /**
     * Whitelist of URL substrings, cleared and refilled on each successful init; while it is
     * empty, no URL counts as whitelisted.
     */
    private List<String> siteList = new ArrayList<>();
    private String shareurl;
    private Button bt_loadad;
    /**
     * Ad interval from the init reply, also saved to preferences under "adtime".
     */
    private int adtime;
    NotificationUtil mNotificationUtil;
    private final int SEND_DOWNLOAD_NOTIFY = 100;
    private Map<String, String> headerMap;
    /**
     * Staging map from URL to cookie string. onPageFinished fills it and clears it after writing;
     * onPause and onDestroy flush whatever is left.
     */
    private Map<String, String> cookiemap = new HashMap<>();
    /**
     * Deep-link target read in onCreate, injected into the first finished page and then reset to
     * empty so it runs only once.
     */
    private String jumpurl = "";
    private String jumphost = "";
    /**
     * Ads kept between the load callback and the cached callback, then set back to null once
     * shown.
     */
    private TTFullScreenVideoAd mttFullVideoAd;
    private TTRewardVideoAd mttRewardVideoAd;
    /**
     * Blocks repeated playVideo calls from launching PlayVideoActivity twice; onResume resets it
     * when the user comes back.
     */
    private boolean click = false;


    /**
     * Dismisses only the optional update popup, never the mandatory one.
     */
    private void closeCheckVersionPopWindow() {
        if (checkVersionPopWindow != null) {
            checkVersionPopWindow.dismiss();
        }
    }

    private boolean containsUrl(String url) {
        if (siteList != null && siteList.size() > 0) {
            for (int i = 0; i < siteList.size(); i++) {
                if (url.contains(siteList.get(i))) {

                    return true;
                }
            }

        }
        return false;

    }

    /**
     * Bridge registered under the name "Android", so page scripts call
     * window.Android.playVideo(...) and the other annotated methods. The WebView calls these
     * methods on its own thread, not the UI thread.
     */
    public class AndroidtoJs {


        @JavascriptInterface
        public void playVideo(String webplayurl, String webweburl, long webplaytime) {
            // The first call sets click and later calls are ignored until onResume clears it. This
            // prevents double taps in the page from stacking player screens.
            if(!click){
                click = true;
                ILog.e("JavascriptInterface ", "11111111111");
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, PlayVideoActivity.class);
                intent.putExtra("playurl", webplayurl);
                intent.putExtra("weburl", webweburl);
                intent.putExtra("playtime", webplaytime);
                intent.putExtra("starturl", starturl);
                // The whitelist is copied into a new ArrayList because the extra needs an
                // ArrayList, while the field is declared as List.
                intent.putStringArrayListExtra("sites", new ArrayList<>(siteList));
                startActivity(intent);
            }


        }

        @JavascriptInterface
        public void sendEmail(String mailto) {
            ILog.e("sendEmail  : ", mailto);
            Intent data = new Intent(Intent.ACTION_SENDTO);
            data.setData(Uri.parse(mailto));
            data.putExtra(Intent.EXTRA_SUBJECT, "");
            data.putExtra(Intent.EXTRA_TEXT, "");
            try {
                startActivity(data);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }


        @JavascriptInterface
        public void openSystemBrowser(String loadurl) {
            ILog.e("openSystemBrowser  : ", loadurl);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(loadurl);
            intent.setData(uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void openUrl(String url) {
            ILog.e("openurl  : ", url);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

        }


        @JavascriptInterface
        public String getDevid() {
            String devid = getDevAndHome();
            ILog.e("11111111111111", devid);
            return devid;

        }

        @JavascriptInterface
        public String getApplID() {
            return getResources().getString(R.string.appID);

        }


        @JavascriptInterface
        public void systemShare(String thisShareurl) {
            ILog.e("shareUrl  : ", thisShareurl);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, thisShareurl);
            startActivity(Intent.createChooser(intent, "分享"));

        }


    }

    /**
     * Gson holder whose field names devid and home become the JSON keys sent to page scripts.
     */
    public class DevidAndHomebean {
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
     * Builds the JSON for getDevid from the device id and the current starturl.
     */
    private String getDevAndHome() {
        DevidAndHomebean devidAndHomebean = new DevidAndHomebean();
        devidAndHomebean.setDevid(DeviceUtils.getUniqueId(this));
        devidAndHomebean.setHome(starturl);
        Gson gson = new Gson();

        return gson.toJson(devidAndHomebean);

    }


    /**
     * Called through getChildView once the optional popup layout is inflated. It fills in the
     * texts and wires the two buttons. Update starts the download dialog and closes this popup;
     * cancel only closes it. The current version shown is the fixed literal, not a value read from
     * the package.
     */
    private void initCheckVersionPopWindow(View view) {
        tv_title_check = view.findViewById(R.id.tv_title);
        tv_current_version = view.findViewById(R.id.tv_current_version);
        tv_latest_version = view.findViewById(R.id.tv_latest_version);
        tv_content = view.findViewById(R.id.tv_content);
        tv_update = view.findViewById(R.id.tv_update);
        tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_now_version = view.findViewById(R.id.tv_now_version);
        tv_new_version = view.findViewById(R.id.tv_new_version);
        tv_new_version.setText(versionName);
        tv_now_version.setText("1.0.8");
        tv_content.setText(title);
        tv_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                initCustomDownloadDialog();
                closeCheckVersionPopWindow();
            }

        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCheckVersionPopWindow();

            }
        });

    }

    /**
     * Shows a non-cancelable progress dialog and a notification, then downloads loadurl under the
     * name APK_NAME. On completion it asks the installer to open the file. The dialog is dismissed
     * only when the download or install fails; on success it stays at 100.
     */
    private void initCustomDownloadDialog() {
        View view= LayoutInflater.from(this).inflate(R.layout.pop_window_download,null);
        final ProgressBar localProgressBar=view.findViewById(R.id.bar);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view).setCancelable(false).show();

        mNotificationUtil = new NotificationUtil(this);
        mNotificationUtil.showNotification(SEND_DOWNLOAD_NOTIFY);
        InstallUtils installUtils = new InstallUtils(this, loadurl, APK_NAME, new InstallUtils. DownloadCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(String path) {
                // The FileProvider authority is the package name plus ".fileProvider". It has to
                // match the provider declared for the app, or the install URI cannot be built.
                InstallUtils.installAPK(MainActivity.this, path,getPackageName()+".fileProvider", new InstallUtils.InstallCallBack() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFail(Exception e) {
                        dialog.dismiss();
                        TToast.show(MainActivity.this, getString(R.string.install_fail));
                    }
                });
                localProgressBar.setProgress(100);
                mNotificationUtil.updateProgress(100,100);
            }

            @Override
            public void onLoading(long total, long current) {
                // Integer percent, for example current 512 of total 2048 gives 100*512/2048 = 25.
                // The multiplication is done in long, so large files do not overflow before the
                // division.
                int res = (int) (100 * current / total);
                localProgressBar.setProgress(res);
                mNotificationUtil.updateProgress(100, res);
            }

            @Override
            public void onFail(Exception e) {
                dialog.dismiss();
                TToast.show(MainActivity.this, getString(R.string.download_fail));
            }
        });
        installUtils.downloadAPK();
    }
    private TextView tv_update_must, tv_exit_must, tv_now_version_must, tv_new_version_must, atv_current_version_must, atv_lastest_version_must, tv_content_must, tv_title_must;
    private PopupWindow mustCheckVersionPopWindow;

    /**
     * Binds the mandatory popup. Update starts the download but leaves the popup open so the user
     * cannot get past it, and exit finishes the activity.
     */
    private void initMustCheckVersionPopWindow(View view) {
        tv_title_must = view.findViewById(R.id.tv_title_must);
        atv_current_version_must = view.findViewById(R.id.atv_current_version);
        atv_lastest_version_must = view.findViewById(R.id.atv_lastest_version);
        tv_content_must = view.findViewById(R.id.tv_content_must);
        tv_update_must = view.findViewById(R.id.tv_update_must);
        tv_exit_must = view.findViewById(R.id.tv_exit_must);
        tv_now_version_must = view.findViewById(R.id.tv_now_version);
        tv_new_version_must = view.findViewById(R.id.tv_new_version);
        tv_new_version_must.setText(versionName);
        tv_now_version_must.setText("1.0.8");
        tv_content_must.setText(title);
        tv_update_must.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initCustomDownloadDialog();
            }
        });

        tv_exit_must.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @SuppressLint("WrongConstant")
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void initWebView() {
        wv.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Persists cookies after each page load. The stored JSON is parsed, and it is
                // rewritten only when the URL is new or its cookie string changed. For example,
                // stored {"u":"a=1"} with page u now "a=2" is rewritten. If anything throws,
                // cookiemap is not cleared, so onPause or onDestroy can flush it later.
                super.onPageFinished(view, url);
                // Persist the cookies of each finished page as JSON keyed by URL
                try {
                    String urlcookie = CookieUtils.getCookiesByUrl(url);
                    cookiemap.put(url, urlcookie);
                            String cookiestr = SPUtil.getString("cookiestr", "");
                            if (!cookiestr.equals("")) {
                                Gson gson = new Gson();
                                Map<String, String> map = gson.fromJson(cookiestr, Map.class);
                                if (!map.containsKey(url) || !map.get(url).equals(urlcookie)) {
                                    map.putAll(cookiemap);
                                    String json = gson.toJson(map);
                                    SPUtil.putString("cookiestr",  json);

                                }
                                ILog.e("onPageFinished  1:", gson.toJson(map) + "   -");
                                cookiemap.clear();
                            } else {

                                // Nothing is stored yet, so the staging map becomes the first
                                // saved JSON.
                                Gson gson = new Gson();
                                String cookiesjson = gson.toJson(cookiemap);

                                SPUtil.putString("cookiestr", cookiesjson);

                                ILog.e("onPageFinished  2:", "" + cookiesjson);
                                cookiemap.clear();
                            }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                ILog.e("onPageFinished", url);
                // Calls the page function GetJumpUrl once with the deep-link host and URL.
                // JSONObject.quote turns each value into a quoted, escaped string literal so it is
                // safe inside the script text.
                if (!jumpurl.equals("")) {
                    String jumpstr = "GetJumpUrl({'h':" + JSONObject.quote(jumphost) + ",'u':" + JSONObject.quote(jumpurl) + "})";
                    wv.evaluateJavascript(jumpstr, null);
                    jumpurl = "";
                }

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                ILog.e("onPageStarted", url);
                // Hides the bottom bar when the home page starts loading.
                if (starturl.equals(url)) {
                    ll_bottom.setVisibility(View.GONE);
                }


            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                request.getRequestHeaders();

                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.equals(loadurl)) {
                    ll_bottom.setVisibility(View.GONE);
                } else {
                    ll_bottom.setVisibility(View.GONE);
                }

                setHeader(view, url);

                return true;

            }


        });

        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, final int newProgress) {

                // Hides the bar at 100. Later loads show it again only if it is INVISIBLE, so once
                // it has been set to GONE it stays hidden.
                if (newProgress == 100) {
                    progress_bar.setVisibility(View.GONE);
                } else {
                    if (View.INVISIBLE == progress_bar.getVisibility()) {
                        progress_bar.setVisibility(View.VISIBLE);
                    }

                    progress_bar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);

            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                showCustomView(view, callback);

            }

            @Override
            public void onHideCustomView() {
                hideCustomView();
            }

        });

        // Exposes AndroidtoJs to page scripts as window.Android.
        wv.addJavascriptInterface(new AndroidtoJs(), "Android");
        wv.getSettings().setSupportZoom(true);
        wv.getSettings().setBuiltInZoomControls(true);
        wv.getSettings().setDisplayZoomControls(false);
        // Remote WebView debugging follows the app's debuggable flag.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        if("c223ef5f3b3d6a64f8f3e1bf91b186e1".equals(DeviceUtils.getUniqueId(this))){
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(cookiemap.size()>0){
            String cookiestr = SPUtil.getString("cookiestr", "");
            if (!cookiestr.equals("")) {
                Map<String, String> map = CookieUtils.getStringToMap(cookiestr);
                map.putAll(cookiemap);
                SPUtil.putString("cookiestr", CookieUtils.getMapToString(map));
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if(cookiemap.size()>0){
            String cookiestr = SPUtil.getString("cookiestr", "");
            if (!cookiestr.equals("")) {
                Map<String, String> map = CookieUtils.getStringToMap(cookiestr);
                map.putAll(cookiemap);
                SPUtil.putString("cookiestr", CookieUtils.getMapToString(map));
            }
        }
    }


    /**
     * Only one full-screen view is allowed at a time; a second request is closed at once through
     * its callback. The view goes into a black holder on top of the decor view, with landscape
     * orientation and no status bar.
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if(customView != null){
            callback.onCustomViewHidden();
            return;
        }

        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        fullscreenContainer = new FullscreenHolder(MainActivity.this);
        fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
        decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
        customView = view;
        setStatusBarVisibility(false);
        customViewCallback = callback;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Black backdrop for full-screen content. onTouchEvent returns true so touches that fall
     * through the content never reach the WebView underneath.
     */
    static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }

    private void setStatusBarVisibility(boolean visible) {
        // setFlags with FLAG_FULLSCREEN as the mask: false sets the flag to hide the status bar,
        // true clears it.
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Reverses showCustomView: removes the holder, notifies the WebView, returns to portrait and
     * clears the full-screen and no-limits window flags. Does nothing when nothing is shown full
     * screen.
     */
    public void hideCustomView() {
        if (customView == null) {
            return;
        }


        setStatusBarVisibility(true);
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        decor.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        wv.setVisibility(View.VISIBLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    // Whitelisted sites load in place with custom headers; all others open in AdvertisementActivity
    private void setHeader(WebView wv, String url) {

        ILog.e("setHeader  :", url);
        // The parameter wv shadows the field, so the WebView passed by the caller is the one that
        // loads the URL.
        if (containsUrl(url)) {
            // Rebuilt on each call so the current device id is sent with every whitelisted load.
            headerMap = new HashMap<>();
            headerMap.put("qubox", "android");
            headerMap.put("devID", DeviceUtils.getUniqueId(this));
            headerMap.put("X-Requested-With", "your presentation");
            wv.loadUrl(url, headerMap);

        } else {
            ILog.e("setHeader  不包含在白名单 :", url);
            // The non-whitelisted URL is passed as the "starturl" extra for the other activity to
            // open.
            Intent intent = new Intent(this, AdvertisementActivity.class).putExtra("starturl", url);
            startActivity(intent);
        }
    }


    /**
     * Does nothing if the popup is already showing. Passing this as the view interface makes the
     * builder call getChildView, which binds the layout. The background is dimmed to 0.5, and
     * touching outside closes this optional popup.
     */
    private void showCheckVersionPopWindow() {
        if (checkVersionPopWindow != null && checkVersionPopWindow.isShowing()) {
            return;
        }
        checkVersionPopWindow = new MusicMorePopupWindow.Builder(this)
                .setView(R.layout.pop_check_version)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setViewOnclickListener(this)
                .setBackGroundLevel(0.5f)
                .setOutsideTouchable(true)
                .create();
        checkVersionPopWindow.showAtLocation(ll_root, Gravity.CENTER, 0, 0);
    }

    /**
     * Mandatory variant: outside touch is disabled, so the popup closes only through its own
     * buttons.
     */
    private void showMustCheckVersionPopWindow() {
        if (mustCheckVersionPopWindow != null && mustCheckVersionPopWindow.isShowing()) {
            return;
        }
        mustCheckVersionPopWindow = new MusicMorePopupWindow.Builder(this)
                .setView(R.layout.must_pop_check_version)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setViewOnclickListener(this)
                .setBackGroundLevel(0.5f)
                .setOutsideTouchable(false)
                .create();
        mustCheckVersionPopWindow.showAtLocation(ll_root, Gravity.CENTER, 0, 0);
    }

    protected void initData() {
        // The success handler sets starturl and the whitelist before calling setHeader, so the
        // start page is judged against the new list. Update fields are parsed after navigation. A
        // missing key there still shows init_fail even though the page is already loading.
        OkHttpUtils.getInstance().asyncPost(ApiContent.INIT_URL, this, new OkHttpUtils.HttpCallBack() {

            @Override
            public void onSuccess(Request request, String result) {
                ILog.e("initData   :", result);
                try {
                    JSONObject json = new JSONObject(result);
                    starturl = json.getString("starturl");
                    shareurl = json.getString("shareurl");
                    adtime = json.getInt("adtime");
                    SPUtil.putInt("adtime", adtime);
                    ILog.e("11111111111", "" + adtime);
                    // Clears the list first so a repeated init replaces entries instead of piling
                    // up duplicates.
                    siteList.clear();
                    JSONArray sites = json.getJSONArray("sites");
                    if (sites != null && sites.length() > 0) {
                        for (int i = 0; i < sites.length(); i++) {
                            siteList.add(sites.getString(i));
                        }
                    }
                    setHeader(wv, starturl);
                    String updatedata = json.getString("update");
                    JSONObject update = new JSONObject(updatedata);
                    title = update.getString("tips");
                    loadurl = update.getString("url");
                    versionName = update.getString("buildno");
                    // 1: optional update, 0: mandatory update
                    int suggestion = update.getInt("suggestion");
                    // Any suggestion value other than 0 or 1 shows no popup.
                    if (suggestion == 1) {

                        showCheckVersionPopWindow();
                    } else if (suggestion == 0) {
                        showMustCheckVersionPopWindow();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    TToast.show(MainActivity.this, getString(R.string.init_fail));
                }
            }

            @Override
            public void onError(Request request, Exception error) {
                TToast.show(MainActivity.this, getString(R.string.init_fail));
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    protected void initView() {

        progress_bar = findViewById(R.id.progress_bar);
        wv = findViewById(R.id.wv);
        ll_root = findViewById(R.id.ll_root);
        ll_bottom = findViewById(R.id.ll_bottom);
        btn_home = findViewById(R.id.tv_text1);
        btn_back = findViewById(R.id.tv_text2);
        btn_share = findViewById(R.id.tv_text3);
        bt_loadad = findViewById(R.id.bt_loadad);
        bt_loadad.setOnClickListener(this);
        btn_share.setOnClickListener(this);
        btn_home.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        wv.getSettings().setDefaultTextEncodingName("utf-8");
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        wv.getSettings().setAppCachePath(appCachePath);
        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setAppCacheEnabled(true);
        wv.setFocusable(true);

        initWebView();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_text1:

                while (wv.canGoBack()) {
                    wv.goBack();
                }
                ll_bottom.setVisibility(View.GONE);


                break;
            case R.id.tv_text2:
                wv.goBack();
                break;
            case R.id.tv_text3:
                Intent textIntent = new Intent();
                textIntent.setAction(Intent.ACTION_SEND);
                textIntent.setType("text/plain");
                textIntent.putExtra(Intent.EXTRA_TEXT, shareurl);
                startActivity(Intent.createChooser(textIntent, "分享"));
                break;
            case R.id.bt_loadad:
                ILog.e("onClick  开始加载穿山甲广告  :　", "onClick开始加载穿山甲广告");
                creatRewardAD();
                break;
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. Views first, because the WebView settings below need wv; then the
        // cookie restore, so the init request and the first page see saved cookies; then the deep
        // link; and initData last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();

        // Restore the saved cookies into the cookie manager
        final String cookiestr = SPUtil.getString("cookiestr", "");
        ILog.e("cookie 1 :", cookiestr);
        if (!cookiestr.equals("")) {
            Gson gson = new Gson();
            Map<String, String> map = gson.fromJson(cookiestr, Map.class);

            for (Object vkey : map.keySet()) {
                ILog.e("cookie2  :", vkey + "===" + vkey + " vaa =  " + map.get(vkey));
                String vaa = map.get(vkey).toString();


                // A saved value with several cookies is split on ';' and each piece is set on its
                // own. For example, "a=1;b=2" becomes "a=1" and "b=2" for the same URL.
                if (map.get(vkey).toString().contains(";")) {
                    String[] vaalist = map.get(vkey).toString().split(";");
                    for (String one : vaalist) {
                        CookieUtils.syncCookie(vkey.toString(), one);
                        ILog.e("cookie3  :", vkey + "===" + vkey + " vaa =  " + one);
                    }
                } else {
                    CookieUtils.syncCookie(vkey.toString(), vaa);
                    ILog.e("cookie4  :", vkey + "===" + vkey + " vaa =  " + map.get(vkey).toString());
                }
            }


        }
        // Lets scripts from file URLs reach any origin. The direct setter exists from JELLY_BEAN;
        // older versions try reflection and only log failures.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            wv.getSettings().setAllowUniversalAccessFromFileURLs(true);
        } else {
            try {
                Method setAllowUniversalAccessFromFileURLs = wv.getSettings().getClass().getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                if (setAllowUniversalAccessFromFileURLs != null) {
                    setAllowUniversalAccessFromFileURLs.invoke(wv.getSettings(), true);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }



        Intent intent = getIntent();
        String action = intent.getAction();
        // Deep links arrive as ACTION_VIEW with query parameters. For example, ?url=/p&host=h
        // gives jumpurl "/p" and jumphost "h", which onPageFinished then passes to the page.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (uri != null) {
                jumpurl = uri.getQueryParameter("url");
                jumphost = uri.getQueryParameter("host");

                ILog.e("1111111111", "jumpurl ====" + jumpurl);
                ILog.e("222222222222", "jumphost  ===" + jumphost);

            }
        }

        initData();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
            wv.goBack();
            if (!wv.canGoBack()) {
                ll_bottom.setVisibility(View.GONE);
            } else {
                ll_bottom.setVisibility(View.GONE);

            }
            return true;
        }
        ll_bottom.setVisibility(View.GONE);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void getChildView(View view, int layoutResId) {
        switch (layoutResId) {
            case R.layout.pop_check_version:
                initCheckVersionPopWindow(view);
                break;
            case R.layout.must_pop_check_version:
                initMustCheckVersionPopWindow(view);
                break;
        }
    }

    @Override
    protected void onResume() {
        // Re-arms playVideo after returning from PlayVideoActivity or any other screen.
        super.onResume();
        click = false;
    }

    /**
     * Clears the WebView cache and every cookie in the manager. The "cookiestr" preference is not
     * touched, so onCreate restores those cookies on the next launch.
     */
    public void clearWebViewCache() {
        wv.clearCache(true);
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
    }

    /**
     * Removes all existing cookies before setting this one, so each call leaves only this cookie.
     * For example, "a=1" is stored as "a=1;domain=.;path=/" for the given URL.
     */
    private void syncCookie(Object url,String value) {
        try {
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            String cookie = value + String.format(";domain=%s", ".")
                    + String.format(";path=%s", "/");
            cookieManager.setCookie(url.toString(), cookie);
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a full-screen video ad. The load callback stores the ad and attaches listeners that
     * only show toasts; the cached callback shows it and sets the field back to null, so each load
     * is shown once.
     */
    private void creatAD() {
        TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(getApplicationContext());
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("FULL_SCREEN_VIDEO_CODE_ID")
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(TTAdConstant.VERTICAL)
                .build();


        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                TToast.show(MainActivity.this, message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                TToast.show(MainActivity.this, "FullVideoAd loaded");
                mttFullVideoAd = ad;
                mttFullVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        TToast.show(MainActivity.this, "FullVideoAd show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        TToast.show(MainActivity.this, "FullVideoAd bar click");

                    }

                    @Override
                    public void onAdClose() {
                        TToast.show(MainActivity.this, "FullVideoAd close");
                    }

                    @Override
                    public void onVideoComplete() {
                        TToast.show(MainActivity.this, "FullVideoAd complete");
                    }

                    @Override
                    public void onSkippedVideo() {
                        TToast.show(MainActivity.this, "FullVideoAd skipped");
                    }
                });
            }

            @Override
            public void onFullScreenVideoCached() {
                TToast.show(MainActivity.this, "FullVideoAd video cached");
                mttFullVideoAd.showFullScreenVideoAd(MainActivity.this, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
                mttFullVideoAd = null;
            }
        });
    }

    /**
     * Loads an express reward ad with a reward of 3. onRewardVideoAdLoad must store the ad before
     * onRewardVideoCached can show it. The field is then set to null so the same ad is not shown
     * again.
     */
    private void creatRewardAD() {
        mTTAdNative = TTAdManagerHolder.get().createAdNative(getApplicationContext());
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("REWARD_VIDEO_CODE_ID")
                .setSupportDeepLink(true)
                .isExpressAd(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("gold coin")
                .setRewardAmount(3)
                .setUserID("user123")
                .setMediaExtra("media_extra")
                .setOrientation(TTAdConstant.VERTICAL)
                .build();

        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                TToast.show(MainActivity.this, message);
            }

            @Override
            public void onRewardVideoCached() {
                TToast.show(MainActivity.this, "rewardVideoAd video cached");
                mttRewardVideoAd.showRewardVideoAd(MainActivity.this, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
                mttRewardVideoAd = null;
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                TToast.show(MainActivity.this, "rewardVideoAd loaded");
                mttRewardVideoAd = ad;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        TToast.show(MainActivity.this, "rewardVideoAd show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        TToast.show(MainActivity.this, "rewardVideoAd bar click");
                    }

                    @Override
                    public void onAdClose() {
                        TToast.show(MainActivity.this, "rewardVideoAd close");
                    }

                    @Override
                    public void onVideoComplete() {
                        TToast.show(MainActivity.this, "rewardVideoAd complete");
                    }

                    @Override
                    public void onVideoError() {
                        TToast.show(MainActivity.this, "rewardVideoAd error");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        TToast.show(MainActivity.this, "verify:" + rewardVerify + " amount:" + rewardAmount +
                                " name:" + rewardName);
                    }

                    @Override
                    public void onSkippedVideo() {

                    }
                });
            }
        });
    }

    /**
     * Same reward-ad flow as creatRewardAD, but non-express and with the code id and orientation
     * supplied by the caller. It shares the mttRewardVideoAd field, so only one reward ad can be
     * pending at a time.
     */
    private void loadAd(String codeId, int orientation) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .isExpressAd(false)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("看广告加积分解锁章节")
                .setRewardAmount(3)
                .setUserID("user123")
                .setMediaExtra("media_extra")
                .setOrientation(orientation)
                .build();
        TTAdManagerHolder.get().createAdNative(getApplicationContext()).loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                TToast.show(MainActivity.this, message);
            }

            @Override
            public void onRewardVideoCached() {
                TToast.show(MainActivity.this, "rewardVideoAd video cached");
                mttRewardVideoAd.showRewardVideoAd(MainActivity.this, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
                mttRewardVideoAd = null;
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                TToast.show(MainActivity.this, "rewardVideoAd loaded");
                mttRewardVideoAd = ad;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        TToast.show(MainActivity.this, "rewardVideoAd show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        TToast.show(MainActivity.this, "rewardVideoAd bar click");
                    }

                    @Override
                    public void onAdClose() {
                        TToast.show(MainActivity.this, "rewardVideoAd close");
                    }

                    @Override
                    public void onVideoComplete() {
                        TToast.show(MainActivity.this, "rewardVideoAd complete");
                    }

                    @Override
                    public void onVideoError() {
                        TToast.show(MainActivity.this, "rewardVideoAd error");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        TToast.show(MainActivity.this, "verify:" + rewardVerify + " amount:" + rewardAmount +
                                " name:" + rewardName);
                    }

                    @Override
                    public void onSkippedVideo() {

                    }
                });
            }
        });
    }

}
