/*
 * Drives ESQLogin with Robolectric while StubServer answers its requests. Each test launches the
 * activity through start, which first writes the KEY_FRESH_LOGIN preference, then types into
 * fields and clicks. Form errors appear at once on the click. Server answers are waited for with
 * await, which pumps the main looper until a condition holds. setUp starts the server, gives the
 * device free storage and the phone-state permission, and registers the manifest's sync-adapter
 * types with ShadowContentResolver. Successful login and register finish the activity and start
 * ESQActivity, while an account request returns a result instead.
 */
package esq165.co.id.core.account;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import esq165.co.id.ESQActivity;
import esq165.co.id.R;
import esq165.co.id.TestAccounts;
import esq165.co.id.core.ESQUser;
import esq165.co.id.core.auth.ESQAccountManager;
import esq165.co.id.core.auth.ESQAuthenticator;
import esq165.co.id.core.request.HttpsPostRequest;
import esq165.co.id.core.utils.ESQPreferenceManager;
import esq165.co.id.widget.intro.IntroSliderHelper;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The intro, login, register, forgot password, form switch, account request. */
@RunWith(RobolectricTestRunner.class)
public class ESQLoginTest {

    /**
     * A phone number and password that the login tests expect to succeed; HP is also the username
     * expected on the active account afterwards.
     */
    private static final String HP = "081200000001";
    private static final String PASSWORD = "rahasia1";

    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        // a device with free storage and the phone-state permission granted
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 1_000_000, 1_000_000);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        registerSyncAdapters();
    }

    /** As the system does from the manifest: each sync-adapter service's authority and account type. */
    private void registerSyncAdapters() throws Exception {
        List<SyncAdapterType> types = new ArrayList<>();
        PackageManager pm = app.getPackageManager();
        // GET_META_DATA is needed so that loadXmlMetaData can find each service's
        // android.content.SyncAdapter entry, and services without one are skipped.
        for (ServiceInfo service : pm.getPackageInfo(app.getPackageName(),
                PackageManager.GET_SERVICES | PackageManager.GET_META_DATA).services) {
            XmlResourceParser xml = service.loadXmlMetaData(pm, "android.content.SyncAdapter");
            if (xml == null) continue;
            while (xml.next() != XmlResourceParser.START_TAG) ;
            String ns = "http://schemas.android.com/apk/res/android";
            // The two true flags mark each adapter type as user-visible and as supporting uploads.
            types.add(new SyncAdapterType(xml.getAttributeValue(ns, "contentAuthority"),
                    xml.getAttributeValue(ns, "accountType"), true, true));
        }
        // All collected types are handed to the shadow in one call.
        ShadowContentResolver.setSyncAdapterTypes(types.toArray(new SyncAdapterType[0]));
    }

    private ESQLogin start(Intent intent, boolean introSeen) {
        // The preference is written before the activity is built, because its value decides
        // whether the intro is scheduled: true skips it and false lets it run.
        new ESQPreferenceManager(app).putBoolean(ESQLogin.KEY_FRESH_LOGIN, introSeen);
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(ESQLogin.class, intent).setup().get();
    }

    private ESQLogin start() {
        return start(new Intent(app, ESQLogin.class), true);
    }

    /**
     * Sets the text directly, without key events.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Runs the main looper (and its clock) until the condition holds: tasks, delays, the server. */
    private static void await(Callable<Boolean> done) throws Exception {
        // A wall-clock limit of 20 seconds, after which the test fails with "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // Each pass moves the paused main looper's clock 100 ms, running due tasks and posted
            // delays, then sleeps 20 ms of real time so work on other threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void introIsShownOnceAndClosesBackToLogin() throws Exception {
        ESQLogin login = start(new Intent(app, ESQLogin.class), false);
        // The intro is started after a delay, and idling for 500 ms lets that start happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent intro = shadowOf(login).getNextStartedActivity();
        assertEquals(AppIntro.class.getName(), intro.getComponent().getClassName());

        // AppIntro is built from the captured intent, so any extras it carries reach it.
        AppIntro appIntro = Robolectric.buildActivity(AppIntro.class, intro).setup().get();
        IntroSliderHelper pager = (IntroSliderHelper) appIntro.findViewById(R.id.default_view_helper);
        assertEquals(3, pager.getAdapter().getCount());
        // Idling runs pending tasks so the first page's title is filled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.intro_title_1),
                ((TextView) appIntro.findViewById(R.id.tvIntroTitle)).getText().toString());
        // With three pages, the first two clicks move to positions 1 and 2, and the third click
        // finishes the activity while it stays on the last page, so getPos is 2.
        for (int i = 0; i < 3; i++) appIntro.findViewById(R.id.btnIntroNext).performClick();
        assertEquals(2, pager.getPos());
        assertTrue(appIntro.isFinishing());

        // a later start schedules no intro
        ESQLogin again = Robolectric.buildActivity(ESQLogin.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void loginWithEmptyPasswordShowsItsError() {
        ESQLogin login = start();
        type(login, R.id.edtUserName, HP);
        login.findViewById(R.id.btnLogin).performClick();
        EditText password = (EditText) login.findViewById(R.id.edtPassword);
        // The error is set synchronously on the click, and the controls stay visible.
        assertEquals(app.getString(R.string.password_empty_error), password.getError().toString());
        assertTrue(visible(login, R.id.controls));
    }

    @Test
    public void loginWithWrongPasswordShowsTheServersMessage() throws Exception {
        final ESQLogin login = start();
        type(login, R.id.edtUserName, HP);
        type(login, R.id.edtPassword, "salah");
        login.findViewById(R.id.btnLogin).performClick();
        // The toast text is the server's message, and no active account is created.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Password salah", ShadowToast.getTextOfLatestToast());
        assertTrue(visible(login, R.id.controls));
        assertNull(ESQAccountManager.getActiveUser(app));
    }

    @Test
    public void loginAfterAnEarlierDenialAsksForThePhoneStateAgain() {
        // Denying the permission and then asking for a rationale is how the shadow models a user
        // who refused before, so clicking login must request it again.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        ESQLogin login = start();
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        type(login, R.id.edtUserName, HP);
        type(login, R.id.edtPassword, PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void anAnswerThatIsNotJsonGivesTheFormsBack() throws Exception {
        // The private static sInstance is replaced by reflection with a request whose every post
        // returns HTML instead of JSON.
        Field instance = HttpsPostRequest.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, new HttpsPostRequest() {
            @Override
            public String post(String url, String body) {
                return "<html>Service unavailable</html>";
            }
        });
        try {
            final ESQLogin login = start();
            type(login, R.id.edtUserName, HP);
            type(login, R.id.edtPassword, PASSWORD);
            login.findViewById(R.id.btnLogin).performClick();
            // After the failed answer the controls come back and the login layout is still shown,
            // with a fixed toast.
            await(() -> visible(login, R.id.controls));
            assertTrue(visible(login, R.id.layout_login));
            assertEquals("Unable to login, please try again.", ShadowToast.getTextOfLatestToast());

            login.findViewById(R.id.tvLoginRegisterBottom).performClick();
            type(login, R.id.edtName, "Budi Santoso");
            type(login, R.id.edtMobileNo, "081299999999");
            type(login, R.id.edtEmail, "budi@example.com");
            type(login, R.id.edtPasswordReg, "budi123");
            login.findViewById(R.id.btnRegister).performClick();
            // The controls are hidden right after the register click while the request runs, and
            // they come back once the answer fails.
            assertFalse(visible(login, R.id.controls));
            await(() -> visible(login, R.id.controls));
            assertTrue(visible(login, R.id.layout_register));
            assertEquals("Unable to register, please try again.", ShadowToast.getTextOfLatestToast());
        } finally {
            // The field is set back to null even when an assertion fails, so the override does not
            // outlive this test.
            instance.set(null, null);
        }
    }

    @Test
    public void loginMakesTheAccountAndOpensTheMainScreen() throws Exception {
        final ESQLogin login = start();
        type(login, R.id.edtUserName, HP);
        type(login, R.id.edtPassword, PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        // Waits for the activity to finish; the email checked below is the one the server holds
        // for HP.
        await(login::isFinishing);
        assertEquals(ESQActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        ESQUser user = ESQAccountManager.getActiveUser(app);
        assertEquals(HP, user.getUsername());
        assertEquals("demo@example.com", user.getEmail());
        // The new account has a periodic sync for the program authority.
        assertFalse(ContentResolver.getPeriodicSyncs(user.getAccount(),
                "esq165.co.id.provider.content.sync.program").isEmpty());
    }

    @Test
    public void registerChecksFieldsInOrderThenMakesTheAccount() throws Exception {
        final ESQLogin login = start();
        login.findViewById(R.id.tvLoginRegisterBottom).performClick();
        type(login, R.id.edtMobileNo, "12345");
        login.findViewById(R.id.btnRegister).performClick();
        // the name is checked first, so the short number is not yet reported
        assertEquals(app.getString(R.string.name_empty_error),
                ((EditText) login.findViewById(R.id.edtName)).getError().toString());
        assertNull(((EditText) login.findViewById(R.id.edtMobileNo)).getError());

        // a number and email new to the server, which may be shared by earlier runs
        String hp = "0813" + (System.currentTimeMillis() % 100000000L);
        type(login, R.id.edtName, "Budi Santoso");
        type(login, R.id.edtMobileNo, hp);
        type(login, R.id.edtEmail, "budi" + hp + "@example.com");
        type(login, R.id.edtPasswordReg, "budi123");
        login.findViewById(R.id.btnRegister).performClick();
        await(login::isFinishing);
        assertEquals(ESQActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(hp, ESQAccountManager.getActiveUser(app).getUsername());
    }

    @Test
    public void forgotPasswordChecksTheEmailThenPosts() throws Exception {
        final ESQLogin login = start();
        // A malformed email is refused locally, with an error on the field.
        type(login, R.id.edtForgotEmail, "not-an-email");
        login.findViewById(R.id.btnSubmitEmail).performClick();
        assertEquals(app.getString(R.string.invalid_email_error),
                ((EditText) login.findViewById(R.id.edtForgotEmail)).getError().toString());

        type(login, R.id.edtForgotEmail, "demo@example.com");
        login.findViewById(R.id.btnSubmitEmail).performClick();
        // A valid email is posted, and the success toast appears only after the answer arrives.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.forgot_password_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bottomLinkSwitchesBetweenLoginAndRegister() {
        ESQLogin login = start();
        TextView link = (TextView) login.findViewById(R.id.tvLoginRegisterBottom);
        // The bottom link is a toggle: the first click shows register and relabels both texts, and
        // the second click restores login.
        link.performClick();
        assertTrue(visible(login, R.id.layout_register));
        assertFalse(visible(login, R.id.layout_login));
        assertEquals(app.getString(R.string.login_disini), link.getText().toString());
        assertEquals(app.getString(R.string.punya_akun),
                ((TextView) login.findViewById(R.id.tvLabelBottom)).getText().toString());
        link.performClick();
        assertTrue(visible(login, R.id.layout_login));
        assertFalse(visible(login, R.id.layout_register));
        assertEquals(app.getString(R.string.daftar_disini), link.getText().toString());
    }

    @Test
    public void accountRequestReturnsTheNewUsername() throws Exception {
        // "0858" followed by nanoTime modulo 100,000,000 gives a fresh number, and registering it
        // logs in that other user first.
        String hp = "0858" + System.nanoTime() % 100_000_000;  // another user is logged in already
        TestAccounts.register(app, "Budi", hp, "budi" + hp + "@contoh.id", "rahasia1");
        // addAccount returns a bundle whose KEY_INTENT opens ESQLogin for an account request; the
        // other arguments are null.
        Bundle result = new ESQAuthenticator(app).addAccount(null, "esq165.co.id.auth", null, null, null);
        Intent intent = result.getParcelable(AccountManager.KEY_INTENT);
        final ESQLogin login = start(intent, true);
        type(login, R.id.edtUserName, HP);
        type(login, R.id.edtPassword, PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        await(login::isFinishing);
        // In this mode a successful login sets RESULT_OK and puts the username under
        // key_new_account_username, and no main screen is started.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(HP, shadowOf(login).getResultIntent().getStringExtra("key_new_account_username"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
