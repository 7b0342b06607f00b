/*
 * Wraps a cause with an integer code; the constructor leaves message unset.
 */
package hk.ec.sz.netinfo.exception;

/**
 * 统一异常处理
 **/

public class ApiException extends Exception {

    public ApiException(Throwable throwable, int code) {
        super(throwable);
        this.code = code;
    }
    public String message;
    public int code;
}
