/*
 * Turns the maintenance manifest into two lists of currently active entries, one for notices and
 * one for maintenance windows, and reports the top entry to AppManagerController.
 * initNoticeService stores the activity and registers a content listener; that listener's first
 * success runs calAndNoticeCallback. calAndNoticeCallback rebuilds both lists from the manifest
 * JSON, sorts them newest-first and calls noticeCallback. noticeCallback and showNoticeView both
 * pick the first maintenance entry when there is one, otherwise the first notice, so the lists
 * must be filled before either gives anything useful. showNoticeView then forwards that entry as
 * strings to the React side.
 */
package com.rentatro.kms.component.appmanager.notice;

import android.app.Activity;
import android.os.Handler;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.rentatro.kms.component.ComponentService;
import com.rentatro.kms.component.appmanager.AppManagerController;
import com.rentatro.kms.component.appmanager.appcontent.AppContentHelper;
import com.rentatro.kms.component.appmanager.appcontent.AppContentListener;
import com.rentatro.kms.component.appmanager.appcontent.AppContentStruct;
import com.rentatro.kms.component.module.ComponentReactEventModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeService {
    /**
     * Created when the class is first initialized, so it posts to the looper of that thread; the
     * runnables in showNoticeView run there, not on the short-lived threads that post them.
     */
    private static final Handler handler = new Handler();
    /**
     * Holds the active maintenance entries, sorted by descending maintain_begin_time after each
     * rebuild; index 0 is the entry that is reported and shown.
     */
    private final List<HashMap<String, Object>> vaildMaintainList;
    /**
     * Holds the active notice entries, sorted the same way on the notice_ keys, and is read only
     * when the maintenance list is empty.
     */
    private final List<HashMap<String, Object>> vaildNoticeList;
    private static NoticeService mNoticeService;
    /**
     * Set on the first successful manifest load so that later successes do not rebuild the lists.
     */
    private boolean hasLoad = false;
    private final JSONObject paramMap;
    Activity mActivity = null;

    public NoticeService() {
        this.paramMap = new JSONObject();
        this.vaildMaintainList = new ArrayList<>();
        this.vaildNoticeList = new ArrayList<>();
    }


    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static NoticeService instance(){
        if (mNoticeService == null){
            mNoticeService = new NoticeService();
        }
        return mNoticeService;
    }

    /**
     * Must run before showNoticeView(HashMap), since that method posts through mActivity.
     */
    public void initNoticeService(Activity activity) {
        this.mActivity = activity;
        addListener();
    }

    private void addListener() {
        // Failures are reported each time they arrive, but only the first success triggers a
        // rebuild.
        AppContentHelper.getInstance().addListener(AppContentStruct.ManifestFileName.MAINTENANCE_FILE_NAME, new AppContentListener() {
            @Override
            public void onAppContentSuccess(boolean hasUpdate) {
                //只会加载一次
                if (hasLoad)
                    return;
                hasLoad = true;
                calAndNoticeCallback();
            }

            @Override
            public void onAppContentFailed(AppContentFailedType type, String description) {
                // Other failure types are ignored here, so they produce no callback.
                if (type == AppContentFailedType.CHECK_MAINTENANCE_FAILED) {
                    noticeCallback(false);
                }
            }

            @Override
            public void onAppContentFinish() {

            }
        });
    }


    private void showNoticeView(HashMap<String, Object> info) {

        // If the showNoticeView key is missing or not boolean, getBoolean throws a JSONException
        // that is swallowed, so the view is still shown.
        try {
            //判断是否要显示
            if (!paramMap.getBoolean("showNoticeView")) {
                return;
            }

        } catch (JSONException ignored) {

        }

        mActivity.runOnUiThread(() -> AppManagerController.instance().showNoticeView());

    }

    /**
     * 调用检查接口回调结果
     *
     * @param isSuccess 是否查询成功
     */
    private void noticeCallback(Boolean isSuccess) {
        // Starts from an empty map so that a failure with no active entries still reports a map
        // holding only is_success.
        HashMap<String, Object> itemMap = new HashMap<>();
        if (!vaildMaintainList.isEmpty()) {
            itemMap = vaildMaintainList.get(0);
        } else if (!vaildNoticeList.isEmpty()) {
            itemMap = vaildNoticeList.get(0);
        }

        // When an entry was picked, is_success is written into that list entry itself, so it stays
        // there and showNoticeView forwards it too.
        itemMap.put("is_success", isSuccess);
        //调用结果
        AppManagerController.instance().noticeInfoCallback(itemMap);

    }

    /**
     * 外部调用，显示通知
     */
    public void showNoticeView() {
        HashMap<String, Object> itemMap = new HashMap<>();
        if (!vaildMaintainList.isEmpty()) {
            itemMap = vaildMaintainList.get(0);
        } else if (!vaildNoticeList.isEmpty()) {
            itemMap = vaildNoticeList.get(0);
        }

        // Needs at least two keys, so an empty map, or one holding only is_success, sends nothing.
        if (itemMap.size() > 1) {
            WritableMap info = Arguments.createMap();
            for (Map.Entry<String, Object> entry : itemMap.entrySet()) {
                // Every value is sent in its toString form, so numbers such as the millisecond
                // timestamps reach the React side as text.
                info.putString(entry.getKey(), entry.getValue().toString());
            }
            // The new thread only posts; the component view is shown and NOTICE_NATIVE_TIP_SHOW is
            // sent on the handler's looper.
            new Thread(() -> handler.post(() -> {
                //显示Component
                ComponentService.getInstance().tryShowComponentView();
                //发送消息
                ComponentReactEventModule.sendEvent(ComponentService.getInstance().getCurrentReactContext(), "NOTICE_NATIVE_TIP_SHOW", info);
            })).start();
        }
    }

    /**
     * Returns the internal list itself, so the caller sees later clears and rebuilds; the notice
     * getter below does the same.
     */
    public List<HashMap<String, Object>> getVaildMaintainList() {
        return vaildMaintainList;
    }

    public List<HashMap<String, Object>> getVaildNoticeList() {
        return vaildNoticeList;
    }

    private void clearNoticeList() {
        vaildNoticeList.clear();
        vaildMaintainList.clear();
    }

    /**
     * Rebuilds both lists from the stored manifest and ends with one noticeCallback: false for an
     * empty manifest or a JSON error, true otherwise.
     */
    public void calAndNoticeCallback() {
        //清空原始数据
        clearNoticeList();

        //当前时间毫秒
        long now = new Date().getTime();
        String jsons = AppContentStruct.getInstance().getManifestFile(AppContentStruct.ManifestFileName.MAINTENANCE_FILE_NAME);
        // The text of an empty array is handled as a failure, not as a successful load with
        // nothing active.
        if (jsons.isEmpty() || jsons.equals("[]")) {
            noticeCallback(false);
            return;
        }
        try {
            // A JSONException on any element stops the loop; the lists keep the entries added so
            // far, and the result is reported as failed.
            JSONArray jsonArray = new JSONArray(jsons);
            //计算每个维护公告信息的时间是否符合要求
            for (int i = 0; i < jsonArray.length(); i++) {
                //获取Json
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                //判断指定key是否包含在json字符串中
                if (jsonObject.has("notice_begin_time") && jsonObject.has("notice_end_time")) {
                    //秒级时间戳转换为毫秒
                    long beginTime = jsonObject.getLong("notice_begin_time");
                    // A value of ten digits or fewer is taken as seconds, so 1234567890 becomes
                    // 1234567890000 ms, while a 13-digit millisecond value is left unchanged.
                    if (String.valueOf(beginTime).length() <= 10) {
                        beginTime *= 1000;
                    }

                    long endTime = jsonObject.getLong("notice_end_time");
                    if (String.valueOf(endTime).length() <= 10) {
                        endTime *= 1000;
                    }
                    HashMap<String, Object> info = new HashMap<>();
                    // Both bounds are inclusive, and an entry whose begin comes after its end
                    // never matches.
                    if (now >= beginTime && now <= endTime) {
                        //加入列表
                        Iterator<String> iterator = jsonObject.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            info.put(key, jsonObject.get(key));
                        }
                        //使用毫秒时间戳
                        info.put("notice_begin_time", beginTime);
                        info.put("notice_end_time", endTime);
                        vaildNoticeList.add(info);
                    }

                    // Only the notice keys were checked; an entry without both maintain times has
                    // no maintenance window.
                    beginTime = jsonObject.optLong("maintain_begin_time", 0);
                    if (String.valueOf(beginTime).length() <= 10) {
                        beginTime *= 1000;
                    }
                    //获取开始时间和结束时间
                    endTime = jsonObject.optLong("maintain_end_time", 0);
                    if (String.valueOf(endTime).length() <= 10) {
                        endTime *= 1000;
                    }
                    // A fresh map is needed because the previous one may already be stored in
                    // vaildNoticeList; one manifest element can add an entry to both lists.
                    info = new HashMap<>();
                    if (now >= beginTime && now <= endTime) {
                        //加入列表
                        Iterator<String> iterator = jsonObject.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            info.put(key, jsonObject.get(key));
                        }
                        //使用毫秒时间戳
                        info.put("maintain_begin_time", beginTime);
                        info.put("maintain_end_time", endTime);
                        vaildMaintainList.add(info);
                    }
                }
            }

            //排序

            sortNoticeList();

            // Both sorts must finish before noticeCallback, which reads index 0 of each list.
            sortMaintainList();

            //回调结果
            noticeCallback(true);
        } catch (JSONException exception) {
            noticeCallback(false);
        }
    }

    //按开始时间倒序排序，开始时间相同时按结束时间倒序排序
    private void sortMaintainList() {
        // Long.compare(diff, 0) reduces the difference to its sign; with first beginning at 1000
        // and second at 2000, diff is 1000 and is positive, so second is placed first.
        Collections.sort(vaildMaintainList, (first, second) -> {
            //先判断开始时间
            long diff = (long) second.get("maintain_begin_time") - (long) first.get("maintain_begin_time");
            if (diff == 0) {
                //相同，再判断结束时间
                diff = (long) second.get("maintain_end_time") - (long) first.get("maintain_end_time");
            }
            return Long.compare(diff, 0);
        });
    }


    //按开始时间倒序排序，开始时间相同时按结束时间倒序排序
    private void sortNoticeList() {
        // Same ordering as sortMaintainList, applied to the notice_ keys, which
        // calAndNoticeCallback stores as Long.
        Collections.sort(vaildNoticeList, (first, second) -> {
            //先判断开始时间
            long diff = (long) second.get("notice_begin_time") - (long) first.get("notice_begin_time");
            if (diff == 0) {
                //相同，再判断结束时间
                diff = (long) second.get("notice_end_time") - (long) first.get("notice_end_time");
            }
            return Long.compare(diff, 0);
        });
    }
}
