package hk.ec.net;

import hk.ec.net.okhttp.MyOkHttp;
import hk.ec.net.okhttp.response.DownloadResponseHandler;

import java.io.File;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * File transfers with the file server.
 */
public class FileXClientHttp {

    /**
     * Posts the file as multipart form part "file" (with its name). callback runs on an OkHttp
     * thread and reads the reply itself (an RxMessage).
     */
    public static void upFile(File file, String url, Callback callback) {
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        Request request = new Request.Builder().url(url).post(body).build();
        MyOkHttp.getInstance().getOkHttpClient().newCall(request).enqueue(callback);
    }

    /**
     * Downloads url to path, with progress, like MyOkHttp's download.
     */
    public static void downVideio(String url, String path, DownloadResponseHandler handler) {
        MyOkHttp.getInstance().download().url(url).filePath(path).enqueue(handler);
    }
}
