package com.rentatro.kms.component.appmanager.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.rentatro.kms.bridge.helpers.AppManagerHelper;
import com.rentatro.kms.bridge.helpers.ToolHelper;
import com.rentatro.kms.component.ComponentService;
import com.rentatro.kms.component.appmanager.appcontent.AppContentHelperTest.ContentServer;
import com.selvolin.rzmdfc.AppRun;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoticeServiceTest {
    private static String entry(String id, long noticeBegin, long noticeEnd, long maintainBegin, long maintainEnd) {
        return "{\"id\":\"" + id + "\",\"notice_begin_time\":" + noticeBegin + ",\"notice_end_time\":" + noticeEnd
                + ",\"maintain_begin_time\":" + maintainBegin + ",\"maintain_end_time\":" + maintainEnd + "}";
    }

    private static List<Object> ids(List<HashMap<String, Object>> list) {
        List<Object> ids = new ArrayList<>();
        for (HashMap<String, Object> item : list) ids.add(item.get("id"));
        return ids;
    }

    /**
     * fetchAnnouncement brings the newly served announcements; the maintenance windows holding now
     * are kept newest first (seconds or milliseconds), the newest maintenance entry goes before any
     * notice to noticeInfoCallBack and to the notice view.
     */
    @Test
    public void announcementsAndNoticeWindowsReachTheGame() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        String maintenance = "[" + entry("A", now - 600, now + 600, now - 300, now + 600) + ","
                + entry("B", now - 900, now - 800, (now - 60) * 1000, (now + 600) * 1000) + ","
                + entry("D", now - 120, now + 600, now + 3600, now + 7200) + ","
                + entry("E", now + 3600, now + 7200, now + 3600, now + 7200) + "]";
        ContentServer content = new ContentServer();
        content.publish("1", "announcements.json", "[{\"title\":\"Patch 1.1\"}]", "maintenance.json", maintenance);
        content.startApp();
        assertTrue(AppRun.until(() -> AppManagerHelper.getAnnouncement("").equals("[{\"title\":\"Patch 1.1\"}]")));

        content.publish("2", "announcements.json", "[{\"title\":\"Patch 1.2\"}]", "maintenance.json", maintenance);
        AppManagerHelper.fetchAnnouncement("");
        assertTrue(AppRun.until(() -> AppManagerHelper.getAnnouncement("").equals("[{\"title\":\"Patch 1.2\"}]")));
        ToolHelper.initManager("");
        assertTrue(AppRun.until(() -> AppRun.scripts("appManager", "remoteAnnouncementsCallback").size() == 2));
        for (String script : AppRun.scripts("appManager", "remoteAnnouncementsCallback")) {
            assertEquals("{\"state\":0}", ContentServer.payload(script).toString());
        }

        assertEquals(List.of("B", "A"), ids(NoticeService.instance().getVaildMaintainList()));
        assertEquals(List.of("D", "A"), ids(NoticeService.instance().getVaildNoticeList()));
        assertTrue(AppRun.until(() -> AppRun.scripts("appManager", "noticeInfoCallBack").size() == 1));
        JSONObject notice = ContentServer.payload(AppRun.scripts("appManager", "noticeInfoCallBack").get(0));
        assertEquals("B", notice.getString("id"));
        assertTrue(notice.getBoolean("is_success"));
        assertEquals((now - 60) * 1000, notice.getLong("maintain_begin_time"));

        AppManagerHelper.doShowNoticeView("");
        assertTrue(AppRun.until(() -> AppRun.events("NOTICE_NATIVE_TIP_SHOW").size() == 1));
        HashMap<String, Object> shown = AppRun.events("NOTICE_NATIVE_TIP_SHOW").get(0).params.toHashMap();
        assertEquals("B", shown.get("id"));
        assertEquals("true", shown.get("is_success"));
        assertEquals(View.VISIBLE, ComponentService.getInstance().getComponentView().getVisibility());
        AppManagerHelper.closeNoticeView("");
        assertTrue(AppRun.until(() -> ComponentService.getInstance().getComponentView().getVisibility() == View.GONE));
    }
}
