/*
 * Process-wide, synchronized store that maps each of three content files, named by the enum along
 * with its file name, to its latest text. setManifestFile replaces any earlier value, and
 * getManifestFile never returns null.
 */
package com.rentatro.kms.component.appmanager.appcontent;

import java.util.HashMap;
import java.util.Map;

/**
 * The latest text of each content file the project manifest lists.
 */
public class AppContentStruct {
    public enum ManifestFileName {
        REMOTE_CONFIG_FILE_NAME("remote_config.json"),
        ANNOUNCEMENTS_FILE_NAME("announcements.json"),
        MAINTENANCE_FILE_NAME("maintenance.json");

        private final String fileName;

        ManifestFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getFileName() {
            return fileName;
        }
    }

    private static AppContentStruct instance;
    private final Map<ManifestFileName, String> files = new HashMap<>();

    /**
     * Synchronized so that two threads asking at the same first moment still share one instance.
     */
    public static synchronized AppContentStruct getInstance() {
        if (instance == null) {
            instance = new AppContentStruct();
        }
        return instance;
    }

    public synchronized void setManifestFile(ManifestFileName fileName, String content) {
        files.put(fileName, content);
    }

    /**
     * "" until the file has been stored.
     */
    public synchronized String getManifestFile(ManifestFileName fileName) {
        String content = files.get(fileName);
        // A stored null also reads as "".
        return content == null ? "" : content;
    }
}
