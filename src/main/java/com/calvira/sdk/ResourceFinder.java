/*
 * Resolves names through Resources.getIdentifier in the context's own package, then inflates or
 * finds the matching resource.
 */
package com.calvira.sdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Finds layouts and views by resource name in the app's package.
 */
class ResourceFinder {
    private final Context context;

    private ResourceFinder(Context context) {
        this.context = context;
    }

    static ResourceFinder of(Context context) {
        return new ResourceFinder(context);
    }

    View findView(View root, String idName) {
        return root.findViewById(identifier(idName, "id"));
    }

    View inflate(String layoutName) {
        return LayoutInflater.from(context).inflate(identifier(layoutName, "layout"), null);
    }

    /**
     * getIdentifier returns 0 for an unknown name, and inflate then throws
     * Resources.NotFoundException.
     */
    private int identifier(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
