/*
 * Handles the login reply. On success it parses the user details from the data field and writes
 * the login id, login status and profile fields under the "userinfo" preferences. It then sets the
 * user's organization and opens Style3Activity from the current activity. An unsuccessful reply
 * shows the server's message, and a failed request shows a login-failed toast. The name given to
 * the constructor becomes the stored login id.
 */
package hk.jalvovia.usermanager;

import com.alibaba.fastjson.JSONObject;

import hk.ec.bean.HttpUserDetails;
import hk.ec.common.chatport.USerUtils;
import hk.ec.media.emoij.utils.T;
import hk.ec.net.okhttp.response.IResponseHandler;
import hk.ec.sz.netinfo.Qapp;
import hk.ec.sz.netinfo.act.Style3Activity;
import hk.ec.sz.netinfo.bean.HttpBean;
import hk.ec.sz.netinfo.chathttp.MulChatManagerConstants;
import hk.ec.sz.netinfo.help.ActJump;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.ec.sz.netinfo.utils.SharedPreferencesUtil;

import java.io.IOException;

import okhttp3.Response;

public class IloginItf implements IResponseHandler {

    String name;
    String password;

    public IloginItf(String name, String password) {
        this.name = name;
        this.password = password;
    }

    @Override
    public void onSuccess(Response response) {
        try {
            String json = response.body().string();
            // the response carries the session token, so it is not logged
            Nlog.show("onSuccess");
            HttpBean httpBean = JSONObject.parseObject(json, HttpBean.class);
            if (httpBean.isSuccess()) {
                // The data field is turned back into JSON text and parsed again as
                // HttpUserDetails; every profile value stored below comes from this object.
                HttpUserDetails httpUserDetails = JSONObject.parseObject(httpBean.getData().toString(), HttpUserDetails.class);
                SharedPreferencesUtil.setStringSharedPreferences(Qapp.application, "userinfo", "loginid", name);
                SharedPreferencesUtil.setBooleanSharedPreferences(Qapp.application, "userinfo", "loginstatus", true);
                // The password is not kept on the device; an empty value also clears one kept before.
                SharedPreferencesUtil.setStringSharedPreferences(Qapp.application, "userinfo", "loginpass", "");
                SharedPreferencesUtil.setStringSharedPreferences(Qapp.application, "userinfo", "name", httpUserDetails.getEcCode());
                SharedPreferencesUtil.setStringSharedPreferences(Qapp.application, "userinfo", "username", httpUserDetails.getUserName());
                SharedPreferencesUtil.setStringSharedPreferences(Qapp.application, "userinfo", "phone", httpUserDetails.getMobile());
                SharedPreferencesUtil.setStringSharedPreferences(Qapp.application, "userinfo", "sipno", httpUserDetails.getSipNo());
                SharedPreferencesUtil.setStringSharedPreferences(Qapp.application, "userinfo", "token", httpUserDetails.getToken());
                SharedPreferencesUtil.setStringSharedPreferences(Qapp.application, "userinfo", "mucvideono", httpUserDetails.getMucNo());
                SharedPreferencesUtil.setStringSharedPreferences(Qapp.application, "userinfo", "mucvideopass", httpUserDetails.getMucPass());
                // The stored icon value is built by prefixing the server's icon path with the
                // download base address.
                SharedPreferencesUtil.setStringSharedPreferences(Qapp.application, "userinfo", "usericon", MulChatManagerConstants.downFile + httpUserDetails.getUserIcon());
                USerUtils.setOrg(httpUserDetails.getOrgVo());
                // Navigation comes after every preference write, so all session values are stored
                // before the next activity opens.
                ActJump.nextAct(BaseStack.newIntance().currentActivity(), Style3Activity.class);
            } else {
                T.show(httpBean.getMsg());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFailure(int statusCode, String error_msg) {
        T.show("登录失败");
    }

    @Override
    public void onProgress(long currentBytes, long totalBytes) {

    }
}
