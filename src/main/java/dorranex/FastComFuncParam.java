/*
 * Builds small XML parameter strings for the digitmap create, match and destroy calls, each
 * wrapped in one comfunc root with CRLF-separated elements. replaceString does literal substring
 * substitution, and encodeString uses it to escape the five XML special characters before the
 * digitmap text is placed in its element.
 */
package dorranex;

public final class FastComFuncParam {
    private FastComFuncParam() {
    }

    /**
     * 替换字符串strData中所有subStrStyle
     * 为subStrReplace，返回替换后的字符串.
     *
     * @param strData       要处理的字符串
     * @param subStrStyle   要替换的字符串
     * @param subStrReplace subStrStyle要替换成的字符串
     * @return String strData处理后的字符串
     */
    public static String replaceString(String strData, String subStrStyle,
                                       String subStrReplace) {
        if (strData == null) {
            return null;
        }

        // Each pass appends the text before the match plus the replacement, then cuts the input
        // just past the match and searches again, so inserted text is never rescanned; e.g.
        // "a.b.c" with "." to "-" gives "a-b-c".
        int i = strData.indexOf(subStrStyle);
        StringBuffer strBuff = new StringBuffer();

        if (i >= 0) {
            while (i >= 0) {
                strBuff.append(strData.substring(0, i) + subStrReplace);
                strData = strData.substring(subStrStyle.length() + i);
                i = strData.indexOf(subStrStyle);

            }

            strBuff.append(strData);
            return strBuff.toString();
        } else {
            return strData;
        }
    }

    /**
     * 转义xml中特殊字符
     *
     * @param strData 需要转义的字符串
     * @return 转义结果
     */
    public static String encodeString(String strData) {
        if (strData == null) {
            return "";
        }

        // "&" is escaped first, because doing it later would turn the "&" of "&lt;" into
        // "&amp;lt;"; e.g. "<a&b>" becomes "&lt;a&amp;b&gt;".
        String strTemp = replaceString(strData, "&", "&amp;");
        strTemp = replaceString(strTemp, "<", "&lt;");
        strTemp = replaceString(strTemp, ">", "&gt;");
        strTemp = replaceString(strTemp, "'", "&apos;");
        strTemp = replaceString(strTemp, "\"", "&quot;");
        return strTemp;
    }

    /**
     * digitmap create
     */
    public static String digitmapCreateParam(int type, String digitmap) {
        String strXml = "<comfunc>\r\n<type>" + type + "</type>\r\n"
                + "<digitmap>" + encodeString(digitmap) + "</digitmap>\r\n"
                + "</comfunc>";
        return strXml;
    }

    // digitmap match
    public static String digitmapMatchParam(long handle, String inputnum) {
        String strXml = "<comfunc>\r\n<handle>" + handle + "</handle>\r\n"
                + "<inputnum>" + inputnum + "</inputnum>\r\n" + "</comfunc>";
        return strXml;
    }

    // digitmap destroy
    public static String digitmapDestroyParam(long handle) {
        String strXml = "<comfunc>\r\n<handle>" + handle
                + "</handle>\r\n" + "</comfunc>";
        return strXml;
    }

}
