/*
 * The Cocos2d-x start activity. On create it registers itself with PluginManager and starts
 * ComponentService. After that it forwards every lifecycle callback, new intents and activity
 * results to PluginManager. Each forward runs after the superclass handles the event, except
 * onDestroy, which notifies PluginManager first. PluginWrapperTest checks that each forwarded call
 * reaches every listener exactly once.
 */
package com.selvolin.rzmdfc;

import android.content.Intent;
import android.os.Bundle;

import com.rentatro.kms.bridge.PluginManager;
import com.rentatro.kms.component.ComponentService;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The start activity: it hands itself to the JS bridge's PluginManager and to the KMS component,
 * and passes its lifecycle on to PluginManager.
 */
public class MainActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PluginManager gets the activity before ComponentService starts, in this order on every
        // create.
        PluginManager.getInstance().setActivity(this);
        ComponentService.getInstance().initComponentService(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PluginManager.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PluginManager.getInstance().onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PluginManager.getInstance().onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PluginManager.getInstance().onRestart();
    }

    @Override
    protected void onDestroy() {
        // PluginManager hears about destruction while the activity is not yet torn down by the
        // superclass.
        PluginManager.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The intent is passed on unchanged, so listeners see its action. The test sees
        // "onNewIntent again".
        PluginManager.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code, result code and data arrive unchanged. For example, request 7 with
        // RESULT_OK reaches listeners as 7 and -1.
        PluginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
