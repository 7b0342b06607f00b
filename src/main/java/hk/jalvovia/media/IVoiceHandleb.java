/*
 * Handles the reply to a voice conference creation request: it parses the body into an HttpBean
 * and, when the server reports failure, shows the server's message and pops the current activity
 * off BaseStack.
 */
package hk.jalvovia.media;

import com.alibaba.fastjson.JSONObject;

import hk.ec.media.emoij.utils.T;
import hk.ec.net.okhttp.response.IResponseHandler;
import hk.ec.sz.netinfo.bean.HttpBean;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.utils.BaseStack;

import java.io.IOException;

import okhttp3.Response;

public class IVoiceHandleb implements IResponseHandler {
    @Override
    public void onSuccess(Response response) {
        try {
            // OkHttp lets a body be read only once, and an IOException here skips parsing, so the
            // screen stays open.
            String reuslt = response.body().string();
            Nlog.show("发起语音:" + reuslt);
            HttpBean httpBean = JSONObject.parseObject(reuslt, HttpBean.class);
            if (!httpBean.isSuccess()) {
                T.show(httpBean.getMsg());
                BaseStack.newIntance().popActivity();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onFailure(int statusCode, String error_msg) {

    }

    @Override
    public void onProgress(long currentBytes, long totalBytes) {

    }
}
