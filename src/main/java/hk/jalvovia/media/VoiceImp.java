/*
 * Sends voice conference requests for a group room over the shared OkHttp client: adding users,
 * querying the conference's status, and creating a conference. Each method builds a POST carrying
 * mucJid and enqueues it, so replies arrive later in a response handler rather than as return
 * values.
 */
package hk.jalvovia.media;

import hk.ec.common.chatport.USerUtils;
import hk.ec.net.okhttp.MyOkHttp;
import hk.ec.net.okhttp.builder.PostBuilder;
import hk.ec.net.okhttp.response.IResponseHandler;
import hk.ec.sz.netinfo.chathttp.MulChatManagerConstants;

public class VoiceImp implements VoiceItf {
    /**
     * 添加用户
     *
     * @param mucjid
     * @param userIds
     */
    @Override
    public void addUserConference(String mucjid, String userIds) {
        PostBuilder postBuilder = MyOkHttp.getInstance().post();
        postBuilder.url(MulChatManagerConstants.addUserConference);
        postBuilder.addParam("mucJid", mucjid);
        postBuilder.addParam("userIds", userIds);
        postBuilder.enqueue(new IVoiceHandlea());
    }

    /**
     * 语音会议状态查询
     *
     * @param mucJid
     * @param netcode
     */
    @Override
    public void queryConferenceStatus(String mucJid, IResponseHandler netcode) {
        PostBuilder postBuilder = MyOkHttp.getInstance().post();
        postBuilder.url(MulChatManagerConstants.queryConferenceStatus);
        postBuilder.addParam("mucJid", mucJid);
        // The reply goes straight to the caller's handler; nothing is parsed here.
        postBuilder.enqueue(netcode);
    }

    /**
     * 发起语音
     *
     * @param mucjid
     * @param userIds
     */
    @Override
    public void createConference(String mucjid, String userIds) {
        PostBuilder postBuilder = MyOkHttp.getInstance().post();
        postBuilder.url(MulChatManagerConstants.createConference);
        postBuilder.addParam("mucJid", mucjid);
        postBuilder.addParam("userIds", userIds);
        // Unlike adding users, creation also sends userJid, and its reply goes to IVoiceHandleb,
        // which shows the server message and pops the current activity when the request is
        // refused.
        postBuilder.addParam("userJid", USerUtils.getUserNameDomain());
        postBuilder.enqueue(new IVoiceHandleb());
    }
}
