/*
 * Launches the app fresh for each test, then checks the agreement screen and the login form's
 * rules. The Before method replaces the shared MyOkHttp client with one whose interceptor records
 * every request in sent and then passes it on. A test can therefore prove that the form sent
 * nothing, or that the login call went out.
 */
package hk.ec.sz.netinfo;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import hk.ec.net.okhttp.MyOkHttp;
import hk.ec.sz.netinfo.act.LoginAct;
import hk.ec.sz.netinfo.act.UserProtocolAct;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The first start (agreement, then login) and the login form's rules, through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
    /**
     * A new list for each test, since JUnit creates a new test instance per method.
     */
    private final List<Request> sent = new ArrayList<>();
    private AppStart.Screens screens;

    @Before
    public void launch() {
        screens = AppStart.Screens.launch();
        // Must be set before any login click, since only requests made through this client are
        // recorded.
        MyOkHttp.getInstance().setOkHttpClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            sent.add(chain.request());
            return chain.proceed(chain.request());
        }).build());
    }

    @Test
    public void firstStartShowsAgreementAndAgreeingLeadsToLogin() {
        assertTrue(screens.top() instanceof UserProtocolAct);
        screens.click(R.id.gress);
        assertTrue(screens.top() instanceof LoginAct);
    }

    @Test
    public void refusingTheAgreementClosesTheApp() {
        screens.click(R.id.nogress);
        // Refusing the agreement finishes every activity.
        assertTrue(screens.finishedAll());
    }

    @Test
    public void loginButtonActsOnlyWithBothFieldsAndAnElevenCharacterAccount() {
        screens.click(R.id.gress);
        Drawable button = ((TextView) screens.top().findViewById(R.id.tv_btn_login)).getBackground();
        screens.type(R.id.et_user_account, "13800000001");
        // With only the account filled, the button is drawn at alpha 80 and a click sends no
        // request.
        assertEquals(80, button.getAlpha());
        screens.click(R.id.tv_btn_login);
        assertTrue(sent.isEmpty());

        // A password of blanks counts as empty, so the button stays dimmed.
        screens.type(R.id.et_pass_word, "  ");
        assertEquals(80, button.getAlpha());
        screens.type(R.id.et_pass_word, "123456");
        assertEquals(255, button.getAlpha());

        // Ten digits: the button is active, but the click is rejected with a toast, sends nothing
        // and stays on the login screen.
        screens.type(R.id.et_user_account, "1380000000");
        screens.click(R.id.tv_btn_login);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(sent.isEmpty());
        assertTrue(screens.top() instanceof LoginAct);

        screens.type(R.id.et_user_account, "13800000001");
        screens.click(R.id.tv_btn_login);
        // The first recorded request must be the login endpoint.
        screens.until(() -> sent.get(0).url().encodedPath().endsWith("/ec-user/login"), 15000);
    }
}
