/*
 * Lists the two ad kinds: banner and rewarded video.
 */
package com.calvira.sdk.ads;

public enum XJAdType {
    AD_TYPE_BANNER,
    AD_TYPE_REWARD_VIDEO
}
