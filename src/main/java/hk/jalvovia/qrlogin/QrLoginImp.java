/*
 * Sends the QR-scan PC login requests as MyOkHttp POST forms and reacts to the replies. Each
 * method posts to its own MulChatManagerConstants URL; most send the user's JID from USerUtils,
 * and login and uuid add the stored token. Replies are parsed as HttpBean: verify and confirm go
 * to QrUUIDItf and PcLoginItf, the rest are handled inline, and status, logout and password change
 * report the PC session through ChatMsgRoomSend.pcOut. The inline failure callbacks do nothing.
 */
package hk.jalvovia.qrlogin;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import hk.ec.act.pclogin.PcLogin;
import hk.ec.common.chatport.ChatMsgRoomSend;
import hk.ec.common.chatport.USerUtils;
import hk.ec.media.emoij.utils.T;
import hk.ec.net.okhttp.MyOkHttp;
import hk.ec.net.okhttp.builder.PostBuilder;
import hk.ec.net.okhttp.response.IResponseHandler;
import hk.ec.sz.netinfo.bean.HttpBean;
import hk.ec.sz.netinfo.chathttp.MulChatManagerConstants;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.utils.BaseStack;
import hk.ec.sz.netinfo.utils.SharedPreferencesUtil;

import java.io.IOException;

import okhttp3.Response;

public class QrLoginImp implements QrLogin {

    /**
     * Confirms a PC login for a scanned uuid; the reply goes to PcLoginItf.
     */
    public void login(String uuid) {

        PostBuilder postBuilder = MyOkHttp.getInstance().post();

        postBuilder.url(MulChatManagerConstants.pcconfirm);

        postBuilder.addParam("uuid", uuid);
        String token;
        // The token comes from the "userinfo" preferences of the current activity; when it is null
        // or empty the fixed value "888888" is sent instead.
        if (TextUtils.isEmpty(SharedPreferencesUtil.getStringSharedPreferences(BaseStack.newIntance().currentActivity(), "userinfo", "token"))) {
            token = "888888";
        } else {
            token = SharedPreferencesUtil.getStringSharedPreferences(BaseStack.newIntance().currentActivity(), "userinfo", "token");
        }
        postBuilder.addParam("token", token);

        postBuilder.enqueue(new PcLoginItf());

    }

    /**
     * Asks the server to verify a scanned uuid for this user; QrUUIDItf keeps the uuid so it can
     * pass it on to the PC login screen.
     */
    public void uuid(String uuid) {

        PostBuilder postBuilder = MyOkHttp.getInstance().post();

        postBuilder.url(MulChatManagerConstants.verifyUUID);

        postBuilder.addParam("userJid", USerUtils.getUserNameDomain());
        postBuilder.addParam("uuid", uuid);
        String token;
        if (TextUtils.isEmpty(SharedPreferencesUtil.getStringSharedPreferences(BaseStack.newIntance().currentActivity(), "userinfo", "token"))) {
            token = "888888";
        } else {
            token = SharedPreferencesUtil.getStringSharedPreferences(BaseStack.newIntance().currentActivity(), "userinfo", "token");
        }
        postBuilder.addParam("token", token);

        postBuilder.enqueue(new QrUUIDItf(uuid));

    }

    /**
     * Cancels a pending PC login; unlike login and uuid, the caller supplies the token.
     */
    public void pcCancel(String uuid, String token) {

        PostBuilder postBuilder = MyOkHttp.getInstance().post();

        postBuilder.url(MulChatManagerConstants.pcCancel);

        postBuilder.addParam("userJid", USerUtils.getUserNameDomain());
        postBuilder.addParam("uuid", uuid);
        postBuilder.addParam("token", token);

        postBuilder.enqueue(new IResponseHandler() {
            @Override
            public void onSuccess(Response response) {

                try {

                    String reuslt = response.body().string();
                    Nlog.show("pcCancel:" + reuslt);
                    HttpBean httpBean = JSON.parseObject(reuslt, HttpBean.class);

                    // Only a successful reply closes the PcLogin screen; an unsuccessful reply or
                    // a failed request leaves it open without a message.
                    if (httpBean.isSuccess()) {
                        BaseStack.newIntance().removeActivity(PcLogin.class);                    }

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
        });

    }

    /**
     * Queries the login status for this user and sets the PC session state from the reply's data.
     */
    public void getLoginStatus() {
        PostBuilder postBuilder = MyOkHttp.getInstance().post();

        postBuilder.url(MulChatManagerConstants.getLoginStatus);

        postBuilder.addParam("userJid", USerUtils.getUserNameDomain());

        Nlog.show("postBuilder:" + MulChatManagerConstants.getLoginStatus+"xxx"+USerUtils.getUserNameDomain());

        postBuilder.enqueue(new IResponseHandler() {
            @Override
            public void onSuccess(Response response) {
                try {
                    String reuslt = response.body().string();

                    Nlog.show("getLoginStatus:" + reuslt);

                    HttpBean httpBean = JSON.parseObject(reuslt, HttpBean.class);

                    if (httpBean.isSuccess()) {

                        // A missing or empty data field leaves the PC state unchanged.
                        if(httpBean.getData()==null){
                            return;
                        }

                        if(TextUtils.isEmpty(httpBean.getData().toString())){
                            return;
                        }

                        // Data whose string form contains "PC" calls pcOut(false); anything else
                        // calls pcOut(true). The test is a plain substring match.
                        if (httpBean.getData().toString().contains("PC")) {
                            ChatMsgRoomSend.pcOut(false);
                        } else {
                            ChatMsgRoomSend.pcOut(true);
                        }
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
        });

    }

    /**
     * Logs the PC client out for this user, sending clientType "PC".
     */
    public void pcLoginOut() {

        PostBuilder postBuilder = MyOkHttp.getInstance().post();

        postBuilder.url(MulChatManagerConstants.pcLoginOut);

        postBuilder.addParam("userJid", USerUtils.getUserNameDomain());
        postBuilder.addParam("clientType", "PC");

        postBuilder.enqueue(new IResponseHandler() {
            @Override
            public void onSuccess(Response response) {
                try {
                    String reuslt = response.body().string();

                    HttpBean httpBean = JSON.parseObject(reuslt, HttpBean.class);

                    Nlog.show("pcLoginOut:" + reuslt);
                    // pcOut(true) follows only a successful reply, but the current screen is
                    // popped after any parsed reply, successful or not.
                    if (httpBean.isSuccess()) {
                        ChatMsgRoomSend.pcOut(true);
                    }
                    BaseStack.newIntance().popActivity();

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
        });
    }

    /**
     * Changes the password for mobile; on success it shows a toast, calls pcOut(true) and closes
     * the current screen, otherwise it shows the server's message.
     */
    public void updPass(String mobile, String oldPass, String newPass) {

        PostBuilder postBuilder = MyOkHttp.getInstance().post();

        postBuilder.url(MulChatManagerConstants.updPass);

        postBuilder.addParam("mobile", mobile);
        postBuilder.addParam("oldPass", oldPass);
        postBuilder.addParam("newPass", newPass);

        postBuilder.enqueue(new IResponseHandler() {
            @Override
            public void onSuccess(Response response) {

                try {
                    String reuslt = response.body().string();
                    HttpBean httpBean = JSON.parseObject(reuslt, HttpBean.class);

                    Nlog.show("pcUpdPass:" + reuslt);
                    if (httpBean.isSuccess()) {
                        T.show("修改密码成功");
                        ChatMsgRoomSend.pcOut(true);
                        BaseStack.newIntance().popActivity();
                    } else {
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
        });

    }


}
