/*
 * Builds the list of React Native packages a host hands to the React runtime. Only the constructor
 * taking an Activity fills that list: it adds the main package with the given config, the
 * community native modules, the component's own package, and a CodePush instance configured from
 * AppManagerController's config params and ComponentService.VERSION. The constructors taking an
 * Application or a ReactNativeHost only store it with the config and leave the list empty.
 * getInstance keeps one shared instance, built from the first activity it receives.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.facebook.react.shell.MainPackageConfig;
import com.facebook.react.shell.MainReactPackage;
import com.rentatro.kms.component.ComponentService;
import com.rentatro.kms.component.appmanager.AppManagerController;
import com.rentatro.kms.component.module.ComponentReactPackage;
import com.microsoft.codepush.react.CodePush;
import com.reactnativecommunity.asyncstorage.AsyncStoragePackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.rnfs.RNFSPackage;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;
import com.swmansion.rnscreens.RNScreensPackage;
import com.th3rdwave.safeareacontext.SafeAreaContextPackage;
import com.zoontek.rnlocalize.RNLocalizePackage;

import java.util.ArrayList;
import java.util.Arrays;

import org.pgsqlite.SQLitePluginPackage;

public class ComponentPackageList {

    /**
     * Shared instance behind getInstance; once created it is never replaced or cleared in this
     * class.
     */
    static ComponentPackageList mComponentPackageList = null;

    /**
     * Filled only by the Activity constructor, so instances built from an Application, a
     * ReactNativeHost or the no-argument constructor return an empty list.
     */
    private ArrayList<ReactPackage> packages = new ArrayList<>();
    private ReactNativeHost reactNativeHost = null;
    private Activity activity;
    private Application application;
    private MainPackageConfig mConfig;

    public ComponentPackageList() { }

    /**
     * The activity must be non-null, because both the application and the CodePush context are
     * taken from it; config may be null when reached through the single-argument constructor.
     */
    public ComponentPackageList(Activity activity, MainPackageConfig config) {
        this.activity = activity;
        this.application = this.activity.getApplication();
        this.mConfig = config;

        // The deployment key and server URL are read from AppManagerController once, at this
        // point, and passed as strings, so later changes to those params do not reach this list.
        ArrayList<ReactPackage> localPackages =
                new ArrayList<>(Arrays.asList(
                        new MainReactPackage(mConfig),
                        new RNGestureHandlerPackage(),
                        new RNFSPackage(),
                        new SafeAreaContextPackage(),
                        new RNScreensPackage(),
                        new SQLitePluginPackage(),
                        new RNCWebViewPackage(),
                        new AsyncStoragePackage(),
                        new RNLocalizePackage(),
                        new ComponentReactPackage(),
                        new CodePush(AppManagerController.instance().getKmsConfigParams("CodePushDeploymentKey"), this.activity.getApplicationContext(), false, AppManagerController.instance().getKmsConfigParams("CodePushServerUrl"), ComponentService.VERSION))
                );

        // Packages keep the order listed above, with the main package first and CodePush last.
        packages.addAll(localPackages);
    }

    public ComponentPackageList(Application application, MainPackageConfig config) {
        this.application = application;
        this.mConfig = config;
    }

    public ComponentPackageList(ReactNativeHost reactNativeHost, MainPackageConfig config) {
        this.reactNativeHost = reactNativeHost;
        this.mConfig = config;
    }

    /**
     * Creates the instance from the first activity passed, with a null config, and returns that
     * same instance on every later call, whatever activity those calls pass.
     */
    public static ComponentPackageList getInstance(Activity activity)
    {
        if (mComponentPackageList==null)
        {
            mComponentPackageList = new ComponentPackageList(activity);
        }

        return mComponentPackageList;
    }

    public ComponentPackageList(ReactNativeHost reactNativeHost) {
        this(reactNativeHost, null);
    }

    public ComponentPackageList(Application application) {
        this(application, null);
    }

    public ComponentPackageList(Activity activity) {
        this(activity, null);
    }

    private ReactNativeHost getReactNativeHost() {
        return this.reactNativeHost;
    }

    private Resources getResources() {
        return this.getApplication().getResources();
    }

    /**
     * A stored host takes precedence, so its application is used even when an application field
     * was also set.
     */
    private Application getApplication() {
        if (this.reactNativeHost == null) return this.application;
        return this.reactNativeHost.getApplication();
    }

    private Context getApplicationContext() {
        return this.getApplication().getApplicationContext();
    }

    /**
     * Returns the field itself, not a copy, so a caller that adds or removes packages changes this
     * instance's list.
     */
    public ArrayList<ReactPackage> getPackages() {
        return packages;
    }
}
