/*
 * Static entry point for the game SDK. onCreate reads a bundled JSON config, sets up the cipher
 * settings and builds the ad adapter, so it must run before any ad method or onActivityDestroy.
 * Account, role and payment calls ask GameServer, SignIn or Billing on the caller's own thread and
 * keep the answer in a local variable; only the callback itself is posted. authorization writes a
 * shared flag that loginMode checks before anything else. The ad methods branch on XJAdType and
 * pass straight through to the adapter.
 */
package com.calvira.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calvira.sdk.CryptoFactory;
import com.calvira.sdk.SdkConfig;
import com.calvira.sdk.ads.CalviRaAdsAdapterParameters;
import com.calvira.sdk.ads.ICalviRaAdsAdapter;
import com.calvira.sdk.ads.OnCalviRaAdsListener;
import com.calvira.sdk.ads.XJAdPosition;
import com.calvira.sdk.ads.XJAdType;
import com.calvira.sdk.ads.max.XJAdsMaxAdapter;
import com.calvira.sdk.callback.AuthCallBack;
import com.calvira.sdk.callback.ExitCallBack;
import com.calvira.sdk.callback.LoginModeCallBack;
import com.calvira.sdk.callback.PayCallBack;
import com.calvira.sdk.callback.SubmitUserRoleCallBack;
import com.calvira.sdk.entity.Config;
import com.calvira.sdk.exception.XJPayException;
import com.calvira.sdk.http.data.request.AuthorizationRequest;
import com.calvira.sdk.http.data.request.BuildOrderRequest;
import com.calvira.sdk.http.data.request.UserGameRoleRequest;
import com.calvira.sdk.service.Billing;
import com.calvira.sdk.service.GameServer;
import com.calvira.sdk.service.SignIn;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The game SDK's facade. Server answers reach their callbacks on the main thread, after the call
 * returns.
 */
public class XJGame {
    private static final String TAG = "XJGame";
    private static final String CONFIG_FILE = "calvira_sdk.json";
    /**
     * Bound to the main looper, so every callback posted here runs on the UI thread, whichever
     * thread made the call.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set only by onCreate. The ad methods and onActivityDestroy use it without a null check, so
     * they throw if onCreate has not run.
     */
    private static ICalviRaAdsAdapter adsAdapter;
    /**
     * Written by every authorization call, whether it is granted or refused, and read only by
     * loginMode.
     */
    private static boolean authorized = false;

    /**
     * Reads assets/calvira_sdk.json: the switch key and vector for the cipher, and the ad
     * settings for the AppLovin adapter.
     */
    public static void onCreate(Application application) {
        JSONObject json = readConfig(application);
        Config config = new Config();
        config.switchKey = json.optString("switchKey");
        config.switchVector = json.optString("switchVector");
        SdkConfig.config = config;
        CryptoFactory.getCrypto().initialize(application);

        // A missing "ads" object is replaced by an empty one, so the optString reads below still
        // run and give empty strings.
        JSONObject ads = json.optJSONObject("ads");
        if (ads == null) ads = new JSONObject();
        CalviRaAdsAdapterParameters parameters = new CalviRaAdsAdapterParameters();
        parameters.adAppId = ads.optString("adAppId");
        parameters.adRewardedUnitId = ads.optString("adRewardedUnitId");
        parameters.bannerAdParameter = new ArrayList<>();
        JSONArray banners = ads.optJSONArray("banners");
        // The null check sits in the loop condition, so an absent "banners" array leaves an empty
        // list instead of failing.
        for (int i = 0; banners != null && i < banners.length(); i++) {
            CalviRaAdsAdapterParameters.AdParameter banner = new CalviRaAdsAdapterParameters.AdParameter();
            banner.placeName = banners.optJSONObject(i).optString("placeName");
            banner.adUnitId = banners.optJSONObject(i).optString("adUnitId");
            parameters.bannerAdParameter.add(banner);
        }
        adsAdapter = new XJAdsMaxAdapter();
        adsAdapter.initialize(parameters, application);
    }

    /**
     * Any failure, such as a missing asset or text that is not JSON, is logged and turned into an
     * empty object, so onCreate never gets null.
     */
    private static JSONObject readConfig(Context context) {
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.e(TAG, "read " + CONFIG_FILE, e);
            return new JSONObject();
        }
    }

    public static void authorization(Activity activity, AuthorizationRequest request, AuthCallBack callBack) {
        authorized = GameServer.authorize(request.getParams());
        // The result is copied here, so the posted callback reports this call's answer even if a
        // later authorization changes the flag before the runnable runs.
        final boolean success = authorized;
        mainHandler.post(() -> {
            Log.d(TAG, "authorization " + (success ? "granted" : "refused"));
            if (success) callBack.onAuthSuccess();
            else callBack.onAuthFailed();
        });
    }

    /**
     * Signs in with the device's guest account. Without a granted authorization it fails; when
     * the activity is already finishing, the sign-in counts as cancelled.
     */
    public static void loginMode(Activity activity, LoginModeCallBack callBack) {
        // The authorization check comes first, so an unauthorized call fails even when the
        // activity is finishing.
        if (!authorized) {
            mainHandler.post(callBack::onLoginModeFail);
            return;
        }
        if (activity.isFinishing()) {
            mainHandler.post(callBack::onLoginModeCancel);
            return;
        }
        // The posted runnable reads indexes 0 to 2, so signIn has to return at least three
        // elements.
        String[] account = SignIn.signIn(activity);
        mainHandler.post(() -> callBack.onLoginModeSuccess(account[0], account[1], account[2]));
    }

    /**
     * Leaves the authorization flag as it is, so loginMode can succeed again without a new
     * authorization.
     */
    public static void logoutAccount() {
        SignIn.signOut();
    }

    public static void submitUserGameRole(Activity activity, UserGameRoleRequest request, SubmitUserRoleCallBack callBack) {
        final boolean success = GameServer.submitRole(request.getParams());
        mainHandler.post(() -> {
            if (success) callBack.onSubmitSuccess();
            else callBack.onSubmitFailed();
        });
    }

    /**
     * The server builds the order, then billing is asked whether it was paid.
     */
    public static void pay(Activity activity, BuildOrderRequest request, PayCallBack callBack) {
        final String orderId = GameServer.createOrder(request.getParams());
        // && short-circuits, so Billing.purchase runs only for an order the server created. A null
        // id gives "order rejected" without asking billing; an id with a false purchase gives
        // "order <id> unpaid".
        final boolean paid = orderId != null && Billing.purchase(orderId);
        mainHandler.post(() -> {
            if (orderId == null) callBack.onFailed(new XJPayException("order rejected"));
            else if (paid) callBack.onSuccess();
            else callBack.onFailed(new XJPayException("order " + orderId + " unpaid"));
        });
    }

    /**
     * AlertDialog buttons dismiss the dialog on their own. OK then calls onExit, while Cancel has
     * no listener and only closes the dialog. Building a dialog needs a thread with a looper, in
     * practice the UI thread.
     */
    public static void showExitTipDialog(Activity activity, ExitCallBack callBack) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> callBack.onExit())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Loads a rewarded ad, or the banner of the placement named by id.
     */
    public static void registerAds(Activity activity, XJAdType type, String id, OnCalviRaAdsListener listener) {
        // Any type other than the rewarded video is treated as a banner, and id matters only for
        // banners.
        if (type == XJAdType.AD_TYPE_REWARD_VIDEO) {
            adsAdapter.loadRewardedAd(activity, listener, null);
        } else {
            adsAdapter.loadBannerAd(activity, id, listener, null);
        }
    }

    public static void showAds(Activity activity, XJAdType type, String id, XJAdPosition position) {
        if (type == XJAdType.AD_TYPE_REWARD_VIDEO) {
            adsAdapter.showRewardedAd(activity);
        } else {
            adsAdapter.showBannerAd(activity, id, position);
        }
    }

    /**
     * Only banners can be hidden; any other type does nothing.
     */
    public static void hideAds(XJAdType type, String id) {
        if (type == XJAdType.AD_TYPE_BANNER) {
            adsAdapter.hideBannerAd(id);
        }
    }

    /**
     * Resume and pause only log; the ad adapter is not told about them.
     */
    public static void onActivityResume() {
        Log.d(TAG, "activity resumed");
    }

    public static void onActivityPause() {
        Log.d(TAG, "activity paused");
    }

    public static void onActivityDestroy() {
        adsAdapter.onDestroy();
    }
}
