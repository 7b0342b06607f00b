/*
 * Handles the HTTP reply that creates a room video conference. On a successful reply it reads the
 * conference id and access code, and sends an MSG_3001 invitation carrying the room's users to the
 * room. It then marks the room user as the originating side with the access code as its video
 * room, pops the current screen and opens the room video call through CallUtils. An unsuccessful
 * reply shows the server message and pops; a transport failure is only logged.
 */
package hk.ec.media.video;

import com.alibaba.fastjson.JSON;

import hk.ec.act.bean.RUser;
import hk.ec.act.bean.VideoBean;
import hk.ec.common.chatport.USerUtils;
import hk.ec.media.emoij.utils.T;
import hk.ec.net.okhttp.response.IResponseHandler;
import hk.ec.sz.netinfo.bean.HttpBean;
import hk.ec.sz.netinfo.help.Nlog;
import hk.ec.sz.netinfo.utils.BaseStack;

import java.io.IOException;

import okhttp3.Response;

public class CreteVideoCall implements IResponseHandler {
    RUser rUser;
    public CreteVideoCall(RUser rUser) {
        this.rUser = rUser;
    }
    @Override
    public void onSuccess(Response response) {
        String body=null;
        try {
            body = response.body().string();
            HttpBean httpBean= JSON.parseObject(body,HttpBean.class);
            Nlog.show("httpBean:"+httpBean.toString());
            if(!httpBean.isSuccess()){
                T.show(httpBean.getMsg());
                BaseStack.newIntance().popActivity();
                return;
            }
            Nlog.show("httpBean:"+httpBean.toString());
            VideoBean videoBean=JSON.parseObject(httpBean.getData().toString(),VideoBean.class);
            VideoMsgBean bean=new VideoMsgBean();
            // The session user comes from USerUtils.getUserName(), while the operator and
            // initiator use the name with its domain.
            bean.setSessionUsers(USerUtils.getUserName());
            bean.setOpJid(USerUtils.getUserNameDomain());
            bean.setInitator(USerUtils.getUserNameDomain());
            bean.setConfId(videoBean.getConfId());
            bean.setAccessCode(videoBean.getAccessCode());
            bean.setMsgType(VideoMsgHold.MSG_3001);
            bean.setInvitUsers(rUser.getUsers());
            VideoMsgHold.sendInvation(rUser.getRoomid(),bean);
            // comeFrom 1 makes CallUtils.callRoomVideo show its toast if another call is already
            // running.
            rUser.setComeFrom(1);
            rUser.setVideoRoom(videoBean.getAccessCode());
            // The current screen is popped before the room video screen is opened from the
            // activity BaseStack then reports as current.
            BaseStack.newIntance().popActivity();
            CallUtils.callRoomVideo(rUser);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFailure(int statusCode, String error_msg) {
        Nlog.show("error_msg：" + error_msg);
    }

    @Override
    public void onProgress(long currentBytes, long totalBytes) {

    }

}
