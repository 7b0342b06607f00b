package hk.ec.sz.netinfo;

/**
 * Custom permission names, each prefixed with the package name hk.ec.sz.netinfo.
 */
public final class Manifest {
  public static final class permission {
    /**
     * Allows an application to receive message
     */
    public static final String PROCESS_PUSH_MSG = "hk.ec.sz.netinfo.permission.PROCESS_PUSH_MSG";
    /**
     * Allows an application read the Push Provider
     */
    public static final String PUSH_PROVIDER = "hk.ec.sz.netinfo.permission.PUSH_PROVIDER";
    /**
     * Allows an application write to the Push Provider
     */
    public static final String PUSH_WRITE_PROVIDER = "hk.ec.sz.netinfo.permission.PUSH_WRITE_PROVIDER";
  }
}
