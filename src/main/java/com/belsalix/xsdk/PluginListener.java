/*
 * Declares the callbacks a plugin registers through PluginWrapper.addListener, one per activity
 * event, including permission results.
 */
package com.belsalix.xsdk;

import android.content.Intent;

/**
 * Activity lifecycle events that PluginWrapper passes on to each listener.
 */
public interface PluginListener {
    void onResume();

    void onPause();

    void onDestroy();

    void onRestart();

    void onStop();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
