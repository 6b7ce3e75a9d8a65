/*
 * A full-screen overlay view that owns one ReactContext. initComponentView builds that context,
 * loads native modules from every package that ComponentPackageList lists, and attaches the view
 * hidden to the activity's content. After that, showComponentView and tryCloseView only switch
 * visibility.
 */
package com.rentatro.kms.component.view;

import android.app.Activity;
import android.widget.FrameLayout;

import com.facebook.react.ComponentPackageList;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactContext;

/**
 * The overlay over the game that hosts the React component. It holds the React context, whose
 * native modules come from ComponentPackageList's packages; it stays hidden until shown.
 */
public class ComponentView extends FrameLayout {
    /**
     * Stays null until initComponentView runs, so getCurrentReactContext answers null before then.
     */
    private ReactContext mReactContext;

    public ComponentView(Activity activity) {
        super(activity);
    }

    public void initComponentView(Activity activity) {
        mReactContext = new ReactContext(activity);
        for (ReactPackage reactPackage : ComponentPackageList.getInstance(activity).getPackages()) {
            // Each package builds its modules against the same context they are being added to.
            mReactContext.addNativeModules(reactPackage.createNativeModules(mReactContext));
        }
        // The view is hidden before it is attached, so the overlay never covers the game until
        // showComponentView is called.
        setVisibility(GONE);
        activity.addContentView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void showComponentView(Activity activity) {
        setVisibility(VISIBLE);
        // Raises the overlay above content views that were added after it was attached.
        bringToFront();
    }

    public void tryCloseView() {
        setVisibility(GONE);
    }

    public ReactContext getCurrentReactContext() {
        return mReactContext;
    }
}
