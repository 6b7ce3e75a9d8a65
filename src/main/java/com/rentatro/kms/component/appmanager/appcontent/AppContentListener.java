/*
 * Listener for a content load: a success carrying the isLocal flag, a failure that names the
 * failed check and gives a message, and a finish event.
 */
package com.rentatro.kms.component.appmanager.appcontent;

public interface AppContentListener {
    enum AppContentFailedType {
        CHECK_VERSION_MANIFEST_FAILED,
        CHECK_PROJECT_MANIFEST_FAILED,
        CHECK_REMOTE_CONFIG_FAILED,
        CHECK_ANNOUNCEMENTS_FAILED,
        CHECK_MAINTENANCE_FAILED
    }

    void onAppContentSuccess(boolean isLocal);

    void onAppContentFailed(AppContentFailedType type, String message);

    void onAppContentFinish();
}
