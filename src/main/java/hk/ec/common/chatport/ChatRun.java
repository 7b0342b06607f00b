/*
 * Generic single-method callback that receives one value of type T.
 */
package hk.ec.common.chatport;

public interface ChatRun<T> {
    void run(T o);
}
