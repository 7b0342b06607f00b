package hk.ec.net.okhttp.response;

import java.io.File;

/**
 * 文件下载回调
 */

public abstract class DownloadResponseHandler {

    /**
     * 完成
     * @param file
     */
    public abstract void onFinish(File file);

    /**
     * 进度
     * @param progress
     * @param total
     */
    public abstract void onProgress(long progress, long total);

    /**
     * 取消
     */
    public void onCancel() {

    }

    /**
     * 开始
     */
    public void onStart(long total) {
    }

    /**
     * 失败
     * @param error_msg
     */
    public abstract void onFailure(String error_msg);

}
