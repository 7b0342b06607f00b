package hk.ec.net.okhttp.builder;

import hk.ec.net.okhttp.MyOkHttp;
import hk.ec.net.okhttp.response.IResponseHandler;

import okhttp3.Request;

/**
 * A GET of the url as given; parameters go in its query string.
 */
public class GetBuilder {
    private final MyOkHttp myOkHttp;
    private String url;

    public GetBuilder(MyOkHttp myOkHttp) {
        this.myOkHttp = myOkHttp;
    }

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    public void enqueue(IResponseHandler handler) {
        myOkHttp.enqueue(new Request.Builder().url(url).get().build(), handler);
    }
}
