/*
 * Defines public string constants for setting modes such as disturbing, audio, shake and
 * notification; each value is its constant's name in lower case.
 */
package hk.ec.act.meset;

public class SetValueUtils {

	//掩护模式的开启的常数量
    public static final String DISTURBING="disturbing";
    //设置模式的常数量
    public static final String SETTING="setting";
    //语音模式的常数量
    public static final String AUDIO="audio";
    //震动模式的开启的常数量
    public static final String SHAKE="shake";
    //短信通知的开启的常数量
    public static final String NOTIFICATION="notification";
    //多媒体通知开启的常数量
    public static final String MEDIANOTIFICATION="medianotification";
    /**
     * The body is empty, so a call returns at once with no value and no side effect.
     */
    public static void getDisturbing() {
        

	}
	//短信的开启的常数量
    public static final String MSGNEW="msgnew";
}
