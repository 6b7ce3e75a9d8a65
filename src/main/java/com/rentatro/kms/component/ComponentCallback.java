/*
 * Interface the host implements and registers with ComponentService.setComponentCallback to
 * receive component results: login and token refresh, payment, sharing, binding, logout, order
 * replacement, redemption, subscriptions, remote config, announcements, update and download
 * progress, network speed, and the component view being shown or closed.
 */
package com.rentatro.kms.component;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface ComponentCallback {

    void onRemoteConfigSuccess();

    void onRemoteConfigFailed(String reason);

    void onAnnouncementsSuccess();

    void onAnnouncementsFailed(String reason);

    void onLoginSuccess(HashMap params);

    void onLoginFailed(int code, String msg);

    void onRefreshTokenSuccess(HashMap params);

    void onRefreshTokenFailed(int code, String msg);

    void onPaySuccess();

    void onPayFailed(int code, String msg);

    void onShareSuccess();

    void onShareFailed(int code, String msg);

    void onRealNameChecked(boolean status, HashMap params);

    void onUnbindingSuccess(HashMap params);

    void onUnbindingFailed(HashMap params);

    void onBindingSuccess(HashMap params);

    void onBindingFailed(HashMap params);

    void onLogoutSuccess();

    void onLogoutFailed(String reason);

    void onReplaceOrderSuccess();

    void onReplaceOrderFailed(int code, String msg);

    void onCheckUpdate(HashMap<String, String> params);

    public void onDownloaderCallback(int type, Map<String, Object> err);

    void onNetSpeedCallback(int direction, String speedText);

    void onNoticeConfirmCallback();

    void onRedeemSuccess(String order);

    void onRedeemFailed(int code, String msg);

    public void onGetSKUSuccess(boolean status, String rawJson);

    /**
     * Called by ComponentService.tryCloseView on the caller's thread, possibly before the posted
     * view close has run.
     */
    public void closeComponent();

    /**
     * Called by ComponentService.tryShowComponentView right after the view's show call, and only
     * when both the view and the activity are set.
     */
    public void showComponent();

    public void onNoticeInfoCallBack(HashMap<String, Object> notice);

    public void LogoutCallback();

    public void DeletionCallback(String message);

    void onGetSubscriptionResult(boolean success, List results);
}
