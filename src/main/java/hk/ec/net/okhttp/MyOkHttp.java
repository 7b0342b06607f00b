package hk.ec.net.okhttp;

import android.os.Handler;
import android.os.Looper;

import hk.ec.net.XnetContants;
import hk.ec.net.okhttp.builder.DownloadBuilder;
import hk.ec.net.okhttp.builder.GetBuilder;
import hk.ec.net.okhttp.builder.PostBuilder;
import hk.ec.net.okhttp.response.IResponseHandler;
import hk.ec.sz.netinfo.chathttp.MulChatManagerConstants;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's HTTP client. Handlers hear the result on the main thread.
 * <p>
 * Where the servers are: the code names fixed addresses for them (MulChatManagerConstants,
 * XnetContants). One setting gives the real place, ec.host and ec.http.port, taken from the
 * system properties of those names or else from ec-server.properties on the class path
 * (127.0.0.1 and 80 when neither has them). When this class loads (Qapp.onCreate, before any
 * request or XMPP login), it points OPENFIRE_IP, downFile and the host of SIPSERVER there, and
 * every request to the host of IP, SERVERFILE or downFile goes to ec.host:ec.http.port with its
 * path unchanged.
 */
public class MyOkHttp {
    private static final String HOST;
    private static final int PORT;
    private static final List<String> FIXED_HOSTS;
    private static MyOkHttp myOkHttp;

    static {
        Properties properties = new Properties();
        try (InputStream in = MyOkHttp.class.getClassLoader().getResourceAsStream("ec-server.properties")) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        HOST = System.getProperty("ec.host", properties.getProperty("ec.host", "127.0.0.1"));
        PORT = Integer.parseInt(System.getProperty("ec.http.port", properties.getProperty("ec.http.port", "80")));
        FIXED_HOSTS = Arrays.asList(HttpUrl.get(MulChatManagerConstants.IP).host(),
                HttpUrl.get(MulChatManagerConstants.SERVERFILE).host(), HttpUrl.get(MulChatManagerConstants.downFile).host());
        MulChatManagerConstants.OPENFIRE_IP = HOST;
        MulChatManagerConstants.downFile = "http://" + HOST + ":" + PORT + "/";
        XnetContants.SIPSERVER = HOST + XnetContants.SIPSERVER.substring(XnetContants.SIPSERVER.indexOf(':'));
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OkHttpClient okHttpClient;

    private MyOkHttp() {
        setOkHttpClient(new OkHttpClient());
    }

    public static synchronized MyOkHttp getInstance() {
        if (myOkHttp == null) {
            myOkHttp = new MyOkHttp();
        }
        return myOkHttp;
    }

    private static Response toServer(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        if (FIXED_HOSTS.contains(request.url().host())) {
            HttpUrl url = request.url().newBuilder().scheme("http").host(HOST).port(PORT).build();
            request = request.newBuilder().url(url).build();
        }
        return chain.proceed(request);
    }

    /**
     * Uses the client's settings, adding the rewrite of the fixed server addresses.
     */
    public void setOkHttpClient(OkHttpClient client) {
        okHttpClient = client.newBuilder().addInterceptor(MyOkHttp::toServer).build();
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public PostBuilder post() {
        return new PostBuilder(this);
    }

    public GetBuilder getBuilder() {
        return new GetBuilder(this);
    }

    public DownloadBuilder download() {
        return new DownloadBuilder(this);
    }

    /**
     * Cancels the waiting and running calls whose request carries this tag.
     */
    public void cancel(Object tag) {
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public void runOnMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * A 2xx reply goes to onSuccess with its body already read into memory (off the main thread),
     * so the handler may read response.body() once. Other replies go to onFailure(code, message),
     * and failures with no reply to onFailure(0, error).
     */
    public void enqueue(Request request, final IResponseHandler handler) {
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnMain(() -> handler.onFailure(0, e.toString()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    runOnMain(() -> handler.onFailure(response.code(), response.message()));
                    return;
                }
                try {
                    ResponseBody body = response.body();
                    Response read = response.newBuilder().body(ResponseBody.create(body.contentType(), body.bytes())).build();
                    runOnMain(() -> handler.onSuccess(read));
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }
}
