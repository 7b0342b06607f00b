/*
 * Robolectric tests of the Me tab, the profile screen and the version check for a user signed in
 * through `ContactsTest.loggedIn`. Native graphics mode lets the tests draw an image view's
 * drawable and compare its centre pixel with a known colour. `announce` changes the version the
 * server offers, optionally uploading a file as the download. The teardown resets that version and
 * clears the profile's picture and remark on the server.
 */
package hk.ec.sz.netinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Random;

import hk.ec.act.LookUserInfoAc;
import hk.ec.sz.netinfo.bean.USer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab, my profile and its picture, and the version check, as 刘洋. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeProfileTest {

    private AppStart.Screens s;

    @After
    public void restore() throws Exception {
        if (s != null) {
            s.end();
        }
        // This resets the offered version and also clears any uploaded file path, which the
        // forced-update test sets.
        announce(null, "versionName", "X13V1.1.3.apk", "isForced", "0", "filePath", "");
        Peer.post("/admin/user", "ecCode", "liuyang@chat.example", "userIcon", "", "remark", "");
    }

    /** Sets the client version the server announces (/admin/version); a file given is the one offered. */
    private static void announce(byte[] file, String... params) throws Exception {
        if (file == null) {
            Peer.post("/admin/version", params);
            return;
        }
        // The pairs become a query string: ("versionName","X15V1.1.5.apk","isForced","1") gives
        // "?versionName=X15V1.1.5.apk&isForced=1", with values appended as given.
        StringBuilder q = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            q.append(i == 0 ? "?" : "&").append(params[i]).append('=').append(params[i + 1]);
        }
        HttpURLConnection c = (HttpURLConnection) new URL(Peer.HTTP + "/admin/version" + q).openConnection();
        c.setDoOutput(true);
        // The file goes as the raw request body, not as a form.
        c.setRequestProperty("Content-Type", "application/octet-stream");
        try (OutputStream out = c.getOutputStream()) {
            out.write(file);
        }
        // `getResponseCode` also completes the upload and waits for the server's answer.
        assertEquals(200, c.getResponseCode());
    }

    private static int centre(ImageView view) {
        Drawable d = view.getDrawable();
        // Drawables without a fixed size report -1, and `createBitmap` rejects sizes below 1, so
        // each side is at least 1 pixel.
        Bitmap b = Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()), Math.max(1, d.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        d.draw(new Canvas(b));
        // A picture filled with one colour gives that colour at any pixel, and the centre is not
        // affected by rounded or cropped edges.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void profileShowsMyDetailsAndANewPictureShowsInTheMeTab() throws Exception {
        s = ContactsTest.loggedIn("13800000004");
        s.click(R.id.settings_tab);
        assertTrue(s.texts().contains("刘洋"));
        s.click(R.id.userInfo);
        Activity profile = s.top();
        assertTrue(profile instanceof LookUserInfoAc);
        assertTrue(s.texts().containsAll(Arrays.asList("姓名    刘洋", "手机    13800000004", "邮箱    liuyang@chat.example",
                "单位    示例集团", "部门    市场部", "职务    专员")));

        s.click(R.id.lookIcon);
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Setting the top byte makes the colour opaque, and a random RGB value (0 to 0xFFFFFF)
        // keeps a picture left from an earlier run from matching.
        int colour = 0xFF000000 | new Random().nextInt(0x1000000);
        File picture = new File(profile.getCacheDir(), "picked.png");
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker's result is delivered straight to the profile screen with a file Uri to the
        // saved PNG.
        shadowOf(profile).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ImageView mine = profile.findViewById(R.id.lookIcon);
        s.until(() -> mine.getDrawable() != null && centre(mine) == colour, 20000);
        // Going back to the Me tab, its icon must show the same colour.
        s.clickText("<");
        ImageView icon = s.top().findViewById(R.id.imgIcon);
        s.until(() -> icon.getDrawable() != null && centre(icon) == colour, 20000);
    }

    @Test
    public void myDetailsChangedOnTheServerShowInTheMeTabOpenedAfterwards() throws Exception {
        s = ContactsTest.loggedIn("13800000004");
        // The icon is cleared along with the new remark, so the refetched details carry no
        // picture.
        Peer.post("/admin/user", "ecCode", "liuyang@chat.example", "remark", "出差中", "userIcon", "");
        // the notice 1001 makes the app fetch my details again, before the Me tab was ever shown
        s.until(() -> "出差中".equals(USer.getQueryUser("liuyang@chat.example").getRemark()), 15000);
        s.click(R.id.settings_tab);
        assertTrue(s.texts().contains("出差中"));
    }

    @Test
    public void versionCheckEqualShowsNothingNewerAsksAndForcedDownloads() throws Exception {
        s = ContactsTest.loggedIn("13800000004");
        s.click(R.id.settings_tab);
        TextView version = s.top().findViewById(R.id.versionName);

        // When the versions are equal, only a toast appears. The null check relies on no alert
        // dialog having been shown earlier in this test.
        s.click(R.id.versionClick).until(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()), 15000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        announce(null, "versionName", "X14V1.1.4.apk", "isForced", "0");
        try {
            s.click(R.id.versionClick).until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15000);
        } finally {
            // The version is reset in `finally` so that a failed wait does not leave the newer
            // version offered.
            announce(null, "versionName", "X13V1.1.3.apk", "isForced", "0");
        }
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog shows the version taken from the announced name's tail.
        assertEquals("当前可更新版本号V1.1.4", ((TextView) update.findViewById(R.id.dialog_content)).getText().toString());
        // Once a newer version is known, the version label gains a left drawable.
        assertNotNull(version.getCompoundDrawables()[0]);
        update.findViewById(R.id.dialog_left).performClick();

        // 200000 random bytes are uploaded as the offered file.
        byte[] apk = new byte[200000];
        new Random().nextBytes(apk);
        announce(apk, "versionName", "X15V1.1.5.apk", "isForced", "1");
        try {
            // The test waits for a dialog other than the previous one, because the old dialog
            // stays the latest until a new one is shown.
            s.click(R.id.versionClick).until(() -> ShadowAlertDialog.getLatestAlertDialog() != update, 15000);
        } finally {
            announce(null, "versionName", "X13V1.1.3.apk", "isForced", "0", "filePath", "");
        }
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        TextView content = forced.findViewById(R.id.dialog_content);
        // The right button starts the download, whose progress is written into the same message
        // view.
        forced.findViewById(R.id.dialog_right).performClick();
        s.until(() -> content.getText().toString().equals("正在下载100%"), 20000);
        // not an APK signed as the app is: deleted, not installed
        s.until(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()), 15000);
        // After the failure, the forced dialog is still the latest one and still showing.
        assertSame(forced, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(forced.isShowing());
    }
}
