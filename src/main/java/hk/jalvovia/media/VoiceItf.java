package hk.jalvovia.media;

import hk.ec.net.okhttp.response.IResponseHandler;

/**
 * Voice conference operations keyed by group jid. userIds always travels as a single string
 * parameter.
 */
public interface VoiceItf {
    /**
     * 加入语音会议
     *
     * @param mucjid   群的id
     * @param userIds  加入的人的id
     */
    public void addUserConference(String mucjid, String userIds);

    /**
     * 查询语音会议
     *
     * @param mucjid
     * @param netcode
     */
    public void queryConferenceStatus(String mucjid, IResponseHandler netcode);

    /**
     * 发起语音会议
     *
     * @param mucjid   群的id
     * @param userIds  用户的id
     */
    public void createConference(String mucjid, String userIds);
}
