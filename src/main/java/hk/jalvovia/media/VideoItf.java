package hk.jalvovia.media;

import hk.ec.act.bean.RUser;
import hk.ec.net.okhttp.response.IResponseHandler;
import hk.ec.sz.netinfo.bean.USer;

/**
 * Video call operations, implemented by VideoImp. Calls return before the server replies.
 */
public interface VideoItf {
    /**
     * 发起视频会议
     *
     * @param rUser
     */
    public void addUserConference(RUser rUser);

    /**
     * 用户状态查询
     *
     * @param userids
     * @param type
     * @param netCode
     */
    public void queryUserStatus(USer userids, int type, IResponseHandler netCode);

}
