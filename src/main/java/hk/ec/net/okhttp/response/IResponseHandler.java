/*
 * Callbacks for an OkHttp request: raw success Response, failure code and message, byte progress.
 */
package hk.ec.net.okhttp.response;

import okhttp3.Response;

public interface IResponseHandler {

    void onSuccess(Response response);

    void onFailure(int statusCode, String error_msg);

    void onProgress(long currentBytes, long totalBytes);
}
