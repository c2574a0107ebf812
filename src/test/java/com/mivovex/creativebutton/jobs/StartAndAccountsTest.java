/*
 * End-to-end Robolectric tests that drive the app's screens through AppDriver against the
 * in-process BackendServer, then check both the UI and the server's records. Each test starts from
 * freshProcess, which resets the statics a new process would not have. It then walks screen to
 * screen with helpers: toIndex passes the splash and guide, openLogin or openUserInfo opens the me
 * tab, and askCode, typeAndLogin, wechatFrom or loginByClient log in. nextOf and waitForStart
 * repeatedly settle the app until a screen has been started, so network replies on other threads
 * have arrived. The server's maps are read inside synchronized (backend), and
 * WXAPIFactory.signedInOpenId picks which WeChat account a WeChat login returns.
 */
package com.mivovex.creativebutton.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivovex.creativebutton.AppDriver;
import com.mivovex.creativebutton.R;
import com.mivovex.creativebutton.library.cuthead.CutPicActivity;
import com.mivovex.creativebutton.model.bean.ProductTypeInfo;
import com.mivovex.creativebutton.model.bean.UserInfo;
import com.mivovex.creativebutton.model.constant.URLName;
import com.mivovex.creativebutton.presenters.net.Client;
import com.mivovex.creativebutton.util.LiteOrmDBUtil;
import com.mivovex.creativebutton.util.SharedpreferencesUtils;
import com.mivovex.creativebutton.util.SysApplication;
import com.mivovex.creativebutton.util.V;
import com.mivovex.creativebutton.view.activity.AccountBindActivity;
import com.mivovex.creativebutton.view.activity.AgreementActivity;
import com.mivovex.creativebutton.view.activity.BaseActivity;
import com.mivovex.creativebutton.view.activity.IdentActivity;
import com.mivovex.creativebutton.view.activity.IndexActivity;
import com.mivovex.creativebutton.view.activity.LinkPageActivity;
import com.mivovex.creativebutton.view.activity.LoginActivity;
import com.mivovex.creativebutton.view.activity.PefertInfoActivity;
import com.mivovex.creativebutton.view.activity.ResetPasswordActivity;
import com.mivovex.creativebutton.view.activity.UserInfoActivity;
import com.mivovex.creativebutton.view.activity.WritePhoneActivity;
import com.mivovex.creativebutton.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

/** Launch, phone and WeChat login, binding, logout, register and reset a password. */
@RunWith(RobolectricTestRunner.class)
public class StartAndAccountsTest {

    /**
     * Added to the microsecond clock so two numbers made within the same microsecond still differ.
     */
    private static int seq;

    /**
     * The same server the app's own calls reach. Tests read its users, passcodes, tokens and files
     * to check what the app sent.
     */
    private final BackendServer backend = AppDriver.backend();

    @Before
    public void setUp() throws Exception {
        // Static state survives between tests in the same run, so every test starts by clearing
        // it.
        freshProcess();
    }

    @After
    public void tearDown() {
        // Some tests switch to a fresh WeChat account; restoring the default keeps the next test
        // from seeing it.
        WXAPIFactory.signedInOpenId = "wx_openid_1";
    }

    /** App statics as a new process has them: no screens, no cached user, the stand-in's default WeChat account. */
    static void freshProcess() throws Exception {
        SysApplication.getInstance().findActivityList().clear();
        Field user = BaseActivity.class.getDeclaredField("mCurrentUser"); // a new process starts without a cached user
        user.setAccessible(true);
        // The field is static, so the receiver passed to set is null.
        user.set(null, null);
        WXAPIFactory.signedInOpenId = "wx_openid_1";
    }

    // ---- launch ----

    @Test
    public void launchShowsSplashThenGuideWithCategoriesCachedThenStraightToIndex() {
        Activity splash = AppDriver.launch();
        // True means the back key was consumed.
        assertTrue(splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse("back is refused on the splash", splash.isFinishing());

        // Lets 2100 ms pass on the app's clock before looking for the screen the splash opened.
        AppDriver.run(2100);
        Activity link = AppDriver.next(splash);
        assertTrue(link instanceof LinkPageActivity);
        ViewPager pager = link.findViewById(R.id.viewpage);
        assertEquals(4, pager.getAdapter().getCount());
        // Opens the product database by its resource name so the query reads what the launch
        // stored.
        LiteOrmDBUtil.createDb(link, link.getString(R.string.product_db_name));
        List<String> cached = new ArrayList<>();
        for (ProductTypeInfo type : LiteOrmDBUtil.getQueryAll(ProductTypeInfo.class)) {
            cached.add(type.name);
        }
        List<String> served = new ArrayList<>();
        // List equality below compares order as well, so the cached categories must come in the
        // server's order.
        synchronized (backend) {
            backend.categories.forEach(c -> served.add(c.name));
        }
        assertEquals(served, cached);

        assertTrue(AppDriver.next(tapLastGuidePage(link)) instanceof IndexActivity);

        // The second launch keeps the first run's stored state. The link page finishes at once
        // instead of showing the guide, and still opens the index.
        Activity again = AppDriver.launch();
        AppDriver.run(2100);
        Activity link2 = AppDriver.next(again);
        assertTrue("later runs skip the guide", link2.isFinishing());
        assertTrue(AppDriver.next(link2) instanceof IndexActivity);
    }

    @Test
    public void launchRestoresTheLoggedInUsersProfile() {
        BaseActivity first = (BaseActivity) AppDriver.launch();
        String mobile = newMobile();
        loginByClient(first, mobile);
        // Drops the cached user, so a user seen after the relaunch must have been loaded by the
        // launch itself.
        first.deleteCurrentUser();

        BaseActivity splash = (BaseActivity) AppDriver.launch();
        until(() -> splash.getCurrentUser() != null);
        assertEquals(backend.userByMobile(mobile).id, splash.getCurrentUser().getID());
        // The profile is also written to the file named by current_user_storage_name, carrying the
        // server's user name.
        UserInfo stored = (UserInfo) V.readFromFile(splash, splash.getString(R.string.current_user_storage_name));
        assertEquals(backend.userByMobile(mobile).userName, stored.getUserName());
    }

    // ---- phone and SMS code ----

    @Test
    public void phoneLoginFromTheMeTabShowsTheUsersName() {
        IndexActivity index = toIndex();
        LoginActivity login = openLogin(index);
        String mobile = newMobile();
        askCode(login, mobile);
        synchronized (backend) {
            // 5 is the SendFor value the login form asks codes with; registration asks with 1.
            assertEquals(5, backend.passcodes.get(mobile).sendFor);
        }
        typeAndLogin(login, backend.lastPasscode(mobile));
        // The login reply arrives on another thread, so the test waits for the stored token before
        // checking it.
        until(() -> SharedpreferencesUtils.get(login, "access_token") != null);
        synchronized (backend) {
            // The stored access token must map, on the server, to the account of this number.
            assertEquals(backend.userByMobile(mobile).id, backend.accessTokens.get(SharedpreferencesUtils.get(login, "access_token")).uid);
        }

        // a new account is offered WeChat binding first, which it may skip
        AccountBindActivity bind = nextOf(login);
        assertEquals(login.getString(R.string.bind_wechat), text(bind, R.id.tv_page_title));
        bind.findViewById(R.id.tv_skip_btn).performClick();
        AppDriver.settle();
        IndexActivity home = nextOf(bind);
        home.findViewById(R.id.myself).performClick();
        AppDriver.settle();
        // The me tab lists the user's name among the texts of the content view.
        assertTrue(AppDriver.texts(home.findViewById(R.id.content)).contains(backend.userByMobile(mobile).userName));
    }

    @Test
    public void phoneLoginRefusesBadInputAndShowsTheServersMessage() {
        IndexActivity index = toIndex();
        LoginActivity login = openLogin(index);
        String mobile = newMobile();
        loginByClient(login, mobile); // the account exists, logged out again
        login.clearLoginedStatus();
        // Ten digits with 2 in second place fail the form's pattern. No code is sent, and askCode
        // returns without waiting.
        askCode(login, "1291234567");
        assertEquals(login.getString(R.string.common_error_mobile), ShadowToast.getTextOfLatestToast());
        assertNull(backend.lastPasscode("1291234567"));
        // The number is checked before the code, so a well-formed code still gets the mobile
        // error.
        typeAndLogin(login, "123456");
        assertEquals(login.getString(R.string.common_error_mobile), ShadowToast.getTextOfLatestToast());

        askCode(login, mobile);
        // A five-digit code is refused on the form, before any network call.
        typeAndLogin(login, "12345");
        assertEquals(login.getString(R.string.common_error_captcha), ShadowToast.getTextOfLatestToast());
        // Picks a six-digit code sure to differ from the real one.
        String wrong = backend.lastPasscode(mobile).equals("000000") ? "111111" : "000000";
        typeAndLogin(login, wrong);
        // The toast now carries the server's refusal text, not a form message.
        until(() -> "账号或验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("账号或验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(SharedpreferencesUtils.get(login, "access_token"));
        assertFalse(login.isFinishing());

        // a known account is not offered binding: the login screen closes and the "me" tab reloads
        typeAndLogin(login, backend.lastPasscode(mobile));
        until(login::isFinishing);
        // No new screen was started; the login screen only closed.
        assertNull(AppDriver.next(login));
        until(() -> AppDriver.texts(index.findViewById(R.id.content)).contains(backend.userByMobile(mobile).userName));
        assertTrue(AppDriver.texts(index.findViewById(R.id.content)).contains(backend.userByMobile(mobile).userName));
    }

    // ---- WeChat ----

    @Test
    public void wechatLoginOfALinkedAccountEndsLoggedIn() {
        IndexActivity index = toIndex();
        LoginActivity login = openLogin(index);
        WXEntryActivity entry = wechatFrom(login, R.id.tv_login_wechat_btn);
        until(login::isFinishing);
        assertTrue(entry.isFinishing());
        int uid;
        synchronized (backend) {
            // The token the app stored names the server account the WeChat login ended in.
            uid = backend.accessTokens.get(SharedpreferencesUtils.get(index, "access_token")).uid;
        }
        // The default WeChat account is already linked on the server, so no binding screen
        // appears.
        assertEquals("wx_openid_1", backend.users.get(uid).openId);
        String name = backend.users.get(uid).userName;
        until(() -> AppDriver.texts(index.findViewById(R.id.content)).contains(name));
        assertTrue(AppDriver.texts(index.findViewById(R.id.content)).contains(name));
    }

    @Test
    public void unknownWechatAccountBindsAPhoneAndIsRegistered() {
        // A fresh number makes the WeChat id unknown to the server, so the app asks for a phone to
        // bind.
        WXAPIFactory.signedInOpenId = "wx_t7_" + newMobile();
        LoginActivity login = openLogin(toIndex());
        wechatFrom(login, R.id.tv_login_wechat_btn);
        AccountBindActivity bind = nextOf(login);
        assertEquals(login.getString(R.string.bind_mobile), text(bind, R.id.tv_page_title));

        String mobile = newMobile();
        ((TextView) bind.findViewById(R.id.tv_bind_mobile_txt)).setText(mobile);
        bind.findViewById(R.id.tv_bind_mobile_code_btn).performClick();
        until(() -> backend.lastPasscode(mobile) != null);
        ((TextView) bind.findViewById(R.id.tv_bind_mobile_code)).setText("x");
        bind.findViewById(R.id.tv_bind_mobile_btn).performClick();
        until(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());

        ((TextView) bind.findViewById(R.id.tv_bind_mobile_code)).setText(backend.lastPasscode(mobile));
        bind.findViewById(R.id.tv_bind_mobile_btn).performClick();
        until(bind::isFinishing);
        BackendServer.User user = backend.userByMobile(mobile);
        // The phone account created by binding carries the WeChat id.
        assertEquals(WXAPIFactory.signedInOpenId, user.openId);
        synchronized (backend) {
            assertEquals(user.id, backend.accessTokens.get(SharedpreferencesUtils.get(bind, "access_token")).uid);
        }
    }

    // ---- skip the phone ----

    @Test
    public void skippingThePhoneAsksThenRegistersWithoutOne() {
        WXAPIFactory.signedInOpenId = "wx_t7_" + newMobile();
        LoginActivity login = openLogin(toIndex());
        wechatFrom(login, R.id.tv_login_wechat_btn);
        AccountBindActivity bind = nextOf(login);
        bind.findViewById(R.id.tv_skip_btn).performClick();
        AppDriver.settle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The confirm dialog shows the bind_mobile_tip text followed by the suffix shown.
        assertTrue(AppDriver.texts(dialog).contains(bind.getString(R.string.bind_mobile_tip) + "，确定跳过？"));
        dialog.findViewById(R.id.quit_dialog_affirm).performClick();
        until(bind::isFinishing);

        BackendServer.User user;
        synchronized (backend) {
            user = backend.users.get(backend.accessTokens.get(SharedpreferencesUtils.get(bind, "access_token")).uid);
        }
        assertEquals(WXAPIFactory.signedInOpenId, user.openId);
        // Skipping registers the WeChat account with no mobile.
        assertNull(user.mobile);
    }

    // ---- bind WeChat to a phone account ----

    @Test
    public void wechatRowBindsWechatToAPhoneAccount() {
        WXAPIFactory.signedInOpenId = "wx_t7_" + newMobile();
        IndexActivity index = toIndex();
        String mobile = newMobile();
        loginByClient(index, mobile);
        UserInfoActivity info = openUserInfo(index);
        // The phone-only account shows the unbound label before binding.
        assertEquals("未绑定", text(info, R.id.tv_user_wechat_bind));

        info.findViewById(R.id.rl_user_wechat_bind).performClick();
        AccountBindActivity bind = nextOf(info);
        assertEquals(info.getString(R.string.bind_wechat), text(bind, R.id.tv_page_title));
        // The binding screen is not a LoginActivity, so wechatFrom taps the button without
        // changing tabs.
        WXEntryActivity entry = wechatFrom(bind, R.id.tv_bind_wechat_btn);
        until(bind::isFinishing);
        assertEquals(WXAPIFactory.signedInOpenId, backend.userByMobile(mobile).openId);

        // After binding, the user info screen is started from the WeChat entry screen and reloads
        // the bound label.
        UserInfoActivity shown = nextOf(entry);
        until(() -> "已绑定".equals(text(shown, R.id.tv_user_wechat_bind)));
        assertEquals("已绑定", text(shown, R.id.tv_user_wechat_bind));
    }

    // ---- log out ----

    @Test
    public void logoutClearsTokensAndUserAndShowsTheLoggedOutCard() {
        IndexActivity index = toIndex();
        loginByClient(index, newMobile());
        UserInfoActivity info = openUserInfo(index);
        info.findViewById(R.id.tv_logout).performClick();
        AppDriver.settle();
        // Confirming the dialog is what logs out; tapping logout alone only asks.
        ShadowDialog.getLatestDialog().findViewById(R.id.quit_dialog_affirm).performClick();
        until(info::isFinishing);

        assertNull(SharedpreferencesUtils.get(info, "access_token"));
        assertNull(SharedpreferencesUtils.get(info, "refresh_token"));
        // The stored profile file is gone as well as both tokens.
        assertNull(V.readFromFile(info, info.getString(R.string.current_user_storage_name)));
        assertTrue(info.needLogin());
        IndexActivity home = nextOf(info);
        AppDriver.settle();
        // The me tab shows the logged-out card and hides the name.
        assertEquals(View.VISIBLE, home.findViewById(R.id.personal_center_istime).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.personal_center_name).getVisibility());
    }

    // ---- register with phone and password, reset a password (screens started by their intents) ----

    @Test
    public void registerWithPhoneAndPasswordEndsLoggedIn() throws Exception {
        String mobile = newMobile(), name = "t7_" + mobile.substring(5);
        // The extra "where" picks the flow: 1 registers here, and 2 resets a password in the reset
        // test.
        WritePhoneActivity write = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), WritePhoneActivity.class).putExtra("where", 1));
        ((TextView) write.findViewById(R.id.write_phone_num)).setText(mobile);
        write.findViewById(R.id.write_phone_btn).performClick();
        IdentActivity ident = nextOf(write);
        synchronized (backend) {
            // Registration asks for its code with SendFor 1.
            assertEquals(1, backend.passcodes.get(mobile).sendFor);
        }
        ((TextView) ident.findViewById(R.id.ident_message)).setText(backend.lastPasscode(mobile));
        ident.findViewById(R.id.write_phone_btn).performClick();
        PefertInfoActivity form = nextOf(ident);

        // the avatar: the camera answers with a photo, which is cropped and uploaded
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        form.findViewById(R.id.head_potrait).performClick();
        // The server's file count before the avatar upload, compared against below.
        int uploads = backend.files.size();
        ShadowDialog.getLatestDialog().findViewById(R.id.photograph_up).performClick();
        Intent camera = shadowOf(form).getNextStartedActivity();
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // Writes a JPEG to the file the camera intent names in EXTRA_OUTPUT, as a camera app
        // would.
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        // Peeked, not taken, so nextOf below can still start the crop screen; the intent is kept
        // to answer it later.
        Intent crop = shadowOf(form).peekNextStartedActivity();
        CutPicActivity cut = nextOf(form);
        until(() -> cut.findViewById(R.id.cut_pic_image).getVisibility() == View.VISIBLE);
        cut.findViewById(R.id.cut_pic).performClick();
        // Hands the crop screen's result code back to the form, which then uploads the cropped
        // picture.
        shadowOf(form).receiveResult(crop, shadowOf(cut).getResultCode(), null);
        until(() -> backend.files.size() > uploads);
        AppDriver.settle();

        ((TextView) form.findViewById(R.id.nickname)).setText(name);
        ((TextView) form.findViewById(R.id.setpassword)).setText("secret+7");
        form.findViewById(R.id.male).performClick();
        ((Spinner) form.findViewById(R.id.spinner1)).setSelection(1);
        // Each spinner selection gets 200 ms to be handled before the next one.
        AppDriver.run(200);
        ((Spinner) form.findViewById(R.id.spinner2)).setSelection(1);
        AppDriver.run(200);
        form.findViewById(R.id.prtocol).performClick();
        AgreementActivity agreement = nextOf(form);
        assertEquals(URLName.getAgreementUrl(), shadowOf((WebView) agreement.findViewById(R.id.agreement_webView)).getLastLoadedUrl());
        agreement.findViewById(R.id.agreement_return).performClick();

        form.findViewById(R.id.finish_register).performClick();
        // The index is only checked through its intent, not started.
        Intent home = waitForStart(form);
        assertEquals(IndexActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("islogin", false));
        // All three registration screens close once the account is made.
        assertTrue(write.isFinishing() && ident.isFinishing() && form.isFinishing());
        BackendServer.User user = backend.userByMobile(mobile);
        assertEquals(name, user.userName);
        assertEquals("secret+7", user.password);
        // Tapping the male button gives gender 1 on the server.
        assertEquals(1, user.gender);
        assertEquals(2, user.cityId);
        assertTrue(user.avatar.endsWith(".jpg") || user.avatar.endsWith(".png"));
        synchronized (backend) {
            assertEquals(user.id, backend.accessTokens.get(SharedpreferencesUtils.get(form, "access_token")).uid);
        }
    }

    @Test
    public void resetPasswordThroughTheSmsCodeChangesIt() {
        String mobile = newMobile();
        WritePhoneActivity write = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), WritePhoneActivity.class).putExtra("where", 2));
        loginByClient(write, mobile); // an existing account
        ((TextView) write.findViewById(R.id.write_phone_num)).setText("12345");
        write.findViewById(R.id.write_phone_btn).performClick();
        assertEquals(write.getString(R.string.common_error_mobile), ShadowToast.getTextOfLatestToast());
        ((TextView) write.findViewById(R.id.write_phone_num)).setText(mobile);
        write.findViewById(R.id.write_phone_btn).performClick();
        IdentActivity ident = nextOf(write);
        ((TextView) ident.findViewById(R.id.ident_message)).setText(backend.lastPasscode(mobile));
        ident.findViewById(R.id.write_phone_btn).performClick();
        ResetPasswordActivity reset = nextOf(ident);

        ((TextView) reset.findViewById(R.id.first_password)).setText("newpass7");
        ((TextView) reset.findViewById(R.id.second_password)).setText("newpass8");
        reset.findViewById(R.id.reset_btn).performClick();
        // Differing passwords are refused on the form.
        assertEquals(reset.getString(R.string.error_pwds_not_equal), ShadowToast.getTextOfLatestToast());
        ((TextView) reset.findViewById(R.id.second_password)).setText("newpass7");
        reset.findViewById(R.id.reset_btn).performClick();
        Intent login = waitForStart(reset);
        assertEquals("重置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("reset", false));
        // "1" from a password grant with the new password shows the server accepted the change.
        assertEquals("1", new Client().warrant("grant_type=password&username=" + mobile + "&password=newpass7", reset).getComplete());
    }

    // ---- helpers ----

    /** The device's media scanner, which Robolectric lacks: a scanned file keeps its file Uri. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String authority, String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        /**
         * onCreate returns true so the provider can be registered; the other methods return empty
         * results.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** An unused mobile number the login form accepts. */
    static String newMobile() {
        // "15" plus nine digits gives eleven, which fits the form's pattern 1[3-8] followed by
        // nine digits. The modulo keeps the counter to nine digits: 123456789 becomes 15123456789.
        return String.format("15%09d", (System.nanoTime() / 1000 + seq++) % 1000000000L);
    }

    /** Lets the app's threads and network answer until done holds (or about 10 s pass). */
    static void until(BooleanSupplier done) {
        // Stops after 80 rounds even if done never holds. Callers assert afterwards, so a timeout
        // shows as a failed check.
        for (int i = 0; i < 80 && !done.getAsBoolean(); i++) {
            AppDriver.settle();
        }
    }

    /** The intent of the screen the given one starts, once its threads and network calls have answered. */
    static Intent waitForStart(Activity from) {
        // Peeking leaves the intent queued; getNextStartedActivity then takes it, so a later call
        // sees the following start.
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        return next;
    }

    /** The screen the given one starts, once its threads and network calls have answered. */
    static <T extends Activity> T nextOf(Activity from) {
        return AppDriver.start(waitForStart(from));
    }

    static String text(Activity activity, int id) {
        // Fails with a cast error if the view is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** From the launcher through the splash and, on a first run, the guide, to the index. */
    static IndexActivity toIndex() {
        Activity splash = AppDriver.launch();
        AppDriver.run(2100);
        Activity link = AppDriver.next(splash);
        // A finishing link page means the guide was skipped; otherwise the last guide page is
        // tapped to leave it.
        return nextOf(link.isFinishing() ? link : tapLastGuidePage(link));
    }

    static Activity tapLastGuidePage(Activity link) {
        ViewPager pager = link.findViewById(R.id.viewpage);
        // Jumps to the last page without a scroll animation and settles so its view exists. Then
        // it clicks every pager child that has a listener.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        AppDriver.settle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                pager.getChildAt(i).performClick();
            }
        }
        return link;
    }

    static LoginActivity openLogin(IndexActivity index) {
        index.findViewById(R.id.myself).performClick();
        AppDriver.settle();
        // The same row opens the login screen when nobody is logged in.
        index.findViewById(R.id.ll_personal_go).performClick();
        return nextOf(index);
    }

    static UserInfoActivity openUserInfo(IndexActivity index) {
        index.findViewById(R.id.myself).performClick();
        // Waits for the name to show, meaning the logged-in card has loaded, so the row opens the
        // user info screen.
        until(() -> index.findViewById(R.id.personal_center_name) != null
                && index.findViewById(R.id.personal_center_name).getVisibility() == View.VISIBLE);
        index.findViewById(R.id.ll_personal_go).performClick();
        UserInfoActivity info = nextOf(index);
        // The logout button gets its listener only after the screen has loaded, and tests click
        // it.
        until(() -> info.findViewById(R.id.tv_logout).hasOnClickListeners());
        return info;
    }

    /** The phone tab: types the number and asks for a code. */
    static void askCode(LoginActivity login, String mobile) {
        ((ViewPager) login.findViewById(R.id.vp_login_tab)).setCurrentItem(1);
        AppDriver.settle();
        ((TextView) login.findViewById(R.id.tv_login_mobile_txt)).setText(mobile);
        login.findViewById(R.id.login_mobile_code_btn).performClick();
        // a number the form refuses sends nothing to wait for
        until(() -> AppDriver.backend().lastPasscode(mobile) != null || !mobile.matches("1[3-8]\\d{9}"));
    }

    static void typeAndLogin(LoginActivity login, String code) {
        ((TextView) login.findViewById(R.id.tv_login_mobile_code)).setText(code);
        login.findViewById(R.id.tv_login_mobile_btn).performClick();
        // Settles once so form checks and toasts happen before the caller looks.
        AppDriver.settle();
    }

    /** Taps a WeChat button and lets the WeChat stand-in answer to the app's WXEntryActivity. */
    static WXEntryActivity wechatFrom(Activity screen, int button) {
        if (screen instanceof LoginActivity) {
            ((ViewPager) screen.findViewById(R.id.vp_login_tab)).setCurrentItem(0);
            AppDriver.settle();
        }
        screen.findViewById(button).performClick();
        AppDriver.settle();
        return nextOf(screen);
    }

    /** Logs in through the app's own Client calls: an SMS code (SendFor 5), then the password grant. */
    static void loginByClient(BaseActivity activity, String mobile) {
        new Client().getPasscode(activity, mobile, 5);
        until(() -> AppDriver.backend().lastPasscode(mobile) != null);
        String code = AppDriver.backend().lastPasscode(mobile);
        // The SMS code is sent as the password of the password grant; "1" means the server
        // accepted it.
        assertEquals("1", new Client().warrant("grant_type=password&username=" + mobile + "&password=" + code, activity).getComplete());
    }
}
