/*
 * Singleton the game side calls into. initAppManager stores the activity and starts remote config,
 * announcements, notices and the content helper; the native web view, locale and exit calls use
 * that activity later. Remote config reads all go through one getValue lookup and turn whatever
 * object comes back, number or text, into the requested type, with defaults for absent or
 * non-numeric values. The on… methods pass service results on to the callback held by
 * ComponentService and drop them while none is set.
 */
package com.rentatro.kms.component.appmanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.rentatro.kms.component.ComponentCallback;
import com.rentatro.kms.component.ComponentService;
import com.rentatro.kms.component.module.ComponentReactEventModule;
import com.rentatro.kms.component.appmanager.announcements.Announcements;
import com.rentatro.kms.component.appmanager.appcontent.AppContentHelper;
import com.rentatro.kms.component.appmanager.notice.NoticeService;
import com.rentatro.kms.component.appmanager.remote.config.RemoteConfig;
import com.rentatro.kms.core.CoreWrapper;

import java.util.HashMap;
import java.util.Locale;

/**
 * Starts the app content services (remote config, announcements, notices and the content they
 * read) and passes their results to the ComponentCallback.
 */
public class AppManagerController {
    private static AppManagerController mInstance;
    /**
     * Set only by initAppManager. openNativeWebView uses it unchecked, so it needs that call
     * first; setLanguageTag and exitApp skip their activity work while it is null.
     */
    private Activity mActivity;

    public static AppManagerController instance() {
        if (mInstance == null) {
            mInstance = new AppManagerController();
        }
        return mInstance;
    }

    /**
     * The listeners are added first, so the content fetch that AppContentHelper starts at once
     * reaches them.
     */
    public void initAppManager(Activity activity) {
        mActivity = activity;
        RemoteConfig.getInstance().initRemoteConfig(activity);
        Announcements.getInstance().initAnnouncements(activity);
        NoticeService.instance().initNoticeService(activity);
        AppContentHelper.getInstance().initAppContentHelper(activity);
    }

    /**
     * A value from the KMS config's params; "" when absent.
     */
    public String getKmsConfigParams(String key) {
        String value = CoreWrapper.getKmsConfig().get(key);
        return value == null ? "" : value;
    }

    /**
     * null for an unknown key.
     */
    public String getRemoteConfigString(String key) {
        Object value = RemoteConfig.getInstance().getValue(key);
        return value == null ? null : value.toString();
    }

    public int getRemoteConfigInt(String key) {
        // Goes through the double reading and truncates: 3.9 or "3.9" gives 3. A value beyond the
        // int range saturates to Integer.MAX_VALUE or MIN_VALUE.
        return (int) getRemoteConfigDouble(key);
    }

    public long getRemoteConfigLong(String key) {
        Object value = RemoteConfig.getInstance().getValue(key);
        // A Number is converted with longValue, so a stored 2.7 gives 2.
        if (value instanceof Number) return ((Number) value).longValue();
        // Parsed as a long first: through a double, text past 2^53 would lose its last digits.
        try {
            return value == null ? 0 : Long.parseLong(value.toString());
        } catch (NumberFormatException e) {
            // Text that is not a whole number, such as "12.5", falls back to the double reading
            // and gives 12. Text that is no number at all gives 0.
            return (long) getRemoteConfigDouble(key);
        }
    }

    /**
     * 0 for an unknown key or a value that is not a number.
     */
    public double getRemoteConfigDouble(String key) {
        Object value = RemoteConfig.getInstance().getValue(key);
        // A Boolean or other non-numeric object fails the parse of its text and gives 0; for
        // example, true gives 0.
        if (value instanceof Number) return ((Number) value).doubleValue();
        try {
            return value == null ? 0 : Double.parseDouble(value.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public float getRemoteConfigFloat(String key) {
        return (float) getRemoteConfigDouble(key);
    }

    /**
     * True for a true value or the text "true" in any case.
     */
    public boolean getRemoteConfigBoolean(String key) {
        Object value = RemoteConfig.getInstance().getValue(key);
        // Only the text is compared, so a numeric 1 reads as false.
        return value != null && Boolean.parseBoolean(value.toString());
    }

    public void fetchRemoteFile() {
        RemoteConfig.getInstance().fetchRemoteConfig();
    }

    public void fetchAnnouncement() {
        Announcements.getInstance().fetchAnnouncement();
    }

    public String getAnnouncements() {
        return Announcements.getInstance().getAnnouncement();
    }

    public void showNoticeView() {
        NoticeService.instance().showNoticeView();
    }

    /**
     * Opens the page in the component's web scene.
     */
    public void openWebView(String url) {
        WritableMap map = Arguments.createMap();
        map.putString("Url", url);
        // The view is asked to show first. Then the web scene event, carrying the URL under "Url",
        // goes to whichever React context is current.
        ComponentService.getInstance().tryShowComponentView();
        ComponentReactEventModule.sendEvent(ComponentService.getInstance().getCurrentReactContext(), "AUTH_NATIVE_WEB_SCENE", map);
    }

    /**
     * Opens the page in a native web view over the game: full screen for displayMode 0, a dialog
     * otherwise.
     */
    public void openNativeWebView(String url, int displayMode) {
        // Theme_NoTitleBar_Fullscreen gives a borderless full-screen window; any other displayMode
        // uses the default dialog frame.
        Dialog dialog = displayMode == 0
                ? new Dialog(mActivity, android.R.style.Theme_NoTitleBar_Fullscreen)
                : new Dialog(mActivity);
        WebView webView = new WebView(mActivity);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        dialog.setContentView(webView);
        dialog.show();
    }

    /**
     * Makes the tag the app's locale, e.g. ("zh", "TW", "Hant") gives zh-Hant-TW; empty parts are
     * left out.
     */
    public void setLanguageTag(String languageCode, String isoCountryCode, String scriptIdentifier) {
        // Locale.Builder removes a part given as empty or null. It throws IllformedLocaleException
        // for a part that is not well formed, such as the language code "e1".
        Locale locale = new Locale.Builder()
                .setLanguage(languageCode)
                .setRegion(isoCountryCode)
                .setScript(scriptIdentifier)
                .build();
        // The default locale changes for the whole process, while only the stored activity's
        // resources get the new configuration.
        Locale.setDefault(locale);
        if (mActivity != null) {
            // A copy is changed, so the configuration object the resources hand out is not edited
            // in place.
            Configuration configuration = new Configuration(mActivity.getResources().getConfiguration());
            configuration.setLocale(locale);
            mActivity.getResources().updateConfiguration(configuration, mActivity.getResources().getDisplayMetrics());
        }
    }

    public void exitApp() {
        if (mActivity != null) {
            // finishAffinity finishes this activity and the ones below it in its task that share
            // its affinity; nothing here ends the process.
            mActivity.finishAffinity();
        }
    }

    public void onRemoteConfigSuccess() {
        // Each relay looks up the callback at call time, so a callback set after initAppManager
        // still gets later results.
        ComponentCallback callback = ComponentService.getInstance().getComponentCallback();
        if (callback != null) callback.onRemoteConfigSuccess();
    }

    public void onRemoteConfigFailed(String msg) {
        ComponentCallback callback = ComponentService.getInstance().getComponentCallback();
        if (callback != null) callback.onRemoteConfigFailed(msg);
    }

    public void onAnnouncementsSuccess() {
        ComponentCallback callback = ComponentService.getInstance().getComponentCallback();
        if (callback != null) callback.onAnnouncementsSuccess();
    }

    public void onAnnouncementsFailed(String msg) {
        ComponentCallback callback = ComponentService.getInstance().getComponentCallback();
        if (callback != null) callback.onAnnouncementsFailed(msg);
    }

    public void noticeInfoCallback(HashMap<String, Object> notice) {
        ComponentCallback callback = ComponentService.getInstance().getComponentCallback();
        if (callback != null) callback.onNoticeInfoCallBack(notice);
    }
}
