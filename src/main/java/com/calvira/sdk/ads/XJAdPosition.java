/*
 * Width and height default to 0 and go straight into FrameLayout.LayoutParams, so MATCH_PARENT or
 * WRAP_CONTENT also work.
 */
package com.calvira.sdk.ads;

/**
 * A banner's place and size in pixels; bottom unless set.
 */
public class XJAdPosition {
    public XJAdGravity gravity = XJAdGravity.AD_BANNER_GRAVITY_BOTTOM;
    public int width;
    public int height;
}
