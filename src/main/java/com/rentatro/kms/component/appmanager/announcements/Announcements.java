/*
 * Holds the announcement text and passes the outcome of each content check on to
 * AppManagerController. initAnnouncements registers a listener for the announcements file with
 * AppContentHelper. When a check ends, the listener copies the file's text from AppContentStruct
 * and reports success or failure. fetchAnnouncement forces a new check whose result is forwarded
 * even after a first load.
 */
package com.rentatro.kms.component.appmanager.announcements;

import android.app.Activity;

import com.rentatro.kms.component.Logger;
import com.rentatro.kms.component.appmanager.AppManagerController;
import com.rentatro.kms.component.appmanager.appcontent.AppContentHelper;
import com.rentatro.kms.component.appmanager.appcontent.AppContentListener;
import com.rentatro.kms.component.appmanager.appcontent.AppContentStruct;
import com.rentatro.kms.component.appmanager.appcontent.AppContentStruct.ManifestFileName;

public class Announcements {
    private static Announcements instance;
    private String mAnnouncement = "";
    /**
     * Set only after a non-empty announcement is reported. From then on, callbacks are ignored
     * unless isFetching is set.
     */
    private boolean hasLoad = false;
    /**
     * Raised by fetchAnnouncement and cleared by the next callback, so that result is forwarded
     * even after a load.
     */
    private boolean isFetching = false;

    public static Announcements getInstance() {
        if (instance == null) {
            instance = new Announcements();
        }
        return instance;
    }

    public void initAnnouncements(Activity activity) {
        AppContentHelper.getInstance().addListener(ManifestFileName.ANNOUNCEMENTS_FILE_NAME, new AppContentListener() {
            @Override
            public void onAppContentFinish() {

            }

            @Override
            public void onAppContentFailed(AppContentFailedType type, String message) {
                if (hasLoad && !isFetching) return;
                if (isFetching) isFetching = false;
                // AppContentHelper sends failures to every listener, so failures of any other type
                // are dropped here.
                if (type == AppContentFailedType.CHECK_ANNOUNCEMENTS_FAILED) {
                    AppManagerController.instance().onAnnouncementsFailed(message);
                }
            }

            @Override
            public void onAppContentSuccess(boolean isLocal) {
                // The text is copied before the early return, so getAnnouncement shows the latest
                // stored content even when nothing is forwarded.
                mAnnouncement = AppContentStruct.getInstance().getManifestFile(ManifestFileName.ANNOUNCEMENTS_FILE_NAME);
                if (hasLoad && !isFetching) return;
                try {
                    if (isFetching) isFetching = false;
                    // An empty string counts as a failure and leaves hasLoad false, so a later
                    // success is still forwarded.
                    if (mAnnouncement.isEmpty()) {
                        AppManagerController.instance().onAnnouncementsFailed("Announcement is empty");
                        return;
                    }
                    hasLoad = true;
                    AppManagerController.instance().onAnnouncementsSuccess();
                } catch (Exception e) {
                    Logger.logE(e);
                    AppManagerController.instance().onAnnouncementsFailed(e.toString());
                }
            }
        });

    }

    public String getAnnouncement() {
        return mAnnouncement;
    }

    /**
     * The flag is set before the update starts because the callback runs on a background thread.
     */
    public void fetchAnnouncement() {
        isFetching = true;
        AppContentHelper.getInstance().updateAppContent();
    }
}
