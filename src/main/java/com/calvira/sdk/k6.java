package com.calvira.sdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Finds layouts and views by resource name in the app's package.
 */
class k6 {
    private final Context context;

    private k6(Context context) {
        this.context = context;
    }

    static k6 a(Context context) {
        return new k6(context);
    }

    View a(View root, String idName) {
        return root.findViewById(identifier(idName, "id"));
    }

    View f(String layoutName) {
        return LayoutInflater.from(context).inflate(identifier(layoutName, "layout"), null);
    }

    private int identifier(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
