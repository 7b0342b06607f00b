package hk.ec.sz.netinfo;

import android.hardware.Camera;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import hk.ec.act.CaptureActivity;
import hk.ec.act.pclogin.PcLogin;
import hk.ec.act.pclogin.PcOutAct;
import hk.ec.sz.netinfo.act.Style3Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PC login by QR code for 梁燕: the stand-in's /admin/qr plays the PC showing its code. */
@RunWith(RobolectricTestRunner.class)
public class PcLoginTest {
    static final String ME = "liangyan@chat.example";

    private AppStart.Screens s;

    @After
    public void pcLoggedOut() throws Exception {
        if (s != null) {
            s.end();
        }
        Peer.post("/ec-server/ec-user/pcLoginOut", "userJid", ME, "clientType", "PC");
    }

    static String pcShowsCode() throws Exception {
        return JSON.parseObject(Peer.post("/admin/qr")).getJSONObject("data").getString("uuid");
    }

    /** The main screen's menu, "scan", and a camera frame holding the code. */
    static void scan(AppStart.Screens s, String code) throws Exception {
        s.click(R.id.iv_pius).popup(R.id.qrScan);
        s.until(() -> s.top() instanceof CaptureActivity, 15000);
        Camera camera = ReflectionHelpers.getField(s.top(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size.width, size.height);
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                nv21[y * size.width + x] = (byte) (m.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    private static boolean pcBarShown(AppStart.Screens s) {
        return s.top() instanceof Style3Activity && s.top().findViewById(R.id.msgPcLogin).getVisibility() == View.VISIBLE;
    }

    private static String loginStatus() throws Exception {
        return Peer.post("/ec-server/ec-user/getLoginStatus", "userJid", ME);
    }

    @Test
    public void scanningThePcCodeConfirmsItsLoginAndThePcBarLogsItOut() throws Exception {
        String code = pcShowsCode();
        s = AppStart.Screens.loginAs("13800000017", "123456");
        assertFalse(pcBarShown(s));
        scan(s, code);
        s.until(() -> s.top() instanceof PcLogin, 15000);
        s.click(R.id.loginPc);
        s.until(() -> pcBarShown(s), 15000);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(loginStatus().contains("PC"));

        s.click(R.id.msgPcLogin);
        assertTrue(s.top() instanceof PcOutAct);
        s.click(R.id.btnOut);
        s.until(() -> s.top() instanceof Style3Activity && !pcBarShown(s), 15000);
        assertFalse(loginStatus().contains("PC"));
    }

    @Test
    public void cancellingOnThePhoneOrScanningAnUnknownCodeLogsNoPcIn() throws Exception {
        String code = pcShowsCode();
        s = AppStart.Screens.loginAs("13800000017", "123456");
        scan(s, code);
        s.until(() -> s.top() instanceof PcLogin, 15000);
        s.click(R.id.cancelLogin);
        s.until(() -> s.top() instanceof Style3Activity, 15000);
        assertFalse(pcBarShown(s));
        assertFalse(loginStatus().contains("PC"));

        scan(s, code);
        s.until(() -> "无法识别".equals(ShadowToast.getTextOfLatestToast()), 15000);
        s.until(() -> s.top() instanceof Style3Activity, 15000);
        assertFalse(pcBarShown(s));
    }

    @Test
    public void theBarFollowsThePcLoginStatusAndThePcLoggingItselfOut() throws Exception {
        Peer.post("/ec-server/ec-user/login", "loginId", "13800000017", "userPass", "123456", "clientType", "PC");
        s = AppStart.Screens.loginAs("13800000017", "123456");
        s.until(() -> pcBarShown(s), 15000);
        Peer.post("/admin/pcLogout", "userJid", ME);
        s.until(() -> s.top() instanceof Style3Activity && !pcBarShown(s), 15000);
    }
}
