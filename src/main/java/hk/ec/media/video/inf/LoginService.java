package hk.ec.media.video.inf;

import com.huawei.tup.TUPInterfaceService;

/**
 * Registers this account with the video SDK. The result comes back as a REGISTERED event through
 * TupEventMgr and CallService.
 */
public class LoginService {
    private static final LoginService loginService = new LoginService();
    TUPInterfaceService service;

    public static LoginService getInstance() {
        return loginService;
    }

    public void init(TUPInterfaceService service) {
        this.service = service;
        service.setNotify(new TupEventMgr());
    }

    public void login() {
        LoginParams params = LoginParams.getInstance();
        service.register(params.getVoipNumber(), params.getPassword(), params.getRegisterServerIp());
    }

    public void logout() {
        service.unRegister();
    }
}
