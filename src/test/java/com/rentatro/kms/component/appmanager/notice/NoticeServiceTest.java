/*
 * Serves announcements and maintenance entries from a local content server and checks what the
 * game side gets. That is the announcement callbacks, the list of current notices, the maintenance
 * notice, the notice view and the failure path.
 */
package com.rentatro.kms.component.appmanager.notice;

import static com.rentatro.kms.bridge.helpers.AppManagerHelper.*;
import static com.selvolin.rzmdfc.AppRun.*;
import static org.junit.Assert.*;

import android.view.View;

import com.rentatro.kms.bridge.helpers.ToolHelper;
import com.rentatro.kms.component.ComponentService;
import com.rentatro.kms.component.appmanager.appcontent.AppContentHelper;
import com.rentatro.kms.component.appmanager.appcontent.AppContentHelperTest.ContentServer;
import com.rentatro.kms.component.appmanager.appcontent.AppContentListener.AppContentFailedType;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoticeServiceTest {
    /**
     * Builds one maintenance entry; the four times are written as plain JSON numbers, in whatever
     * unit the caller passes.
     */
    private static String entry(String id, long noticeBegin, long noticeEnd, long maintainBegin, long maintainEnd) {
        return "{\"id\":\"" + id + "\",\"notice_begin_time\":" + noticeBegin + ",\"notice_end_time\":" + noticeEnd
                + ",\"maintain_begin_time\":" + maintainBegin + ",\"maintain_end_time\":" + maintainEnd + "}";
    }

    /**
     * The served announcements are read and fetchAnnouncement reports again. The windows holding now are kept
     * newest first (in seconds or milliseconds), and the newest maintenance entry goes before any
     * notice to noticeInfoCallBack and to the notice view. A failed fetch is an announcements failure.
     */
    @Test
    public void announcementsAndNoticeWindowsReachTheGame() throws Exception {
        // now is in seconds. The notice windows of A and D hold now. B's notice window has ended,
        // but its maintenance window, given in milliseconds, holds now. A's maintenance window
        // holds now too, and E lies wholly in the future.
        long now = System.currentTimeMillis() / 1000;
        String maintenance = "[" + entry("A", now - 600, now + 600, now - 300, now + 600) + ","
                + entry("B", now - 900, now - 800, (now - 60) * 1000, (now + 600) * 1000) + ","
                + entry("D", now - 120, now + 600, now + 3600, now + 7200) + ","
                + entry("E", now + 3600, now + 7200, now + 3600, now + 7200) + "]";
        ContentServer content = new ContentServer();
        content.publish("1", "announcements.json", "[{\"title\":\"1.1\"}]", "maintenance.json", maintenance);
        content.startApp();
        ToolHelper.initManager("");
        // After initManager one announcements callback arrives, and fetchAnnouncement must add
        // exactly one more; the loop below checks that each carries only state 0.
        assertTrue(until(() -> scripts("appManager", "remoteAnnouncementsCallback").size() == 1));
        assertEquals("[{\"title\":\"1.1\"}]", getAnnouncement(""));
        fetchAnnouncement("");
        assertTrue(until(() -> scripts("appManager", "remoteAnnouncementsCallback").size() == 2));
        for (String script : scripts("appManager", "remoteAnnouncementsCallback")) {
            assertEquals("{\"state\":0}", ContentServer.payload(script).toString());
        }

        // Notices holding now are ordered newest first by begin time: D begins at now-120 and A at
        // now-600, so D comes first.
        assertEquals(List.of("D", "A"), NoticeService.instance().getVaildNoticeList().stream().map(m -> m.get("id")).toList());
        assertTrue(until(() -> scripts("appManager", "noticeInfoCallBack").size() == 1));
        JSONObject notice = ContentServer.payload(scripts("appManager", "noticeInfoCallBack").get(0));
        // Among entries whose maintenance window holds now, B begins at now-60 once its
        // milliseconds are compared as seconds, later than A's now-300, so B is reported. Its
        // times are sent as given, still in milliseconds.
        assertEquals("B", notice.getString("id"));
        assertTrue(notice.getBoolean("is_success"));
        assertEquals((now - 60) * 1000, notice.getLong("maintain_begin_time"));

        doShowNoticeView("");
        assertTrue(until(() -> events("NOTICE_NATIVE_TIP_SHOW").size() == 1));
        Map<String, Object> shown = events("NOTICE_NATIVE_TIP_SHOW").get(0).params.toHashMap();
        // The notice view receives the same entry, with is_success as the string true rather than
        // a boolean.
        assertEquals(List.of("B", "true"), List.of(shown.get("id"), shown.get("is_success")));
        View view = ComponentService.getInstance().getComponentView();
        assertEquals(View.VISIBLE, view.getVisibility());
        closeNoticeView("");
        // Closing the notice hides the component view again.
        assertTrue(until(() -> view.getVisibility() == View.GONE));

        content.server.shutdown();
        int remote = scripts("remote", "remoteCallback").size();
        fetchAnnouncement("");
        // The failure is raised directly on the helper after the server is gone. Its message
        // reaches the third announcements callback, and the remote config callback count must not
        // change.
        AppContentHelper.getInstance().onFailed(AppContentFailedType.CHECK_ANNOUNCEMENTS_FAILED, "offline");
        assertTrue(until(() -> scripts("appManager", "remoteAnnouncementsCallback").size() == 3));
        assertEquals("offline", ContentServer.payload(scripts("appManager", "remoteAnnouncementsCallback").get(2)).getString("msg"));
        assertEquals(remote, scripts("remote", "remoteCallback").size());
    }
}
