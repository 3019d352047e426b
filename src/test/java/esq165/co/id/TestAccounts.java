package esq165.co.id;

import android.content.Context;
import android.content.SyncResult;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import esq165.co.id.core.ESQUser;
import esq165.co.id.core.auth.ESQAccountManager;
import esq165.co.id.core.request.HttpsPostRequest;
import esq165.co.id.core.service.ESQSyncService;
import stubs.server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: a user logged in on the stand-in server with its Android account made
 * through ESQAccountManager, the way ESQLogin's login and register tasks do it; a sync run as the
 * system runs it, or while a screen shows; and a wait for the work of other threads, with a hold
 * on the app's AsyncTasks.
 */
public final class TestAccounts {
    /** The stand-in's catalogue user. */
    public static final String HP = "081200000001";
    public static final String PASSWORD = "rahasia1";

    private TestAccounts() {
    }

    /** Logs the catalogue user in; returns the active user (its Account set). */
    public static ESQUser logIn(Context context) {
        return logIn(context, HP, PASSWORD);
    }

    public static ESQUser logIn(Context context, String hp, String password) {
        JSONObject user = post("https://portal.example/user/login", new Uri.Builder()
                .appendQueryParameter("api_code", "qxp")
                .appendQueryParameter("api_proses", "1")
                .appendQueryParameter("hp", hp)
                .appendQueryParameter("password", password)
                .appendQueryParameter("imei", "000000000000000")
                .appendQueryParameter("voucher_code", ""), "user");
        try {
            ESQUser newUser = new ESQUser();
            newUser.fillFromLoginObject(hp, password, user);
            return addAccount(context, newUser);
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Registers a new user on the stand-in (account name = hp); returns the active user. */
    public static ESQUser register(Context context, String name, String hp, String email, String password) {
        JSONObject user = post("https://portal.example/user/register", new Uri.Builder()
                .appendQueryParameter("api_code", "qxp")
                .appendQueryParameter("api_proses", "1")
                .appendQueryParameter("nama", name)
                .appendQueryParameter("hp", hp)
                .appendQueryParameter("email", email)
                .appendQueryParameter("password", password)
                .appendQueryParameter("password2", password)
                .appendQueryParameter("imei", "000000000000000")
                .appendQueryParameter("s_groupuser_id", "20"), "register_info");
        try {
            ESQUser newUser = new ESQUser();
            newUser.fillFromRegisterObject(hp, password, email, user);
            return addAccount(context, newUser);
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    private static JSONObject post(String url, Uri.Builder body, String key) {
        StubServer.ensureStarted();
        String response = HttpsPostRequest.getInstance().post(url, body.build().getEncodedQuery());
        try {
            JSONObject json = new JSONObject(response);
            if (json.getInt("status") != 1) throw new AssertionError(response);
            return json.getJSONObject(key);
        } catch (JSONException | NullPointerException e) {
            throw new AssertionError("stand-in answered " + response, e);
        }
    }

    private static ESQUser addAccount(Context context, ESQUser user) {
        if (ESQAccountManager.login(context, context, user.getUsername()) == null) {
            ESQAccountManager.createAccount(context, user);
        }
        return ESQAccountManager.getActiveUser(context);
    }

    /** Runs that sync service's adapter for the user, as the system does. */
    public static void sync(ESQUser user, Class<? extends ESQSyncService> serviceClass) {
        ESQSyncService service = Robolectric.setupService(serviceClass);
        service.getSyncAdapter(service, service.getApplicationContext())
                .onPerformSync(user.getAccount(), new Bundle(), null, null, new SyncResult());
    }

    /** Runs that sync while the screen shows, and waits until the screen has reloaded its rows. */
    public static void syncWhileShown(ESQUser user, Class<? extends ESQSyncService> serviceClass, Fragment screen) {
        sync(user, serviceClass);
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> !screen.getLoaderManager().hasRunningLoaders());
    }

    /** Loaders and tasks run on their own threads: lets the main thread take their results. */
    public static void waitUntil(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** Holds the app's AsyncTasks back until the latch is given to runHeldTasks. */
    public static CountDownLatch holdTasks() {
        CountDownLatch latch = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                latch.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        return latch;
    }

    /** Lets the held tasks run, and waits until each has handed its result to the main thread. */
    public static void runHeldTasks(CountDownLatch latch) {
        // a task that throws would end the app on a device; here its thread would just die
        AtomicReference<Throwable> failed = new AtomicReference<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failed.set(e));
        try {
            latch.countDown();
            AtomicBoolean done = new AtomicBoolean();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
            waitUntil(done::get);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        if (failed.get() != null) throw new AssertionError("a task failed", failed.get());
    }
}
