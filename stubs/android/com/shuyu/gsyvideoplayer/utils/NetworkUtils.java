/* Stand-in for the GSYVideoPlayer library, which no registry here serves: written from this app's callers, with only the members they use. */
package com.shuyu.gsyvideoplayer.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    public static final int NETTYPE_WIFI = 1;

    /** @return NETTYPE_WIFI on a connected Wi-Fi network, else 0 */
    public static int getNetWorkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI ? NETTYPE_WIFI : 0;
    }
}
