/*
 * Keeps a map from each manifest entry's parameter_name to that whole JSON entry and answers
 * lookups with the entry's default_value field. initRemoteConfig registers a listener that handles
 * the first content result. After that, it handles only results that follow a fetchRemoteConfig
 * call, because isFetching reopens the guard. Each handled success merges the parsed entries into
 * mRemoteConfig and reports success or failure to AppManagerController.
 */
package com.rentatro.kms.component.appmanager.remote.config;

import android.app.Activity;

import com.rentatro.kms.component.Logger;
import com.rentatro.kms.component.appmanager.AppManagerController;
import com.rentatro.kms.component.appmanager.appcontent.AppContentHelper;
import com.rentatro.kms.component.appmanager.appcontent.AppContentListener;
import com.rentatro.kms.component.appmanager.appcontent.AppContentStruct;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteConfig {

    private static RemoteConfig instance;
    private Activity mActivity;
    /**
     * Never cleared, so a reload overwrites names that match but keeps names no longer present in
     * the manifest.
     */
    private JSONObject mRemoteConfig = new JSONObject();
    private boolean hasLoad = false;
    private boolean isFetching = false;

    public static RemoteConfig getInstance() {
        if (instance == null) {
            instance = new RemoteConfig();
        }
        return instance;
    }

    public void initRemoteConfig(Activity activity) {
        this.mActivity = activity;

        AppContentHelper.getInstance().addListener(AppContentStruct.ManifestFileName.REMOTE_CONFIG_FILE_NAME, new AppContentListener() {
            @Override
            public void onAppContentSuccess(boolean hasUpdate) {

                //获取Manifest
                String manifest = AppContentStruct.getInstance().getManifestFile(AppContentStruct.ManifestFileName.REMOTE_CONFIG_FILE_NAME);
                //保证首次初始化时必须调用一次
                if (hasLoad && !isFetching)
                    return;
                // Reached on the first call while hasLoad is false, and afterwards only while
                // isFetching is set; marking the config loaded here keeps later plain updates out.
                hasLoad = true;
                try {
                    // Clearing the flag here lets one fetch admit only one result.
                    if (isFetching) {
                        isFetching = false;
                    }
                    JSONArray jsonArray = null;

                    // An empty string is reported as a failure, while "[]" parses to an empty
                    // array and is reported as a success with nothing added.
                    if (!manifest.isEmpty()) {
                        jsonArray = new JSONArray(manifest);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            if (jsonObject.has("parameter_name")) {
                                // A later element with the same parameter_name replaces the
                                // earlier one, and elements without that key are skipped.
                                mRemoteConfig.put(jsonObject.getString("parameter_name"), jsonObject);
                            }
                        }
                        //fetch 完成回调
                        AppManagerController.instance().onRemoteConfigSuccess();
                    } else {
                        //manifest 为空，回调失败
                        AppManagerController.instance().onRemoteConfigFailed("RemoteConfig is empty");
                    }

                } catch (Exception exception) {
                    Logger.logE(exception);
                    AppManagerController.instance().onRemoteConfigFailed(exception.toString());
                }
            }

            @Override
            public void onAppContentFailed(AppContentFailedType type, String description) {
                // A failure before the first success leaves hasLoad false, so a later success is
                // still handled.
                if (hasLoad && !isFetching)
                    return;
                if (isFetching) {
                    isFetching = false;
                }
                // Other failure types clear isFetching but report nothing.
                if (type == AppContentFailedType.CHECK_REMOTE_CONFIG_FAILED) {
                    AppManagerController.instance().onRemoteConfigFailed(description);
                }
            }

            @Override
            public void onAppContentFinish() {

            }

        });


    }

    /**
     * Returns null when the key is absent; a stored entry without default_value throws a
     * JSONException, which is logged, and null is returned then too.
     */
    private Object getDefaultValue(String key) {
        try {
            if (mRemoteConfig.has(key)) {
                return mRemoteConfig.getJSONObject(key).get("default_value");
            }
        } catch (Exception exception) {
            Logger.logE(exception);
        }
        return null;
    }


    /**
     * Goes through getDefaultValue, so the result is the entry's default_value, not the whole
     * entry.
     */
    public Object getValue(String key) {
        try {
            if (mRemoteConfig.has(key)) {
                return getDefaultValue(key);
            }
        } catch (Exception exception) {
            Logger.logE(exception);
        }
        return null;
    }

    /**
     * 重新拉取远端参数
     */
    public void fetchRemoteConfig() {
        // Set before the update starts so the listener accepts the next result even after the
        // first load.
        isFetching = true;
        AppContentHelper.getInstance().updateAppContent();
    }
}
