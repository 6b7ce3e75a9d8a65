package com.calvira.sdk.service;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the calvira sign-in service: every device has one guest account, made on its
 * first sign-in and kept in the app's preferences; each sign-in issues a fresh token.
 */
public class SignIn {
    private static String token;

    /**
     * Returns {login type, user id, token}.
     */
    public static synchronized String[] signIn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("calvira_sign_in", Context.MODE_PRIVATE);
        String userId = prefs.getString("guest_id", null);
        if (userId == null) {
            userId = "guest-" + UUID.randomUUID();
            prefs.edit().putString("guest_id", userId).apply();
        }
        token = UUID.randomUUID().toString();
        return new String[]{"guest", userId, token};
    }

    public static synchronized void signOut() {
        token = null;
    }

    public static synchronized String currentToken() {
        return token;
    }
}
