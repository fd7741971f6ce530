/* Stand-in for the ad SDK, which no registry here serves: an ad service is not rebuilt. Only what MainActivity calls. */
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    public static final int VERTICAL = 1;

    public enum RitScenes {
        GAME_GIFT_BONUS
    }
}
