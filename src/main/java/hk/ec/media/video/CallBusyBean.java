package hk.ec.media.video;

/**
 * One element of the /ec-user/queryUserStatus reply: {"isBusy":true|false}.
 */
public class CallBusyBean {
    boolean isBusy;

    public boolean getIsBusy() {
        return isBusy;
    }

    public void setIsBusy(boolean isBusy) {
        this.isBusy = isBusy;
    }
}
