/*
 * Handles the reply to a head-image change. Only when the server reports success is the path given
 * at construction written as the user's icon and the current screen's head image refreshed.
 * Otherwise the server's message or a failure toast is shown.
 */
package hk.jalvovia.usermanager;

import com.alibaba.fastjson.JSON;

import hk.ec.common.chatport.USerUtils;
import hk.ec.media.emoij.utils.T;
import hk.ec.net.okhttp.response.IResponseHandler;
import hk.ec.sz.netinfo.bean.HttpBean;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.utils.BaseStack;

import okhttp3.Response;

public class IHeadHandle implements IResponseHandler {
    String netUrl;

    public IHeadHandle(String netUrl) {
        this.netUrl = netUrl;
    }

    public String getNetUrl() {
        return netUrl;
    }

    public void setNetUrl(String netUrl) {
        this.netUrl = netUrl;
    }

    @Override
    public void onSuccess(Response response) {
        try {
            String sendResult = response.body().string();
            HttpBean httpBean = JSON.parseObject(sendResult, HttpBean.class);
            Nlog.show("修改图像:=--------" + httpBean.toString() + "--:" + netUrl);
            // An unsuccessful reply returns before the stored icon is touched, so the old image
            // stays in place.
            if (!httpBean.isSuccess()) {
                T.show(httpBean.getMsg());
                return;
            }
            USerUtils.setUserIcon(netUrl);
            BaseStack.newIntance().setHeadImg();

        } catch (Exception ex) {
            Nlog.show("修改图像失败:" + ex + "--:" + netUrl);
            T.show("修改图像失败");
        }
    }

    @Override
    public void onFailure(int statusCode, String error_msg) {
        T.show("修改图像失败");
    }

    @Override
    public void onProgress(long currentBytes, long totalBytes) {

    }
}
