/*
 * Integer codes for download states: wait, pause, downloading, finish and fail run 0 to 4, with -1
 * as default.
 */
package hk.ec.net.okhttp.download_mgr;

public class DownloadStatus {

    public static final int STATUS_WAIT = 0;
    public static final int STATUS_PAUSE = 1;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_FINISH = 3;
    public static final int STATUS_FAIL = 4;
    public static final int STATUS_DEFAULT = -1;
}
