/*
 * Singleton entry point that the host calls into the component. initComponentService must run
 * first with the activity. It builds the ComponentView, registers the XSDK action callback,
 * initialises DataUtility, AppManagerController and analytics, and starts an orientation listener
 * that sends SYSTEM_NATIVE_ORIENTATION_CHANGED to React when the display turns between 90 and 270
 * degrees. Most methods forward to the AuthController, PayController, UserController,
 * AppManagerController, Downloader or NetSpeed singletons, and a few send events to the React
 * context held by the view. Results return through the ComponentCallback stored by
 * setComponentCallback.
 */
package com.rentatro.kms.component;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.OrientationEventListener;
import android.view.Surface;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.rentatro.kms.component.analytic.AnalyticsService;
import com.rentatro.kms.component.appmanager.AppManagerController;
import com.rentatro.kms.component.auth.AuthController;
import com.rentatro.kms.component.module.ComponentReactEventModule;
import com.rentatro.kms.component.module.XsdkActionCallback;
import com.rentatro.kms.component.pay.PayController;
import com.rentatro.kms.component.user.UserController;
import com.rentatro.kms.component.view.ComponentView;
import com.belsalix.xsdk.PluginWrapper;

import java.util.HashMap;
import java.util.Hashtable;

public class ComponentService{

    public static String MODULE_NAME = "Component";
    /**
     * Also passed to CodePush as its version when ComponentPackageList builds its packages.
     */
    public static String VERSION = "1.0.0";

    /**
     * Null until initComponentService runs. getCurrentReactContext and tryCloseView dereference it
     * without a check, so they, and every method that sends an event, require initialisation
     * first.
     */
    ComponentView mComponentView = null;
    ComponentCallback mComponentCallback = null;
    private XsdkActionCallback mXsdkActionCallback = null;

    static ComponentService mComponentService = null;

    private Activity mActivity = null;

    /**
     * Created on the first call and shared afterwards; nothing here resets it.
     */
    public static ComponentService getInstance()
    {
        if (mComponentService == null)
        {
            mComponentService = new ComponentService();
        }

        return mComponentService;
    }

    public void setComponentCallback(ComponentCallback callback) {
        this.mComponentCallback = callback;
    }

    public ComponentCallback getComponentCallback() { return this.mComponentCallback; }

    public ComponentView getComponentView(){

        return mComponentView;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that first loads this class, so
     * that thread must have one, typically the main thread; everything posted here runs on it.
     */
    private final static Handler handler = new Handler();
    /**
     * Keyed by errorType, so a second setEvent with the same type replaces the earlier body.
     */
    private final HashMap<String, WritableMap> events = new HashMap<>();
    String mBackgroundColor = "";
    /**
     * Starting at ROTATION_90 means a display already at 90 sends no event; the first event fires
     * when the display reaches 270.
     */
    private int currentRotation = Surface.ROTATION_90;
    private OrientationEventListener orientationEventListener;

    /**
     * angle is only ever 90 or 270, the two rotations the listener reports.
     */
    private void orientationChanged(int angle)
    {
        WritableMap params = Arguments.createMap();
        params.putInt("angle", angle);

        ComponentReactEventModule.sendEvent(
                getCurrentReactContext(),
                "SYSTEM_NATIVE_ORIENTATION_CHANGED",
                params);
    }

    public void initComponentService(Activity activity){

        mActivity = activity;

        mComponentView = new ComponentView(activity);
        mComponentView.initComponentView(activity);

        //XSDK 回调初始化
        initXsdkActionCallback();

        //初始化DataUtility
        DataUtility.initUtility(mActivity);

        AppManagerController.instance().initAppManager(mActivity);

        //初始化统计服务
        AnalyticsService.getInstance().initAnalyticService();

        // A listener from an earlier call is turned off, so only the current activity's reports.
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
        orientationEventListener = new OrientationEventListener(mActivity) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Uses the display's rotation rather than the sensor angle passed in. Rotations 0
                // and 180 are ignored and leave currentRotation unchanged, so turning 90 to 0 and
                // back to 90 sends no event.
                int newRotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
                if (currentRotation == newRotation) return;

                if (newRotation == Surface.ROTATION_90)
                {
                    currentRotation = newRotation;
                    orientationChanged(90);
                }
                else if (newRotation == Surface.ROTATION_270)
                {
                    currentRotation = newRotation;
                    orientationChanged(270);
                }
            }
        };
        orientationEventListener.enable();
    }

    private void initXsdkActionCallback()
    {
        // Added once: initComponentService runs again when the activity is recreated, and each
        // further callback would send every SDK result to the component once more.
        if (mXsdkActionCallback != null) return;
        mXsdkActionCallback = new XsdkActionCallback();
        PluginWrapper.addCallback(mXsdkActionCallback);
    }

    //设置语言
    public void setLanguageTag(String languageCode, String isoCountryCode, String scriptIdentifier) {
        AppManagerController.instance().setLanguageTag(languageCode, isoCountryCode, scriptIdentifier);
    }

    public void gotoReview(String productId)
    {
        UserController.instance().gotoReview(productId);
    }

    public void openMarket(String productId)
    {
        UserController.instance().openMarket(productId);
    }

    public Activity getActivity()
    {
        return mActivity;
    }

    /**
     * The view close is posted to the handler's thread from a short-lived thread, while
     * closeComponent runs immediately on the caller's thread.
     */
    public void tryCloseView(){

        new Thread(() -> handler.post(() -> mComponentView.tryCloseView())).start();

        if (mComponentCallback != null){
            mComponentCallback.closeComponent();
        }
    }

    public void tryShowComponentView()
    {
        // A silent no-op before initComponentService.
        if (mComponentView == null || mActivity == null) return;
        mComponentView.showComponentView(mActivity);
        if (mComponentCallback != null){
            mComponentCallback.showComponent();
        }
    }

    // ARGB int -> "#RRGGBBAA"
    @Deprecated
    public void setBackgroundColor(int color){

        // %08x pads to 8 hex digits and formats negative ints as two's complement. Example:
        // 0xFF336699 gives "ff336699", which becomes "#336699ff" with alpha moved to the end.
        String hexColor = String.format("%08x", color);
        mBackgroundColor = "#"+hexColor.substring(2, 8)+hexColor.substring(0, 2);
    }

    @Deprecated
    public void setSpm(String spm)
    {
        DataUtility.setAppSpm(spm);
    }

    public String getSpm()
    {
        return DataUtility.getAppSpm();
    }

    public String getDeviceId()
    {
        return DataUtility.getDeviceId();
    }

    public ReactContext getCurrentReactContext(){

        return mComponentView.getCurrentReactContext();
    }

    public void setEvent(String errorType, WritableMap errorBody)
    {
        events.put(errorType, errorBody);
    }

    public void clearEvents()
    {
        events.clear();
    }

    //退出游戏
    public void tryExitApp()
    {
        AppManagerController.instance().exitApp();
    }

    //支付
    public void pay(HashMap <String, Object>pData) {

        // Payments are ignored until initComponentService has created the view.
        if (mComponentView == null) return;

        PayController.instance().pay(pData);
    }

    //支付 废弃
    @Deprecated
    public void doPay(HashMap <String, Object>pData) {

        if (mComponentView == null) return;

        PayController.instance().pay(pData);
    }

    //isAutoLogin是否有本地保存的账号自动登陆
    public void doLogin(boolean isAutoLogin){

        if (mComponentView == null) return;

        // The view is shown before login starts.
        tryShowComponentView();

        AuthController.instance().autoLogin(isAutoLogin);
    }

    public void doThirdLogin(String loginType) {
        AuthController.instance().thirdLogin(loginType);
    }

    @Deprecated
    public void doQuickLogin()
    {
        AuthController.instance().quickLogin();
    }

    public void quickLogin()
    {
        AuthController.instance().quickLogin();
    }

    //刷新token
    public void refreshOAuthToken(String token){
        AuthController.instance().refreshOAuthToken(token);
    }

    @Deprecated
    public boolean isNewBie()
    {
        return PayController.instance().isNewBie();
    }

    @Deprecated
    public void getUserInfo() {

        WritableMap params = Arguments.createMap();

        ComponentReactEventModule.sendEvent(getCurrentReactContext(), "AUTH_NATIVE_GET_USER_INFO", params);
    }

    public HashMap<String, String> getRealNameInfo()
    {
        return AuthController.instance().getRealNameInfo();
    }

    /***显示用户中心VIEW*/
    public void showUserCenterView()
    {
        UserController.instance().showUserCenterView();
    }

    public void doQuickLink(String loginType) {

        UserController.instance().quickLink(loginType);
    }

    @Deprecated
    public void quickLink(String loginType)
    {
        doQuickLink(loginType);
    }

    public void doQuickUnlink(String loginType) {

        UserController.instance().quickUnlink(loginType);
    }

    @Deprecated
    public void quickUnlink(String loginType)
    {
        doQuickUnlink(loginType);
    }

    /***设置TOKEN*/
    public void setUserInfo(String roleInfo)
    {
        AuthController.instance().setUserInfo(roleInfo);
    }

    public void logout() {
        UserController.instance().logout();
    }

    public void replaceOrder(String orderNo, String productId) {
        PayController.instance().replaceOrder(orderNo, productId);
    }

    /***网站客服*/
    public void openService(String url)
    {
        UserController.instance().openService(url);
    }

    /***网站客服 废弃*/
    @Deprecated
    public void tryOpenService(String url)
    {
        UserController.instance().openService(url);
    }

    //判断登陆
    @Deprecated
    public boolean isLogined(){

        return AuthController.instance().isLogined();
    }

    public void openWebView(HashMap param)
    {
        // A missing "url" key returns silently; a non-String value throws ClassCastException at
        // the cast.
        if (!param.containsKey("url"))
        {
            return;
        }
        String url = (String)param.get("url");
        AppManagerController.instance().openWebView(url);
    }

    public void openWebView(String url)
    {
        AppManagerController.instance().openWebView(url);
    }

    public void openNativeWebView(String url, int displayMode)
    {
        AppManagerController.instance().openNativeWebView(url, displayMode);
    }

    @Deprecated
    public void openWebLink(String url){

        // The action string equals Intent.ACTION_VIEW; mActivity must be set, because
        // startActivity is called on it.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        mActivity.startActivity(intent);

    }

    public void gotoWebLink(String url)
    {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        mActivity.startActivity(intent);
    }

    @Deprecated
    public void doCheckVersionManifest()
    {
        return;
    }

    //手动更新
    public void checkUpdate() {

        WritableMap params = Arguments.createMap();

        ComponentReactEventModule.sendEvent(getCurrentReactContext(), "APP_MANAGER_NATIVE_CHECK_UPDATE", params);
    }

    //下载安装APK
    public void downloadWithInstall(String url, String saveLoc) {

        // Passes the activity and the callback current at call time.
        Downloader.getInstance().downloadWithInstall(mActivity, url, saveLoc, mComponentCallback);
    }

    //停止下载
    public void stopWatchDownload() {
        Downloader.getInstance().stopWatchDownload();
    }

    //停止网络测速
    public void stopWatchNetSpeed() {
        NetSpeed.getInstance().stopWatchNetSpeed();
    }

    //开始网络测速
    public void startWatchNetSpeed() {
        NetSpeed.getInstance().startWatchNetSpeed(mActivity, mComponentCallback);
    }

    //获取远程配置String
    public String getRemoteConfigString(String key) {
        return AppManagerController.instance().getRemoteConfigString(key);
    }

    //获取远程配置Int
    public int getRemoteConfigInt(String key) {
        return AppManagerController.instance().getRemoteConfigInt(key);
    }

    //获取远程配置Boolean
    public boolean getRemoteConfigBoolean(String key) {
        return AppManagerController.instance().getRemoteConfigBoolean(key);
    }

    //获取远程配置Double
    public double getRemoteConfigDouble(String key)
    {
        return AppManagerController.instance().getRemoteConfigDouble(key);
    }

    //获取远程配置Long
    public long getRemoteConfigLong(String key)
    {
        return AppManagerController.instance().getRemoteConfigLong(key);
    }

    //获取远程配置float
    public float getRemoteConfigFloat(String key)
    {
        return AppManagerController.instance().getRemoteConfigFloat(key);
    }

    //拉取远程配置
    public void fetchRemoteFile()
    {
        AppManagerController.instance().fetchRemoteFile();
    }

    //拉取公告
    public void fetchAnnouncement()
    {
        AppManagerController.instance().fetchAnnouncement();
    }

    //获取公告
    public String getAnnouncements()
    {
        return AppManagerController.instance().getAnnouncements();
    }

    //开始显示公告
    public void showNoticeView() {

        // The notice view is shown only when a ComponentCallback is registered; otherwise the call
        // does nothing.
        if (mComponentCallback == null) return;
        AppManagerController.instance().showNoticeView();
    }

    //开始显示公告 已废弃
    @Deprecated
    public void doShowNoticeView() {

        if (mComponentCallback == null) return;
        AppManagerController.instance().showNoticeView();
    }

    //分享 已废弃
    @Deprecated
    public void doShare(Hashtable<String, String> params) {
        UserController.instance().share(params);
    }

    public void share(Hashtable<String, String> params)
    {
        UserController.instance().share(params);
    }

    //使用兑换码
    public void useRedemptionCode(String code, String type)
    {
        // Like tryCloseView, the redemption call is posted to the handler's thread rather than run
        // on the caller's thread.
        new Thread(() -> handler.post(() -> UserController.instance().useRedemptionCode(code, type))).start();
    }
}
