/*
 * Handles the server's verdict on a scanned uuid: on success it opens PcLogin with the uuid and
 * removes the scanner screen, otherwise it shows an unrecognized toast.
 */
package hk.jalvovia.qrlogin;

import com.alibaba.fastjson.JSON;

import hk.ec.act.CaptureActivity;
import hk.ec.act.pclogin.PcLogin;
import hk.ec.media.emoij.utils.T;
import hk.ec.net.okhttp.response.IResponseHandler;
import hk.ec.sz.netinfo.bean.HttpBean;
import hk.ec.sz.netinfo.help.ActJump;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.utils.BaseStack;

import okhttp3.Response;

public class QrUUIDItf implements IResponseHandler {

    /**
     * The scanned uuid, kept from construction so it can be passed to PcLogin.
     */
    String uuid;

    public QrUUIDItf(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public void onSuccess(Response response) {

        try {

            String reuslt = response.body().string();
            Nlog.show("PcLogin:verifyUUID:" + reuslt);

            HttpBean httpBean = JSON.parseObject(reuslt, HttpBean.class);


            // An unsuccessful bean and any exception take the same path: toast, then pop the
            // current screen.
            if (!httpBean.isSuccess()) {
                T.show("无法识别");
                BaseStack.newIntance().popActivity();
                return;
            }

            ActJump.nextAct(BaseStack.newIntance().currentActivity(), PcLogin.class, uuid);
            BaseStack.newIntance().removeActivity(CaptureActivity.class);

        } catch (Exception e) {
            Nlog.show("PcLogin:verifyUUID:" + e);
            T.show("无法识别");
            BaseStack.newIntance().popActivity();
        }
    }

    @Override
    public void onFailure(int statusCode, String error_msg) {
        T.show("无法识别");
        BaseStack.newIntance().removeActivity(CaptureActivity.class);
    }

    @Override
    public void onProgress(long currentBytes, long totalBytes) {

    }
}
