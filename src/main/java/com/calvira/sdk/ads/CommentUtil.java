/*
 * Places a view over an activity with addContentView, sized and aligned by an XJAdPosition, so the
 * host's own layout needs no placeholder.
 */
package com.calvira.sdk.ads;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

public class CommentUtil {
    /**
     * Adds the view over the activity's content, at the position's gravity and size.
     */
    public static void showInActivity(Activity activity, View view, XJAdPosition position) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(position.width, position.height, position.gravity.gravity);
        activity.addContentView(view, params);
    }
}
