/*
 * Sends two asynchronous POST requests for message settings. One writes the pin and do-not-disturb
 * flags for a target jid; the other asks for the current user's settings. Both build the request
 * from the shared MyOkHttp instance and identify the user by USerUtils.getUserNameDomain(). Both
 * hand enqueue a callback that only writes a successful reply body to the log and ignores failure
 * and progress, so neither method gives its caller any result.
 */
package hk.ec.act.msgmanager;

import hk.ec.common.chatport.USerUtils;
import hk.ec.net.okhttp.MyOkHttp;
import hk.ec.net.okhttp.builder.PostBuilder;
import hk.ec.net.okhttp.response.IResponseHandler;
import hk.ec.sz.netinfo.help.Nlog;

import java.io.IOException;

import okhttp3.Response;

public class MsgManager {


    /**
     * 获取消息设置
     */
    private static final String GETMSGSET="/getByUserJid";
    /**
     * 设置消息设置
     */
    private static final String SETMESSAGESET="/setMessageSet";

    /**
     * type and desJib go out unchanged as the type and setJid fields. isTop and isDisturb are sent
     * as plain strings, so the caller chooses how they are encoded.
     */
    public static void setMsgHttp(String type,String desJib,String isTop,String isDisturb) {
        PostBuilder post = MyOkHttp.getInstance().post();
        post.url(SETMESSAGESET);
        post.addParam( "type",type);
        post.addParam( "userJid",USerUtils.getUserNameDomain());
        post.addParam( "setJid",desJib);
        post.addParam( "isTop",isTop);//是否置顶
        post.addParam( "isDisturb",isDisturb);//是否免打扰
        //背景图片列表(该字段保留)
        post.addParam( "bgImg","");
        // isRemind is sent empty, the same as bgImg.
        post.addParam( "isRemind","");
        post.enqueue(new IResponseHandler() {
            @Override
            public void onSuccess(Response response) {

                try {
                    // body().string() reads the whole reply and can throw IOException. The catch
                    // prints it, so the error never escapes the callback.
                    String string = response.body().string();
                    Nlog.show("MsgManager:"+string);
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
     * Only userJid is sent. The reply is logged and is not stored or returned.
     */
    public static void getMsgSet() {
        PostBuilder post = MyOkHttp.getInstance().post();
        post.url(GETMSGSET);
        post.addParam( "userJid",USerUtils.getUserNameDomain());
        post.enqueue(new IResponseHandler() {
            @Override
            public void onSuccess(Response response) {
                try {
                    String string = response.body().string();
                    Nlog.show("MsgManager:"+string);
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
