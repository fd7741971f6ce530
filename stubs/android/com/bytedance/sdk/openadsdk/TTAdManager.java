/* Stand-in for the ad SDK, which no registry here serves: an ad service is not rebuilt. Only what MainActivity calls. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
