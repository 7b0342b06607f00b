package hk.ec.utils;

import android.os.Build;

public class OSUtils {

    /**
     * The device maker's brand, e.g. "HUAWEI".
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }
}
