package hk.jalvovia.media;

import com.alibaba.fastjson.JSONObject;

import hk.ec.media.emoij.utils.T;
import hk.ec.net.okhttp.response.IResponseHandler;
import hk.ec.sz.netinfo.bean.HttpBean;
import hk.ec.sz.netinfo.help.Nlog;

import java.io.IOException;

import okhttp3.Response;

/**
 * Handles the reply to VoiceImp.addUserConference. The caller has already left the picker, so a
 * reply the server marks unsuccessful only shows its message.
 */
public class IVoiceHandlea implements IResponseHandler {
    @Override
    public void onSuccess(Response response) {
        try {
            String reuslt = response.body().string();
            Nlog.show("添加语音成员:" + reuslt);
            HttpBean httpBean = JSONObject.parseObject(reuslt, HttpBean.class);
            if (!httpBean.isSuccess()) {
                T.show(httpBean.getMsg());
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
