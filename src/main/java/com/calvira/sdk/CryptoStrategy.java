/*
 * Contract handed out by CryptoFactory: a setup step that takes a Context, plus encryption and
 * decryption of strings.
 */
package com.calvira.sdk;

import android.content.Context;

public interface CryptoStrategy {

    void initialize(Context context);

    String encrypt(String text);

    String decrypt(String input);

}
