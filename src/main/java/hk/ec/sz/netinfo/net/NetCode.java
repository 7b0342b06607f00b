package hk.ec.sz.netinfo.net;

/**
 * Result of a request: succeed gets the reply body, error a description of the failure.
 */
public interface NetCode {
    void succeed(String body);

    void error(String error);
}
