/*
 * Collects url, target path and optional tag through chained setters; enqueue then issues a GET on
 * MyOkHttp's shared client and streams the body to disk on the OkHttp thread. Every handler call
 * is posted through MyOkHttp.runOnMain, so the callbacks reach the main thread in order while the
 * copy keeps running.
 */
package hk.ec.net.okhttp.builder;

import hk.ec.net.okhttp.MyOkHttp;
import hk.ec.net.okhttp.response.DownloadResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads url into the file at filePath (replacing its content). The handler hears on the main
 * thread: onStart(total bytes, -1 if unknown), onProgress for each piece written, then onFinish
 * with the file; or onFailure, or onCancel when MyOkHttp.cancel(tag) stopped it.
 */
public class DownloadBuilder {
    private final MyOkHttp myOkHttp;
    private String url;
    private String filePath;
    /**
     * Attached to the request so MyOkHttp.cancel can find the call; left null, the call has no
     * tag.
     */
    private Object tag;

    public DownloadBuilder(MyOkHttp myOkHttp) {
        this.myOkHttp = myOkHttp;
    }

    public DownloadBuilder url(String url) {
        this.url = url;
        return this;
    }

    public DownloadBuilder filePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public DownloadBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public void enqueue(final DownloadResponseHandler handler) {
        // filePath must be set first, because new File(null) throws NullPointerException; the same
        // File object is later handed to onFinish.
        final File file = new File(filePath);
        Request request = new Request.Builder().url(url).tag(tag).build();
        myOkHttp.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call also lands here, and so does a cancel that breaks the copy
                // below; isCanceled tells onCancel apart from a real error.
                if (call.isCanceled()) {
                    myOkHttp.runOnMain(handler::onCancel);
                } else {
                    myOkHttp.runOnMain(() -> handler.onFailure(e.toString()));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    // Closing the unread body frees the connection before the error is reported.
                    response.close();
                    myOkHttp.runOnMain(() -> handler.onFailure("HTTP " + response.code() + " " + response.message()));
                    return;
                }
                // try-with-resources closes the file, the stream and the body whichever way the
                // copy ends.
                try (ResponseBody body = response.body();
                     InputStream in = body.byteStream();
                     OutputStream out = new FileOutputStream(file)) {
                    // contentLength is -1 when the server gives no length, and that -1 is passed
                    // on as the total to onStart and every onProgress.
                    final long total = body.contentLength();
                    myOkHttp.runOnMain(() -> handler.onStart(total));
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    // Reads may return less than the buffer: a 20000-byte body read as 8192, 8192
                    // and 3616 bytes reports progress 8192, 16384, then 20000.
                    for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                        out.write(buffer, 0, n);
                        done += n;
                        // done keeps changing, so the lambda needs its own final copy of the
                        // count.
                        final long progress = done;
                        myOkHttp.runOnMain(() -> handler.onProgress(progress, total));
                    }
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                // Runs only after the try block has closed the file, so onFinish sees it complete.
                myOkHttp.runOnMain(() -> handler.onFinish(file));
            }
        });
    }
}
