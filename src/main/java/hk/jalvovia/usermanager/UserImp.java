/*
 * Sends the user-management HTTP requests through the shared MyOkHttp client and hands each reply
 * to a response handler. getAllUser uses IGetAllUserInfo, login uses IloginItf, setHeadImage uses
 * IHeadHandle, and getUSerMessage uses the handler the caller passes. Requests are enqueued, so
 * each method returns before its reply arrives.
 */
package hk.jalvovia.usermanager;

import hk.ec.common.chatport.USerUtils;
import hk.ec.net.okhttp.MyOkHttp;
import hk.ec.net.okhttp.builder.GetBuilder;
import hk.ec.net.okhttp.builder.PostBuilder;
import hk.ec.net.okhttp.response.IResponseHandler;
import hk.ec.sz.netinfo.chathttp.MulChatManagerConstants;
import hk.ec.utils.OSUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UserImp implements UserItf {


    @Override
    public void addUser() {

    }

    @Override
    public void getAllUser(int page) {
        PostBuilder postBuilder = MyOkHttp.getInstance().post();
        postBuilder.url(MulChatManagerConstants.getAllUser);
        // The page goes out as a form string, and the same number goes to the handler, which
        // compares it with totalPageNo to decide whether more pages remain.
        postBuilder.addParam("page", page + "");
        postBuilder.enqueue(new IGetAllUserInfo(page));
    }

    @Override
    public void getOtherLoginStatus() {

    }

    @Override
    public void login(String name, String password, String clientId) {
        PostBuilder postBuilder = MyOkHttp.getInstance().post();
        postBuilder.url(MulChatManagerConstants.LOGIN);
        postBuilder.addParam("loginId", name);
        postBuilder.addParam("userPass", password);
        postBuilder.addParam("clientType", "ANDROID");
        postBuilder.addParam("clientId", clientId);
        postBuilder.addParam("phoneType", OSUtils.getDeviceBrand());
        postBuilder.enqueue(new IloginItf(name, password));
    }

    @Override
    public void loginOut() {

    }

    @Override
    public void refreshClientId() {

    }

    @Override
    public void setHeadImage(String path) {
        GetBuilder postBuilder = MyOkHttp.getInstance().getBuilder();
        // Both query values are URL-encoded so that spaces or "&" in the path cannot break the
        // query; e.g. "a b&c" becomes "a+b%26c". The handler still receives the raw path to store.
        String url = MulChatManagerConstants.setHeadImage + "?userJid=" + encodeParam(USerUtils.getUserNameDomain()) + "&path=" + encodeParam(path);
        postBuilder.url(url);
        postBuilder.enqueue(new IHeadHandle(path));
    }

    private static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }


    @Override
    public void setRemark() {

    }

    /**
     * 通过用户id
     */
    @Override
    public void getUSerMessage(String userJid, IResponseHandler iResponseHandler) {
        PostBuilder postBuilder = MyOkHttp.getInstance().post();
        postBuilder.url(MulChatManagerConstants.getUserByJid);
        postBuilder.addParam("userJid", userJid);
        postBuilder.enqueue(iResponseHandler);
    }
}
