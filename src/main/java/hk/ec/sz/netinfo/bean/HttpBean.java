package hk.ec.sz.netinfo.bean;

/**
 * The ec-server reply: {"success":true|false,"msg":"...","data":...}. data stays as parsed (a
 * JSON object, array, string or number); callers re-parse data.toString().
 */
public class HttpBean {
    boolean success;
    String msg;
    Object data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "HttpBean{" +
                "success=" + success +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
