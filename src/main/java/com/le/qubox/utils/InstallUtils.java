/*
 * Downloads a package file from a URL into the app's private files folder on a background thread.
 * Progress, completion or failure go to a callback on the main thread. The file is then opened
 * with the system installer through a FileProvider URI. A caller makes one instance per download
 * and calls downloadAPK; installAPK is separate and static, and takes the path that onComplete
 * delivered.
 */
package com.le.qubox.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @describe Downloads the update package into the app's own files and hands it to the package installer
 */
public class InstallUtils {
    private final Context context;
    private final String url;
    private final String apkName;
    private final DownloadCallBack callBack;
    /**
     * All callbacks except onStart are posted through this main-thread handler, because the
     * download runs on its own thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface DownloadCallBack {
        void onStart();

        void onComplete(String path);

        void onLoading(long total, long current);

        void onFail(Exception e);
    }

    public interface InstallCallBack {
        void onSuccess();

        void onFail(Exception e);
    }

    public InstallUtils(Context context, String url, String apkName, DownloadCallBack callBack) {
        this.context = context;
        this.url = url;
        this.apkName = apkName;
        this.callBack = callBack;
    }

    public void downloadAPK() {
        // onStart runs on the calling thread before the download thread starts.
        callBack.onStart();
        // The file name is apkName plus .apk; a file already there under that name is overwritten.
        final File file = new File(context.getFilesDir(), apkName + ".apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes the response even when the status check throws.
                try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                    if (!response.isSuccessful()) {
                        // A non-2xx status becomes an exception, so it takes the same failure path
                        // as network errors.
                        throw new IOException("HTTP " + response.code());
                    }
                    // contentLength is -1 when the server sends no length, and every onLoading
                    // call then gets -1 as its total.
                    final long total = response.body().contentLength();
                    long current = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            current += n;
                            // This chunk's running count is copied into a final local so the
                            // posted Runnable can read it; a 20000-byte body in 8192-byte reads
                            // reports 8192, 16384 and 20000.
                            final long loaded = current;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.onLoading(total, loaded);
                                }
                            });
                        }
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onComplete(file.getAbsolutePath());
                        }
                    });
                } catch (final Exception e) {
                    // Deletes any partial file, so a failed download leaves nothing half written.
                    file.delete();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFail(e);
                        }
                    });
                }
            }
        }).start();
    }

    public static void installAPK(Context context, String path, String authority, InstallCallBack callBack) {
        try {
            // The authority must match a FileProvider the app declares, and the path must lie in
            // one of its shared folders, or getUriForFile throws and onFail receives the error.
            Uri uri = FileProvider.getUriForFile(context, authority, new File(path));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // The read grant lets the installer open the content URI; NEW_TASK allows starting
            // from a context that is not an activity.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // Success only means the installer screen was started, not that installation finished.
            callBack.onSuccess();
        } catch (Exception e) {
            callBack.onFail(e);
        }
    }
}
