package com.le.qubox.ad;

import com.bytedance.sdk.openadsdk.TTAdManager;

/**
 * @describe Holds the ad SDK's one ad manager
 */
public class TTAdManagerHolder {
    private static final TTAdManager manager = new TTAdManager();

    public static TTAdManager get() {
        return manager;
    }
}
