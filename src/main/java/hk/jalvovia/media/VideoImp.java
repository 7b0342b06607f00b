/*
 * Sends video-call requests over the shared OkHttp client, and decides from a status reply whether
 * to open the video call screen.
 */
package hk.jalvovia.media;

import com.alibaba.fastjson.JSON;

import hk.ec.act.bean.RUser;
import hk.ec.common.chatport.USerUtils;
import hk.ec.media.emoij.utils.T;
import hk.ec.media.video.CallBusyBean;
import hk.ec.media.video.CallVideoActivity;
import hk.ec.media.video.CreteVideoCall;
import hk.ec.net.okhttp.MyOkHttp;
import hk.ec.net.okhttp.builder.PostBuilder;
import hk.ec.net.okhttp.response.IResponseHandler;
import hk.ec.sz.netinfo.bean.USer;
import hk.ec.sz.netinfo.chathttp.MulChatManagerConstants;
import hk.ec.sz.netinfo.help.ActJump;
import hk.ec.sz.netinfo.utils.BaseStack;

import java.util.List;

public class VideoImp implements VideoItf {
    /**
     * 发起视频会议
     *
     * @param rUser
     */
    @Override
    public void addUserConference(final RUser rUser) {
        // Only rUser's room id is sent as mucJid; rUser itself goes to CreteVideoCall, which
        // handles the reply.
        PostBuilder postBuilder = MyOkHttp.getInstance().post();
        postBuilder.url(MulChatManagerConstants.videocreateConference);
        postBuilder.addParam("mucJid", rUser.getRoomid());
        postBuilder.addParam("userJid", USerUtils.getUserNameDomain());
        postBuilder.enqueue(new CreteVideoCall(rUser));

    }

    /**
     * 用户状态查询
     *
     * @param userids
     * @param type
     * @param netCode
     */
    @Override
    public void queryUserStatus(USer userids, int type, IResponseHandler netCode) {
        PostBuilder postBuilder = MyOkHttp.getInstance().post();
        postBuilder.url(MulChatManagerConstants.queryUserStatus);
        // Only the user's name is sent as userIds, so each call queries one user.
        postBuilder.addParam("userIds", userids.getName());
        postBuilder.enqueue(netCode);
    }

    /**
     * 根据用户忙碌状态决定是否打开视频通话界面
     *
     * @param s
     */
    private void isCallVideo(String s, USer uid) {
        // Only the first CallBusyBean in the parsed array is checked. The call screen opens for
        // uid only when the array is non-empty, that entry is not busy and BaseStack.isHurry() is
        // false; otherwise it returns quietly, or shows a message when another session is still
        // running.
        List<CallBusyBean> callBusyBeans = JSON.parseArray(s, CallBusyBean.class);
        if (callBusyBeans == null) {
            return;
        }
        if (callBusyBeans.size() == 0) {
            return;
        }
        CallBusyBean callBusyBean = callBusyBeans.get(0);
        if (callBusyBean.getIsBusy()) {
            return;
        }
        if (BaseStack.newIntance().isHurry()) {
            T.show("其他会话没有结束");
            return;
        }
        ActJump.nextAct(BaseStack.newIntance().currentActivity(), CallVideoActivity.class, uid);
    }
}
