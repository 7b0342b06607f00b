package hk.ec.media.video.inf;

import hk.ec.common.chatport.USerUtils;
import hk.ec.net.XnetContants;

/**
 * What the video SDK registers with: the account's meeting number and password (kept at login),
 * at the host of the voice server.
 */
public class LoginParams {
    private static final LoginParams loginParams = new LoginParams();

    public static LoginParams getInstance() {
        return loginParams;
    }

    public String getVoipNumber() {
        return USerUtils.getMuc();
    }

    public String getPassword() {
        return USerUtils.getMucPass();
    }

    /** XnetContants.SIPSERVER without its port. */
    public String getRegisterServerIp() {
        return XnetContants.SIPSERVER.split(":")[0];
    }
}
