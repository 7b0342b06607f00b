package hk.ec.net.okhttp.download_mgr;

import java.io.File;

/**
 * onFinish, onProgress and onFailure receive the file path. onStart and onPause receive the
 * download url. finished and total are byte counts.
 */
public interface DownloadTaskListener {

    /**
     * 完成下载
     * @param filePath
     * @param file
     */
    void onFinish(String filePath, File file);

    /**
     * 进度回调
     * @param filePath
     * @param finished
     * @param total
     */
    void onProgress(String filePath, long finished, long total);

    /**
     * 开始下载
     * @param fileurl
     * @param finished
     * @param total
     */
    void onStart(String fileurl, long finished, long total);

    /**
     * 停止下载
     * @param fileurl
     * @param finished
     * @param total
     */
    void onPause(String fileurl, long finished, long total);

    /**
     * 错误回调
     * @param filePath
     * @param message
     */
    void onFailure(String filePath, String message);
}
