/*
 * Contract for the QR-scan PC login flow and related account requests, implemented by QrLoginImp.
 */
package hk.jalvovia.qrlogin;

public interface QrLogin {
    void login(String uuid);

    void uuid(String uuid);

    void pcCancel(String uuid, String token);

    void getLoginStatus();

    void pcLoginOut();

    void updPass(String mobile, String oldPass, String newPass);
}
