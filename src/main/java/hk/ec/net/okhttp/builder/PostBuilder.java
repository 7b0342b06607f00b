/*
 * Accumulates form fields, then enqueue encodes them into a FormBody and hands the POST to
 * MyOkHttp.enqueue, which delivers the result to the handler.
 */
package hk.ec.net.okhttp.builder;

import hk.ec.net.okhttp.MyOkHttp;
import hk.ec.net.okhttp.response.IResponseHandler;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * A form-encoded POST: set the url, add the params, then enqueue.
 */
public class PostBuilder {
    private final MyOkHttp myOkHttp;
    /**
     * A LinkedHashMap keeps fields in the order added; adding a key again replaces its value but
     * keeps its first position.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private String url;

    public PostBuilder(MyOkHttp myOkHttp) {
        this.myOkHttp = myOkHttp;
    }

    public PostBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostBuilder addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public void enqueue(IResponseHandler handler) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.add(param.getKey(), param.getValue());
        }
        myOkHttp.enqueue(new Request.Builder().url(url).post(body.build()).build(), handler);
    }
}
