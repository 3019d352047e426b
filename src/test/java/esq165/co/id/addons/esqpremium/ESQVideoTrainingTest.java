/*
 * Tests a course's video list: header and lock rules, the intro video's encrypted download and
 * local playback, deleting a downloaded video, and how load errors are reported. setUp registers
 * the "BC" provider, starts and resets StubServer, logs in and syncs the courses. openCourse must
 * run before the other helpers, because it sets the activity they read. It opens the course
 * screen, clicks a course and waits for its video list. row() binds a single list position for
 * inspection. The static helpers startedService and read are also used by ESQVideoPlayerTest.
 */
package esq165.co.id.addons.esqpremium;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.VideoView;


import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import esq165.co.id.R;
import esq165.co.id.TestAccounts;
import esq165.co.id.addons.esqpremium.dialog.ESQRemoveVideoDialog;
import esq165.co.id.addons.esqpremium.service.ESQCourseSyncService;
import esq165.co.id.addons.esqpremium.service.ESQIntroDownloaderService;
import esq165.co.id.addons.esqpremium.service.ESQVideoDownloaderService;
import esq165.co.id.base.addons.esqpremium.model.ESQCourseModel;
import esq165.co.id.base.addons.esqpremium.model.ESQCourseVideo;
import esq165.co.id.base.addons.esqpremium.model.ESQVideoResolutionModel;
import esq165.co.id.core.ESQUser;
import esq165.co.id.core.orm.ESQModel;
import stubs.server.StubServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.security.Security;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import static esq165.co.id.TestAccounts.holdTasks;
import static esq165.co.id.TestAccounts.runHeldTasks;
import static esq165.co.id.TestAccounts.syncWhileShown;
import static esq165.co.id.TestAccounts.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** A course's videos with their play/lock rules, its intro video, and deleting a downloaded one. */
@RunWith(RobolectricTestRunner.class)
public class ESQVideoTrainingTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ESQUser user;
    /**
     * Set by openCourse; shown(), row clicks and startedActivity checks all need it, so each test
     * calls openCourse first.
     */
    private ESQCourseActivity activity;

    @Before
    public void setUp() {
        // Android has the "BC" provider the app's ciphers name; the JVM host gets it here
        if (Security.getProvider("BC") == null) Security.addProvider(new BouncyCastleProvider());
        StubServer.ensureStarted();
        StubServer.resetState();
        user = TestAccounts.logIn(context);
        // Without this sync, openCourse's wait for three courses could not be met.
        TestAccounts.sync(user, ESQCourseSyncService.class);
    }

    /** Opens the course at this row of program 1's course list, as a user does. */
    private ESQVideoTraining openCourse(int row, int videos) {
        Uri courses = new ESQModel(context, null, user).createInstance(ESQCourseModel.class).uri();
        activity = Robolectric.buildActivity(ESQCourseActivity.class, new Intent(context, ESQCourseActivity.class)
                .setData(ContentUris.withAppendedId(courses, 1))).setup().get();
        final ListView courseList = activity.findViewById(R.id.courseList);
        // Program 1's list holds three courses.
        waitUntil(() -> courseList.getCount() == 3);
        // Clicks the given row with a null view and item id 0.
        courseList.performItemClick(null, row, 0);
        // Idling commits the transaction that shows the training fragment.
        shadowOf(Looper.getMainLooper()).idle();
        ESQVideoTraining training = (ESQVideoTraining) shown();
        RecyclerView list = training.getView().findViewById(R.id.trainingList);
        // Position 0 is the course header, so three videos make four items.
        waitUntil(() -> list.getAdapter().getItemCount() == videos + 1);
        return training;
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static View row(ESQVideoTraining training, int position) {
        RecyclerView list = training.getView().findViewById(R.id.trainingList);
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void lockedCourseOffersItsTrailerAndSendsLockedRowsToThePackages() {
        // Course row 1 has three videos and no access, so its header offers the order button.
        ESQVideoTraining training = openCourse(1, 3);  // Mengelola Emosi: no access
        View header = row(training, 0);
        assertEquals("Mengelola Emosi", ((TextView) header.findViewById(R.id.tvTrainingTitle)).getText().toString());
        assertEquals("3 Video", ((TextView) header.findViewById(R.id.tvNumberOfVideos)).getText().toString());
        assertEquals(View.VISIBLE, header.findViewById(R.id.btnOrder).getVisibility());

        // Position 1, the trailer, stays playable even in a locked course.
        View trailer = row(training, 1);
        assertEquals(View.VISIBLE, trailer.findViewById(R.id.bgPlay).getVisibility());
        trailer.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ESQVideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        Uri videos = new ESQModel(context, null, user).createInstance(ESQCourseVideo.class).uri();
        // The click opens the player on video row 121 of the course video table.
        assertEquals(ContentUris.withAppendedId(videos, 121), started.getData());

        View locked = row(training, 2);
        // The locked rows show a lock instead of a play mark; clicking one opens ESQNewPackage in
        // place of the list.
        assertEquals(View.VISIBLE, locked.findViewById(R.id.bgLock).getVisibility());
        assertEquals(View.GONE, locked.findViewById(R.id.bgPlay).getVisibility());
        locked.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof ESQNewPackage);
    }

    @Test
    public void openCourseKeepsItsVideosInOrder() {
        ESQVideoTraining training = openCourse(0, 3);  // Mengenal Emosi: free
        // A free course hides the order button, and its first video is playable.
        assertEquals(View.GONE, row(training, 0).findViewById(R.id.btnOrder).getVisibility());
        assertEquals(View.VISIBLE, row(training, 1).findViewById(R.id.bgPlay).getVisibility());
        View second = row(training, 2);
        // In a free course the second video is locked until the one before it is watched. Clicking
        // it only shows the ordering alert and stays on the list.
        assertEquals(View.VISIBLE, second.findViewById(R.id.bgLock).getVisibility());
        second.performClick();
        assertEquals(context.getString(R.string.alert_urutan_video), ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof ESQVideoTraining);
    }

    @Test
    public void introVideoIsDownloadedEncryptedAndPlaysDecrypted() throws IOException {
        ESQVideoTraining training = openCourse(0, 3);
        // The play button starts ESQIntroDownloaderService, which the test runs by hand next.
        training.getView().findViewById(R.id.btnPlayPause).performClick();
        Intent download = startedService(ESQIntroDownloaderService.class);
        Robolectric.buildIntentService(ESQIntroDownloaderService.class, download).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();

        // The download intent's "url" extra is the source, fetched directly to compare with the
        // stored file.
        byte[] original = read(download.getStringExtra("url"));
        // The intro is stored as "<username>_11.mp4", encrypted with its length unchanged.
        byte[] stored = Files.readAllBytes(new File(context.getFilesDir(), user.getUsername() + "_11.mp4").toPath());
        assertEquals(original.length, stored.length);
        assertFalse(Arrays.equals(original, stored));
        VideoView video = training.getView().findViewById(R.id.vvIntro);
        // The VideoView's path is a local server URL, and reading it gives the plain bytes.
        assertArrayEquals(original, read(shadowOf(video).getVideoPath()));

        // going back to the courses stops the local server that serves the intro
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        try {
            read(shadowOf(video).getVideoPath());
            fail("still served after the screen closed");
        } catch (IOException expected) {
        }
    }

    @Test
    public void introDownloadWithoutANetworkOnlyReportsItsFailure() {
        ESQVideoTraining training = openCourse(0, 3);
        training.getView().findViewById(R.id.btnPlayPause).performClick();
        Intent download = startedService(ESQIntroDownloaderService.class);
        // The network is removed after the service intent is queued but before it runs, so the
        // service sees no active network.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Robolectric.buildIntentService(ESQIntroDownloaderService.class, download).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();

        // On the failed download the progress text is hidden, the play button returns, and no file
        // is left behind.
        assertEquals(View.GONE, training.getView().findViewById(R.id.tvDownloadProgress).getVisibility());
        assertEquals(View.VISIBLE, training.getView().findViewById(R.id.btnPlayPause).getVisibility());
        assertFalse(new File(context.getFilesDir(), user.getUsername() + "_11.mp4").exists());
    }

    @Test
    public void downloadedVideoIsDeletedWithItsResolutionRow() {
        // Any source plays for one second in the player opened below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ESQVideoTraining training = openCourse(0, 3);
        row(training, 1).performClick();  // Apa itu emosi: downloaded in 360p through the player
        // Builds the player from the intent the row click started.
        ESQVideoPlayerActivity player = Robolectric.buildActivity(ESQVideoPlayerActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment choice = (DialogFragment) player.getSupportFragmentManager().findFragmentByTag("Download");
        ((RadioGroup) choice.getView().findViewById(R.id.rgResolution)).check(2);
        choice.getView().findViewById(R.id.btnDownload).performClick();
        Robolectric.buildIntentService(ESQVideoDownloaderService.class,
                startedService(ESQVideoDownloaderService.class)).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        File file = new File(context.getFilesDir(), user.getUsername() + "_1111_360");
        // The resolution row for resource 1111 must exist before the deletion test.
        Uri resolution = ContentUris.withAppendedId(
                new ESQModel(context, null, user).createInstance(ESQVideoResolutionModel.class).uri(), 1111);
        assertTrue(file.exists());
        assertEquals(1, rows(resolution));

        View downloaded = row(training, 1);
        // The delete control only shows for a video whose download exists.
        assertEquals(View.VISIBLE, downloaded.findViewById(R.id.rlDelete).getVisibility());
        downloaded.findViewById(R.id.rlDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment ask = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ESQRemoveVideoDialog.class.getSimpleName());
        // Confirming deletes the resolution row asynchronously, hence the poll. The file is then
        // gone, and a freshly bound row hides the delete control.
        ask.getView().findViewById(R.id.btnOk).performClick();
        waitUntil(() -> rows(resolution) == 0);
        assertFalse(file.exists());
        assertEquals(View.GONE, row(training, 1).findViewById(R.id.rlDelete).getVisibility());
    }

    @Test
    public void videosClosedBeforeTheyLoadAreReportedOnlyWhileTheScreenShows() {
        ESQVideoTraining training = openCourse(0, 3);
        // two syncs end while the video list's load waits: the first load's cursor is closed
        CountDownLatch loads = holdTasks();
        // Both syncs finish while the held load waits, so the first load's cursor is closed before
        // it is delivered.
        syncWhileShown(user, ESQCourseSyncService.class, training);
        syncWhileShown(user, ESQCourseSyncService.class, training);
        runHeldTasks(loads);
        // The closed cursor is reported with the error_loading_data toast.
        assertEquals(context.getString(R.string.error_loading_data), ShadowToast.getTextOfLatestToast());

        // a sync ends, and the user leaves before the videos load
        ShadowToast.reset();
        loads = holdTasks();
        syncWhileShown(user, ESQCourseSyncService.class, training);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is detached before the held load runs, so it must show no toast at all.
        assertFalse(training.isAdded());
        runHeldTasks(loads);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /**
     * A null cursor counts as zero rows; try-with-resources skips close() for a null resource.
     */
    private int rows(Uri uri) {
        try (Cursor c = context.getContentResolver().query(uri, null, null, null, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    /** The next service the app started, past the ones the Facebook SDK asks of Play services. */
    static Intent startedService(Class<?> service) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && intent.getComponent() == null);
        assertEquals(service.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Reads the whole body; an unreachable URL throws IOException, which the tests use to prove a
     * local server has stopped.
     */
    static byte[] read(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
