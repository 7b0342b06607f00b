package hk.ec.xexception;

/**
 * description: 安全的任务
 */
public interface XEx {
    /**
     * Task run by XException.xecxeption. It may throw.
     */
    public void xdt();
}
