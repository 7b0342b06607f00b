/*
 * Declares the user-management operations that UserImp implements. Every method returns void, so
 * request results arrive through response handlers rather than return values.
 */
package hk.jalvovia.usermanager;

import hk.ec.net.okhttp.response.IResponseHandler;

public interface UserItf {

    /**
     * 登录
     */
    void login(String name, String password, String clientId);

    /**
     * 登录退出
     */
    public void loginOut();

    /**
     * 刷新 ClientId
     */
    void refreshClientId();

    /**
     * 查看对方在线状态
     */
    void getOtherLoginStatus();

    /**
     * 设置头像
     */
    void setHeadImage(String headImage);

    /**
     * 对用户设置备注
     */
    void setRemark();

    /**
     * 新增用户
     */
    void addUser();

    /**
     * 获取用户
     */
    void getAllUser(int page);


    /**
     * 通过用户id
     */
    void getUSerMessage(String userJid, IResponseHandler netCode);
}
