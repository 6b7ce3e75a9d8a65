/*
 * Implements CryptoStrategy with identity encrypt and decrypt and an initialize that does nothing,
 * so text comes back exactly as given, null included.
 */
package com.calvira.sdk;

import android.content.Context;

/**
 * The no-encryption strategy: text passes through unchanged.
 */
class NoEncryption implements CryptoStrategy {
    @Override
    public void initialize(Context context) {
    }

    @Override
    public String encrypt(String text) {
        return text;
    }

    @Override
    public String decrypt(String input) {
        return input;
    }
}
