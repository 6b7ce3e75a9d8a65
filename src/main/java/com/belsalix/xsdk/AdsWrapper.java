/*
 * Gives ad plugins a static entry point that forwards their results unchanged to PluginWrapper's
 * callback list.
 */
package com.belsalix.xsdk;

public class AdsWrapper {
    /**
     * Hands an ad plugin's result to every callback added through PluginWrapper.addCallback.
     */
    public static void onAdsResult(InterfaceAds adapter, int code, String msg) {
        PluginWrapper.onActionResult(adapter, code, msg);
    }
}
