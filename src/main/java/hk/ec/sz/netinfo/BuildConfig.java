package hk.ec.sz.netinfo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "hk.ec.sz.netinfo";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 13;
  public static final String VERSION_NAME = "V1.1.3-debug";
  public static final String deBugBase_IP = "http://203.0.113.1/ec-server";
  public static final String deBugBase_OPENFIRE_IP = "203.0.113.1";
  public static final String deBugBase_REGISTER_SERVER = "203.0.113.2";
  public static final String deBugBase_SERVERFILE = "http://203.0.113.3/ec-upload/";
  public static final String deBugBase_SIPSERVER = "203.0.113.4:5060";
  public static final String deBugBase_downFile = "http://203.0.113.3/";
}
