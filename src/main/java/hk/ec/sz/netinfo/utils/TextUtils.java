package hk.ec.sz.netinfo.utils;

public class TextUtils {

    /**
     * True for null or a zero-length value. Blank text such as " " is not empty.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
