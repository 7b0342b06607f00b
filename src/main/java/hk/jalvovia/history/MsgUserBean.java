package hk.jalvovia.history;

/**
 * One entry of the /msg/getMsgHisUser reply (a bare JSON array). Without a caller's handler the
 * reply is parsed and then not used, so no field of an entry is read.
 */
public class MsgUserBean {
}
