/*
 * Groups the app's enums, each pairing a constant with an integer code fixed by its constructor.
 */
package com.exam.myvids.general;

@SuppressWarnings("WeakerAccess")
public final class Constants {

    /**
     * Codes follow declaration order, so in every enum here each code equals the ordinal.
     */
    public enum NavItem {
        BROWSER_MODE(0),
        TIMELINE(1),
        NEWSFEED(2),
        UPLOADED(3),
        TAGGED(4),
        GROUP(5),
        PAGE(6),
        FUNNY(7),
        LOGOUT(8),
        ;

        public int code;

        NavItem(int code) {
            this.code = code;
        }
    }

    /**
     * Stored as integers; MyApplication's upgrade uses DOWNLOAD's code as the default of the
     * col_source column.
     */
    public enum VideoSource {
        DOWNLOAD(0),
        LOCAL(1);

        public int code;

        VideoSource(int code) {
            this.code = code;
        }
    }

    public enum VersionTag {
        OLD(0),
        NEW(1);

        public int code;

        VersionTag(int code) {
            this.code = code;
        }
    }

    public enum DownloadStatus {
        DONE(0), ERROR(1), DOWNLOADING(2), WAITING(3), PAUSED(4), CANCELLED(5);

        public int code;

        DownloadStatus(int code) {
            this.code = code;
        }
    }

}
