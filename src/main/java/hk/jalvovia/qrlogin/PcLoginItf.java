/*
 * Handles the server reply to a PC login confirmation: a successful HttpBean closes the current
 * screen with a success toast, while an unsuccessful bean, any exception while reading or parsing,
 * or an HTTP failure all show the same login error toast.
 */
package hk.jalvovia.qrlogin;

import com.alibaba.fastjson.JSON;

import hk.ec.media.emoij.utils.T;
import hk.ec.net.okhttp.response.IResponseHandler;
import hk.ec.sz.netinfo.bean.HttpBean;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.utils.BaseStack;

import okhttp3.Response;

public class PcLoginItf implements IResponseHandler {
    @Override
    public void onSuccess(Response response) {

        try {

            String reuslt = response.body().string();
            Nlog.show("PcLogin:" + reuslt);

            HttpBean httpBean = JSON.parseObject(reuslt, HttpBean.class);

            if (!httpBean.isSuccess()) {
                T.show("登录错误");
                return;
            }

            BaseStack.newIntance().popActivity();
            T.show("登录成功");

        } catch (Exception e) {
            e.printStackTrace();
            T.show("登录错误");
        }

    }

    @Override
    public void onFailure(int statusCode, String error_msg) {
        T.show("登录错误");
    }

    @Override
    public void onProgress(long currentBytes, long totalBytes) {

    }
}
