/*
 * Each value pairs one edge with centering on the other axis; CommentUtil passes gravity straight
 * into FrameLayout.LayoutParams.
 */
package com.calvira.sdk.ads;

import android.view.Gravity;

/**
 * Where a banner sits in the activity; each value carries its android.view.Gravity flags.
 */
public enum XJAdGravity {
    AD_BANNER_GRAVITY_BOTTOM(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL),
    AD_BANNER_GRAVITY_TOP(Gravity.TOP | Gravity.CENTER_HORIZONTAL),
    /**
     * LEFT and RIGHT are absolute gravities, so they do not flip in right-to-left layouts.
     */
    AD_BANNER_GRAVITY_LEFT(Gravity.LEFT | Gravity.CENTER_VERTICAL),
    AD_BANNER_GRAVITY_RIGHT(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

    public final int gravity;

    XJAdGravity(int gravity) {
        this.gravity = gravity;
    }
}
